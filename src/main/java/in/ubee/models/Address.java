/*
 * Maps an Android address to and from a flat JSON object with keys such as lat, lng, country and
 * city, so it can be passed around through the Jsonable contract.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place holder for an address.
 */

public class Address extends android.location.Address implements Jsonable {

	/**
	 * Creates an address without a locale.
	 */
	protected Address(){
		// Protected, so instances are created only by subclasses or by code in this package.
		super(null);
	}

	@Override
	public void parseFromJSON(JSONObject jsonAddress) throws InvalidMappingException {
		// Only keys present in the object are applied, and missing keys leave the current value
		// untouched, so parsing onto an address that already has values merges into it rather than
		// resetting it.
		try{
			// getDouble throws JSONException when the value can't be read as a number, which stops
			// parsing at that key with the earlier fields already set.
			if(jsonAddress.has("lat"))
				setLatitude(jsonAddress.getDouble("lat"));
			if(jsonAddress.has("lng"))
				setLongitude(jsonAddress.getDouble("lng"));
			if(jsonAddress.has("country"))
				setCountryName(jsonAddress.optString("country"));
			if(jsonAddress.has("country_code"))
				setCountryCode(jsonAddress.optString("country_code"));
			if(jsonAddress.has("state"))
				setAdminArea(jsonAddress.optString("state"));
			if(jsonAddress.has("city"))
				setSubAdminArea(jsonAddress.optString("city"));
			if(jsonAddress.has("postal_code"))
				setPostalCode(jsonAddress.optString("postal_code"));
			if(jsonAddress.has("sub_locality"))
				setSubLocality(jsonAddress.optString("sub_locality"));
			if(jsonAddress.has("throughfare"))
				setThoroughfare(jsonAddress.optString("throughfare"));
			if(jsonAddress.has("sub_throughfare"))
				setSubThoroughfare(jsonAddress.optString("sub_throughfare"));
		}catch (JSONException e) {
			throw new InvalidMappingException("Address JSON Serialization has failed", e);
		}

	}

	@Override
	public JSONObject parseToJSON() throws InvalidMappingException {
		JSONObject jsonAddress = new JSONObject();
		try{
			// lat is written before lng is read, so an address with a latitude but no longitude
			// still gets lat in its output.
			try {
				jsonAddress.put("lat", getLatitude());
				jsonAddress.put("lng", getLongitude());
			} catch(IllegalStateException e) {
				//if has no location, this might be thrown
			}
			// putOpt skips a key whose value is null, so unset text fields are left out of the
			// object rather than written as null.
			jsonAddress.putOpt("country", getCountryName());
			jsonAddress.putOpt("country_code", getCountryCode());
			jsonAddress.putOpt("state", getAdminArea());
			jsonAddress.putOpt("city", getSubAdminArea());
			jsonAddress.putOpt("postal_code", getPostalCode());
			jsonAddress.putOpt("sub_locality", getSubLocality());
			jsonAddress.putOpt("throughfare", getThoroughfare());
			jsonAddress.putOpt("sub_throughfare", getSubThoroughfare());
		}catch(JSONException e){
			throw new InvalidMappingException("Address JSON Serialization has failed", e);
		}
		return jsonAddress;
	}

}
