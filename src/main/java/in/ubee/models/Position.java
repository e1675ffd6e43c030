/*
 * Carries one located reading: indoor coordinates, a floor and their precisions, a retail id with
 * entry and exit timestamps, and outdoor GPS and address fields, all mapped to JSON keys by
 * JsonField. The fluent setters return the instance so calls can be chained. toJSON writes back
 * only the fields that are set, copyPositionTo and copyLocationTo move the indoor and outdoor
 * halves onto another instance, and equals compares coordinates and precision with tolerances.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Position extends JsonModel {


	/**
	 * The numbers are boxed so that an unset value can stay null; the getters turn null into 0,
	 * while toJSON and equals still see the difference.
	 */
	@JsonField(name ="x")
	private Float posX;
	@JsonField(name ="y")
	private Float posY;
	@JsonField(name ="z")
	private Integer floor;
	@JsonField(name ="needs_crowdsourcing")
	private boolean needsCrowdsourcing;
	@JsonField(name ="ang")
	private Float angle;
	@JsonField(name ="precision")
	private Double precision;
	@JsonField(name ="floor_precision")
	private Double floorPrecision;


	@JsonField(name ="retail_id")
	private String retailId;
	/**
	 * Primitive timestamps default to 0 when never set, which getLastTs then treats as the
	 * earliest possible time.
	 */
	@JsonField(name ="in_ts")
	private long inTs;
	@JsonField(name ="out_ts")
	private long outTs;
	@JsonField(name ="lat")
	private Double lat;
	@JsonField(name ="lng")
	private Double lng;


	@JsonField(name ="gps_accuracy")
	private Float gpsAccuracy;
	@JsonField(name ="neighbourhood")
	private String neighbourhood;
	@JsonField(name ="city")
	private String city;
	@JsonField(name ="state")
	private String state;
	@JsonField(name ="country")
	private String country;

	public Position() {
	}

	/**
	 * @param jsonPosition
	 */
	public Position(JSONObject jsonPosition) throws InvalidMappingException {
		// The fields are filled by parseFromJSON inherited from JsonModel, and any
		// InvalidMappingException propagates to the caller.
		parseFromJSON(jsonPosition);
	}

	/**
	 * @return the posX
	 */
	public float getX() {
		// An unset coordinate reads as 0 and can't be told apart from a real 0 through this
		// getter.
		return posX !=null? posX :0;
	}

	/**
	 * @param posX the posX to set
	 */
	public Position setX(float posX) {
		this.posX = posX;
		return this;
	}

	/**
	 * @return the posY
	 */
	public float getY() {
		return posY !=null? posY :0;
	}

	/**
	 * @param posY the posY to set
	 */
	public Position setY(float posY) {
		this.posY = posY;
		return this;
	}

	/**
	 * @return the floor
	 */
	public int getFloor() {
		return floor !=null? floor :0;
	}

	/**
	 * @param floor the floor to set
	 */
	public Position setFloor(int floor) {
		this.floor = floor;
		return this;
	}

	/**
	 * @return the need crowd sourcing boolean
	 */
	public boolean isNeedsCrowdsourcing() {
		return needsCrowdsourcing;
	}

	/**
	 * @param needsCrowdsourcing the boolean to set
	 */
	public void setNeedsCrowdsourcing(boolean needsCrowdsourcing) {
		this.needsCrowdsourcing = needsCrowdsourcing;
	}


    /**
     * @return the angle
     */
    public Float getAngle() {
        return angle;
    }

    /**
     * @param angle the angle to set
     */
    public Position setAngle(Float angle) {
        this.angle = angle;
        return this;
    }

	/**
	 * @return the precision
	 */
	public double getPrecision() {
		// Returns 0 when unset; hasPrecision tells the two cases apart.
		return precision !=null? precision :0;
	}

	/**
	 * @return the floorPrecision
	 */
	public double getFloorPrecision() {
		return floorPrecision !=null? floorPrecision :0;
	}

	/**
	 * Transforms the <code>Position</code> into a JSONObject
	 * @return the JSONObject
	 * @throws InvalidMappingException
	 */
	public JSONObject toJSON() throws InvalidMappingException {
		// precision, floorPrecision, gpsAccuracy, inTs and outTs are never written, so they don't
		// survive a round trip through toJSON.
		JSONObject json = new JSONObject();
		try {
			// The null checks look at the fields and not the getters, because the getters would
			// turn null into 0 and write a value that was never set.
			if (posX != null) json.put("x", getX());
			if (posY != null) json.put("y", getY());
			if (floor != null) json.put("z", getFloor());
			if (angle != null) json.put("ang", getAngle());
			if (getRetailId() != null) json.put("retail_id", getRetailId());
			if (getLat() != null) json.put("lat", getLat());
			if (getLng() != null) json.put("lng", getLng());
			if (getNeighbourhood() != null) json.put("neighbourhood", getNeighbourhood());
			if (getCity() != null) json.put("city", getCity());
			if (getState() != null) json.put("state", getState());
			if (getCountry() != null) json.put("country", getCountry());
			// The flag is written only when it is true, so a false flag is left out of the object
			// entirely.
			if (isNeedsCrowdsourcing()) json.put("needs_crowdsourcing", isNeedsCrowdsourcing());
		} catch (JSONException e) {
			// The JSONException becomes an InvalidMappingException that carries its stack trace
			// but is not set as its cause.
			InvalidMappingException e1 = new InvalidMappingException("Invalid json mapping");
			e1.setStackTrace(e.getStackTrace());
			throw e1;
		}
		return json;
	}

	@Override
	public String toString() {
		// Prints the raw boxed fields, so unset values show as null rather than 0.
		return floor + " : " + posX + ", " + posY + " -> " + precision + ", " + floorPrecision;
	}

	public String getRetailId() {
		return retailId;
	}

	public Position setInTs(long inTs) {
		this.inTs = inTs;
        return this;
	}

    public long getInTs() {
        return inTs;
    }

    /**
     * @param gpsLongitude the gpsLongitude to set
     */
    public Position setLng(Double gpsLongitude) {
        this.lng = gpsLongitude;
        return this;
    }

    /**
     * @return the gpsLongitude
     */
    public Double getLng() {
        return lng;
    }

    /**
     * @param gpsLatitude the gpsLatitude to set
     */
    public Position setLat(Double gpsLatitude) {
        this.lat = gpsLatitude;
        return this;
    }

    /**
     * @return the gpsLatitude
     */
    public Double getLat() {
        return lat;
    }

    /**
     * @param gpsAccuracy the gpsAccuracy to set
     */
    public Position setGpsAccuracy(Float gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
        return this;
    }

    /**
     * @return the neighbourhood
     */
    public String getNeighbourhood() {
        return neighbourhood;
    }

    /**
     * @param neighbourhood the neighbourhood to set
     */
    public Position setNeighbourhood(String neighbourhood) {
        this.neighbourhood = neighbourhood;
        return this;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city the city to set
     */
    public Position setCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public Position setState(String state) {
        this.state = state;
        return this;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country the country to set
     */
    public Position setCountry(String country) {
        this.country = country;
        return this;
    }

	public boolean hasCoordinates() {
		return lat!=null && lng!=null;
	}

	public boolean hasAnyLocation() {
		// True when any one of these is set: a retail id, a full lat and lng pair, city, state or
		// country; neighbourhood or indoor coordinates alone don't count.
		return hasRetailId() || hasCoordinates() || city!=null || state!=null || country!=null;
	}

	public boolean hasPrecision() {
		return this.precision != null;
	}

	public boolean hasRetailId() {
		return getRetailId()!=null;
	}

	public long getLastTs() {
		// Takes the later of entry and exit; if outTs was never set it stays 0, so inTs is
		// returned.
		return Math.max(this.outTs, this.inTs);
	}

    public Position setOutTs(long outTs) {
        this.outTs = outTs;
        return this;
    }

	/**
	 * Copies the indoor half plus retailId and inTs; outdoor fields, angle and needsCrowdsourcing
	 * on the target are left as they were.
	 */
	public void copyPositionTo(Position p2) {
		p2.posX = this.posX;
		p2.posY = this.posY;
		p2.floor = this.floor;
		p2.floorPrecision = this.floorPrecision;
		p2.precision = this.precision;
		p2.retailId = this.retailId;
		p2.inTs = this.inTs;
	}

	/**
	 * Copies the outdoor half plus retailId and outTs; together with copyPositionTo, this moves
	 * every field except angle and needsCrowdsourcing.
	 */
	public void copyLocationTo(Position p2) {
        p2.neighbourhood = this.neighbourhood;
        p2.city = this.city;
        p2.state = this.state;
        p2.country = this.country;

        p2.gpsAccuracy = this.gpsAccuracy;
        p2.lat = this.lat;
        p2.lng = this.lng;
        p2.retailId = this.retailId;
        p2.outTs = this.outTs;
    }

	/**
	 * Floor and retailId are combined. Precision, posX and posY are left out, because equals lets
	 * them differ a little; so are angle, the timestamps and the outdoor fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((floor == null) ? 0 : floor.hashCode());
		result = prime * result + ((retailId == null) ? 0 : retailId.hashCode());
		return result;
	}

	/**
	 * floor, retailId and angle must match exactly, posX and posY may differ by up to 1, and
	 * precision by up to 10; a value on one side and null on the other counts as unequal. Example:
	 * x of 3.0 and 3.8 match, but 3.0 and 4.5 don't. Timestamps and outdoor fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Position other = (Position) obj;
		if (floor == null) {
			if (other.floor != null)
				return false;
		} else if (!floor.equals(other.floor))
			return false;
		if (precision == null) {
			if (other.precision != null)
				return false;
		} else if (other.precision == null || Math.abs(precision - other.precision) > 10)
			return false;
		if (retailId == null) {
			if (other.retailId != null)
				return false;
		} else if (!retailId.equals(other.retailId))
			return false;
		if (posX == null) {
			if (other.posX != null)
				return false;
		} else if (other.posX == null || Math.abs(posX - other.posX) > 1)
			return false;
		if (posY == null) {
			if (other.posY != null)
				return false;
		} else if (other.posY == null || Math.abs(posY - other.posY) > 1)
			return false;
		if (angle == null) {
			if (other.angle != null)
				return false;
		} else if (!angle.equals(other.angle))
			return false;
		return true;
	}

}
