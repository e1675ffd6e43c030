/*
 * A MapArea read from the areas key of a JSON object; it exposes its text-rectangle position as a
 * PointF and uses its name as its string form.
 */
package in.ubee.models;

import android.graphics.PointF;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;

import java.util.List;

import org.json.JSONObject;

public class Store extends MapArea {

	private static final long serialVersionUID = -5813347494652132914L;

    public Store() {}

	public Store(JSONObject jsonArea) throws InvalidMappingException {
		parseFromJSON(jsonArea);
	}

	/**
	 * Builds a new PointF on each call, so changing the returned point doesn't move the store.
	 */
	public PointF getPoint() {
		return new PointF(getTextRectX(), getTextRectY());
	}
	
	public static List<Store> parseListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
		return (List<Store>) JsonMapper.parseList(jsonObject, Store.class, "areas");
	}

	@Override
	public String toString() {
		return super.getName();
	}


}
