package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

/**
 * This interface allows an object to be mapped to a JSON representation through annotated fields
 * 
 * @see JsonMapper
 * @see JsonModel.JsonField
 * 
 * @see JsonModel
 */
public interface Jsonable {
	/**
	 * Parses the model into a JSON object.
	 * 
	 * @return {@link JSONObject}
	 */
	public JSONObject parseToJSON() throws InvalidMappingException;
	
	/**
	 * Parses the model from a JSON object. Throws a {@link InvalidMappingException} if anything went wrong.
	 * 
	 * @param json the source json.
	 * @throws InvalidMappingException if there is any invalid mapping
	 */
	public void parseFromJSON(JSONObject json) throws InvalidMappingException;
}
