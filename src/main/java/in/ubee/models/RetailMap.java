/*
 * Describes one floor map of a retail site: an id, version, floor number, name and image URL
 * mapped from JSON, plus a loaded flag that has no JSON key. Identity rests on the id alone,
 * versions are compared to spot updates, and a comparator orders maps by floor.
 */
package in.ubee.models;

import in.ubee.api.private_.DebugFlags;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonModel;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class RetailMap extends JsonModel {

	private static final long serialVersionUID = -3278490226897002853L;

	@JsonField(name = "id")
	private String identifier;
	@JsonField(name = "version")
	private long version;
	@JsonField(name = "floor")
	private int floor;
	@JsonField(name = "name")
	private String name;
	@JsonField(name = "img_url")
	private String imageUrl;

	/**
	 * Has no JsonField tag; it starts false and changes only through setLoaded.
	 */
	private boolean loaded;

    /**
     * Key handed to JsonMapper.parseList when reading a list; it is protected so subclasses can
     * use it.
     */
    protected static final String MAPPING_RETAIL_MAPS = "retail_maps";

    public RetailMap() {
    }

	/**
	 * An InvalidMappingException is caught here and printed only when debug flags are on, so the
	 * map may come back with some or none of its fields set.
	 */
	public RetailMap(JSONObject jsonRetailMap) {
		try {
			this.parseFromJSON(jsonRetailMap);
		} catch (InvalidMappingException e) {
			if (DebugFlags.isEnabled()) e.printStackTrace();
		}
	}

	/**
	 * Delegates to the two-argument overload with RetailMap itself as the class.
	 */
	public static List<RetailMap> parseListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
		return parseListFromJSON(RetailMap.class, jsonObject);
	}

    public static List<RetailMap> parseListFromJSON(Class<? extends RetailMap> clazz, JSONObject jsonObject)
            throws InvalidMappingException {
        return (List<RetailMap>) JsonMapper.parseList(jsonObject, RetailMap.class, MAPPING_RETAIL_MAPS);
    }

	/**
	 * The comparison is strict: version 3 against 3 gives false, and 4 against 3 gives true.
	 */
	public boolean hasNewerVersion(final RetailMap other) {
		return this.version > other.version;
	}

	public String getId() {
		return identifier;
	}

	public void setId(String id) {
		this.identifier = id;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Hash and equality use only the id, so two versions of the same map are equal and count as
	 * one entry in a HashSet.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RetailMap other = (RetailMap) obj;
		if (identifier == null) {
			if (other.identifier != null)
				return false;
		} else if (!identifier.equals(other.identifier))
			return false;
		return true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

    /**
     * Sorts in ascending order of floor number, so floors 2, -1 and 0 come out as -1, 0, 2.
     */
    public static Comparator<RetailMap> getComparatorByFloor() {
        return new Comparator<RetailMap>() {
            public int compare(RetailMap map1, RetailMap map2) {
                return compareFloors(map1, map2);
            }

            public int compareFloors(RetailMap map1, RetailMap map2) {
                return Integer.valueOf(map1.getFloor()).compareTo(map2.getFloor());
            }
        };
    }

}
