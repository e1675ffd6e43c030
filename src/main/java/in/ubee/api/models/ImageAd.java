/*
 * Image ad carrying one image URL, tagged with the iurl key, on top of the AdModel fields.
 */
package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;

import java.util.List;

import org.json.JSONObject;

public class ImageAd extends AdModel {
	@JsonField(name = "iurl")
	private String imageUrl;

	private AdType type;

    public ImageAd() { super(); }
    public ImageAd(JSONObject json) throws InvalidMappingException { super(json); }

	public String getImageUrl() { return imageUrl; }
	/**
	 * Returns the same field as getImageUrl.
	 */
	public String getImageSource() { return imageUrl; }
	public void setAdType(AdType type) { this.type = type; }

    /**
     * Reads the array under the "ads" key of a response through JsonMapper; the cast is unchecked,
     * so the element type rests on JsonMapper returning ImageAd objects.
     */
    public static List<ImageAd> parseImageAds(JSONObject response) throws InvalidMappingException {
        return (List<ImageAd>) JsonMapper.fromJson(response, ImageAd.class, "ads");
    }
}
