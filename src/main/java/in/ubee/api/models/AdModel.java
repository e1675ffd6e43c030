/*
 * Base for the ad types, holding the fields they share. Each JsonField annotation names the JSON
 * key its field is tagged with, and the JSONObject constructor fills the object through
 * parseFromJSON. Subclasses add their own tagged fields on top.
 */
package in.ubee.api.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonModel;

import org.json.JSONObject;

public abstract class AdModel extends JsonModel {
	@JsonField(name = "title")
	private String title;
	@JsonField(name = "curl")
	private String clickUrl;
	@JsonField(name = "baurl")
	private String backgroundUrl;
	@JsonField(name = "dlurl")
	private String downloadUrl;
	@JsonField(name = "ccurl")
	private String captionUrl;
	@JsonField(name = "viurl")
	private String videoUrl;
	@JsonField(name = "timestamp")
	private long timestamp;

    public AdModel() {}
    /**
     * Passes on any InvalidMappingException from parseFromJSON, so a failed mapping leaves no
     * usable object with the caller.
     */
    public AdModel(JSONObject json) throws InvalidMappingException { parseFromJSON(json); }

	public String getBackgroundUrl() { return backgroundUrl; }
	public String getClickUrl() { return clickUrl; }
	public String getDownloadUrl() { return downloadUrl; }

	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

	public String getCaptionUrl() { return captionUrl; }
	public String getVideoUrl() { return videoUrl; }
	public String getTitle() { return title; }
}
