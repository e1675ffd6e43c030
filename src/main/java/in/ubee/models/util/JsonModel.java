package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public abstract class JsonModel implements Jsonable, Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6352198977591101877L;
	
	public JsonModel(){
	}
	
	/**
	 * Constructs the JSON model, populate all fields and validate them.
	 * 
	 * @param json {@link String} with the JSON mapping
	 * @throws InvalidMappingException
	 */
	public JsonModel(String json) throws InvalidMappingException {
		this.parseFromJSON(json);
	}
	
	/**
	 * Constructs the JSON model, populate all fields and validate them.
	 * 
	 * @param json {@link JSONObject} with the JSON mapping
	 * @throws InvalidMappingException
	 */
	public JsonModel(JSONObject json) throws InvalidMappingException {
		this.parseFromJSON(json);
	}

	/**
	 * Populates this object from the json string passed by parameter
	 * 
	 * @param json {@link String} with the JSON mapping
	 * @throws InvalidMappingException
	 */
	public JsonModel parseFromJSON(String json) throws InvalidMappingException {
		JsonMapper.parseFromString(json, this);
		return this;
	}

	/**
	 * Populates this object from the json object passed by parameter
	 * 
	 * @param json {@link JSONObject} with the JSON mapping
	 * @throws InvalidMappingException
	 */
	@Override
	public void parseFromJSON(JSONObject json) throws InvalidMappingException {
		JsonMapper.parseFromJson(json, this);
	}

	@Override
	public JSONObject parseToJSON() {
		return JsonMapper.toJson(this);
	}

	/**
	 * Annotation to indicate that this field should be included in the JSON representation of
	 * this model
	 * 
	 * @see Jsonable
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface JsonField {
		String name();

		boolean required() default false;
	}
	
}
