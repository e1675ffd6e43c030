/*
 * A data model filled from the JSON keys its annotated fields name. The coordinates are boxed so
 * that a missing value stays null, and the id can also be set directly.
 */
package in.ubee.models;

import in.ubee.models.util.JsonModel;

/**
 * A retail (a mall or a shop) with indoor maps. JSON: {@code {"id":"7","lat":-23.56,"lng":-46.65}}.
 */
public class Retail extends JsonModel {

    private static final long serialVersionUID = 2953541384276530651L;

    @JsonField(name = "id")
    private String identifier;
    @JsonField(name = "lat")
    private Double latitude;
    @JsonField(name = "lng")
    private Double longitude;

    public Retail() {
    }

    public String getId() {
        return identifier;
    }

    public void setId(String id) {
        this.identifier = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
