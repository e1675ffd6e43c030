/*
 * Holds a retail's map calibration and floor maps, filled from the retail JSON and read by the
 * locator and the particle filter. Getters substitute neutral defaults for missing values.
 * isComplete tells whether enough has been loaded for real-time tracking to run.
 */
package in.ubee.api.private_;

import android.util.Log;

import in.ubee.models.RetailMap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProperties {
    private static final String TAG = MapProperties.class.getName();
    private Double mapScale = null;
    private Double rotation = null;
    private Double speed = null;
    private boolean needsCrowdsourcing;
    private String retailId = null;
    private List<RetailMap> retailMaps;
    private Double latitude;
    private Double longitude;

    /**
     * Every field is reset before parsing, so keys missing from the JSON fall back to the getters'
     * defaults, and retail maps must be set again afterwards. A JSONException stops parsing and is
     * only logged: values read before the bad key remain, and the rest keep their reset values.
     */
    public void loadFromJson(JSONObject json, String retailId) {
        try {
            this.setRetailId(retailId);
            this.mapScale = null;
            this.rotation = null;
            this.speed = null;
            this.needsCrowdsourcing = false;
            this.retailMaps = null;
            this.latitude = null;
            this.longitude = null;
            if (json != null) {
                if (json.has("map_scale")) mapScale = json.getDouble("map_scale");
                // Stored in radians while the JSON gives degrees; for example, 90 becomes about
                // 1.571.
                if (json.has("rotation")) rotation = Math.toRadians(json.getDouble("rotation"));
                if (json.has("speed")) speed = json.getDouble("speed");
                if (json.has("needs_crowdsourcing")) needsCrowdsourcing = json.getBoolean("needs_crowdsourcing");
                if (json.has("lat")) this.setLatitude(json.getDouble("lat"));
                if (json.has("lng")) this.setLongitude(json.getDouble("lng"));
            }
        } catch (JSONException e) {
            if (DebugFlags.isDebugEnabled()) Log.e(TAG, "bad map properties json", e);
        }
    }

    public double getMapScale() {
        if (mapScale != null) return mapScale;
        return 1.0;
    }

    /**
     * Walking speed in map units per second. Returns 1.0 when no speed was loaded.
     */
    public double getSpeed() {
        if (speed != null) return speed;
        return 1.0;
    }

    public boolean isNeedsCrowdsourcing() {
        return needsCrowdsourcing;
    }

    public double getRotation() {
        if (rotation != null) return rotation;
        return 0.0;
    }

    /**
     * Reads the raw scale without getMapScale's 1.0 default, so a scale must already be loaded;
     * isComplete guarantees that. With map_scale 4, an input of 25 becomes 100.
     */
    public double scaleByMapScale(double cm) {
        return mapScale * cm;
    }

    /**
     * RealTimeLocator.isTracking requires this, so tracking starts only after the scale, the
     * rotation and the map list are all loaded.
     */
    public boolean isComplete() {
        return rotation != null && mapScale != null && retailMaps != null;
    }

    public String getRetailId() {
        return retailId;
    }

    public void setRetailId(String retailId) {
        this.retailId = retailId;
    }

    public List<RetailMap> getRetailMaps() {
        return retailMaps;
    }

    public void setRetailMaps(List<RetailMap> maps) {
        this.retailMaps = maps;
    }

    /**
     * Works on a copy, so the caller's vector is left untouched; the copy is rotated by the map
     * rotation, its Y is flipped, and it is scaled. Example with rotation 0 and scale 50: (0, 2)
     * becomes (0, -100).
     */
    public Vector2 applyRotation(Vector2 movement) {
        Vector2 newMovement = new Vector2(movement.getX(), movement.getY());
        newMovement.rotate(getRotation());
        newMovement.setY(-newMovement.getY());
        newMovement.multiply(getMapScale());
        return newMovement;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
