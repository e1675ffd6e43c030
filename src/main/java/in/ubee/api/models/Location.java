/*
 * A point, either indoor x and y with floor, angle and precision inside a retail location, or
 * outdoor latitude and longitude, tagged with JSON keys. It is built from a JSON object, from
 * explicit values or from a tracking Position, and whole lists are converted to and from JSON
 * under the "locations" key.
 */
package in.ubee.api.models;

import android.graphics.PointF;

import in.ubee.models.Position;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonModel;

import java.util.List;

import org.json.JSONObject;

/**
 * Representation of a global or local location.
 * <p>
 * This class also has a <code>distanceTo(Location)</code> method for
 * calculating the distance between the x/y coordinates of two locations.
 */
public class Location extends JsonModel {
	private static final long serialVersionUID = -552705204095270197L;
	@JsonField(name = "x")
	private Float x;
	@JsonField(name = "y")
	private Float y;
	@JsonField(name = "z")
	private Integer floor;
	@JsonField(name = "ang")
	private Float angle;
	@JsonField(name = "precision")
	private Double precision;
	@JsonField(name = "retail_id")
	private String retailId;
	@JsonField(name = "lat")
	private Double latitude;
	@JsonField(name = "lng")
	private Double longitude;

	public Location() {}
	public Location(JSONObject obj) throws InvalidMappingException {
		parseFromJSON(obj);
	}

	public Location(float x, float y, int floor, Float angle, double precision, String retailId, Double lat, Double lng) {
		super();
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.angle = angle;
		this.precision = precision;
		this.retailId = retailId;
		this.latitude = lat;
		this.longitude = lng;
	}

	/**
	 * The Position's floor precision is what becomes this location's precision.
	 */
	public Location(Position location) {
		this(location.getX(), location.getY(), location.getFloor(), location.getAngle(), location.getFloorPrecision(), location.getRetailId(), location.getLat(), location.getLng());
	}

	public Float getX() { return x; }
	public Float getY() { return y; }
	public Integer getFloor() { return floor; }
	public Float getAngle() { return angle; }
	public Double getPrecision() { return precision; }
	public String getRetailId() { return retailId; }
	public Double getLatitude() { return latitude; }
	public Double getLongitude() { return longitude; }
	/**
	 * Unboxes x and y, so both must be set.
	 */
	public PointF getPoint() { return new PointF(x, y); }

	/**
	 * Straight-line distance on x and y only; floor, angle and coordinates play no part. From
	 * (0,0) to (3,4) it gives sqrt(9 + 16) = 5. Both locations need x and y set, since the Float
	 * fields are unboxed.
	 */
	public double distanceTo(Location l) { return Math.sqrt((l.x - x) * (l.x - x) + (l.y - y) * (l.y - y)); }

	/**
	 * Wraps the list under the "locations" key, the same key parseListFromJSON reads back.
	 */
	public static JSONObject parseListToJSON(List<Location> locations) throws InvalidMappingException {
		return JsonMapper.toJson(locations, "locations");
	}

	public static List<Location> parseListFromJSON(JSONObject json) throws InvalidMappingException {
		return (List<Location>) JsonMapper.fromJson(json, Location.class, "locations");
	}
}
