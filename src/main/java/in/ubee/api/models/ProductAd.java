/*
 * Product ad adding text, highlight, icon, image, button label and price fields to AdModel. Its
 * JSON constructor runs parseFromJSON itself rather than through the AdModel constructor, and
 * parseProductAds reads a whole response into a list.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;

import java.util.List;

import org.json.JSONObject;

public class ProductAd extends AdModel {
	@JsonField(name = "ad_text")
	private String adText;
	@JsonField(name = "highlight_text")
	private String highlightText;
	@JsonField(name = "icon_url")
	private String iconUrl;
	@JsonField(name = "iurl")
	private String imageUrl;
	@JsonField(name = "button_text")
	private String buttonText;
	/**
	 * The prices and discount are boxed Floats that start as null, so callers must check for null
	 * before unboxing.
	 */
	@JsonField(name = "non_promotional_price")
	private Float regularPrice;
	@JsonField(name = "promotional_price")
	private Float promoPrice;
	@JsonField(name = "discount_percentage")
	private Float discountPercent;

	private AdType adType;

    public ProductAd() { super(); }
    public ProductAd(JSONObject json) throws InvalidMappingException { parseFromJSON(json); }

	public void setAdType(AdType adType) { this.adType = adType; }
	public String getAdText() { return adText; }
	public String getHighlightText() { return highlightText; }
	public String getIconUrl() { return iconUrl; }
	public String getImageUrl() { return imageUrl; }
	public String getButtonText() { return buttonText; }
	public Float getRegularPrice() { return regularPrice; }
	public Float getPromoPrice() { return promoPrice; }
	public Float getDiscountPercent() { return discountPercent; }

    /**
     * Reads the "ads" array of a response through JsonMapper; the unchecked cast means the element
     * type rests on JsonMapper returning ProductAd objects.
     */
    public static List<ProductAd> parseProductAds(JSONObject response) throws InvalidMappingException {
        return (List<ProductAd>) JsonMapper.fromJson(response, ProductAd.class, "ads");
    }
}
