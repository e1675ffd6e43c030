/*
 * Banner ad adding an image URL and ad text, tagged with the iurl and ad_text keys, to the shared
 * AdModel fields; the ad type carries no JsonField tag and is set only through setAdType.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

public class BannerAd extends AdModel {
	@JsonField(name = "iurl")
	private String imageUrl;
	@JsonField(name = "ad_text")
	private String adText;

	private AdType adType;

    public BannerAd() { super(); }
    public BannerAd(JSONObject json) throws InvalidMappingException { super(json); }

	public String getImageUrl() { return imageUrl; }
	public String getAdText() { return adText; }

	public void setAdType(AdType adType) { this.adType = adType; }
}
