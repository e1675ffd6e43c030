package in.ubee.models;

import in.ubee.models.util.JsonModel;

/**
 * An area of a retail map, as the areas request lists it:
 * {@code {"id":"12","name":"Book shop","retail_map_id":"m1","text_rect_x":120,"text_rect_y":80,"text_rect_height":14}}.
 * Its shape in the map's SVG is the element with id "store" followed by the area id (store12).
 * The text rect is where the area's name is written on the map: its centre and its height, in the
 * floor's coordinates.
 */
public class MapArea extends JsonModel {

    private static final long serialVersionUID = 6049261807374563714L;

    /**
     * equals and hashCode use only this id.
     */
    @JsonField(name = "id")
    private String identifier;
    @JsonField(name = "name")
    private String name;
    @JsonField(name = "retail_map_id")
    private String retailMapId;
    @JsonField(name = "text_rect_x")
    private float textRectX;
    @JsonField(name = "text_rect_y")
    private float textRectY;
    @JsonField(name = "text_rect_height")
    private float textRectHeight;

    public String getId() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getRetailMapId() {
        return retailMapId;
    }

    public float getTextRectX() {
        return textRectX;
    }

    public float getTextRectY() {
        return textRectY;
    }

    public float getTextRectHeight() {
        return textRectHeight;
    }

    @Override
    public int hashCode() {
        return identifier == null ? 0 : identifier.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MapArea other = (MapArea) obj;
        return identifier == null ? other.identifier == null : identifier.equals(other.identifier);
    }
}
