/*
 * Keeps a model as one JSON string in a private SharedPreferences file used by every subclass,
 * under the key each subclass returns from getStorageKey. The Context constructor fills fields
 * from it, and save writes them back.
 */
package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.private_.DebugFlags;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

public abstract class PersistentJsonModel extends JsonModel {
	
	public PersistentJsonModel() {
	}

	public PersistentJsonModel(Context context) {
		load(context);
	}
	
	protected abstract String getStorageKey();
	
	protected void save(Context context) {
		JSONObject json = parseToJSON();
		SharedPreferences preferences = getPreferences(context);
		// commit writes synchronously; its success flag is ignored.
		preferences.edit().putString(getStorageKey(), json.toString()).commit();
	}
	
	/**
	 * Returns true only when a string is stored under the key and it maps without an
	 * InvalidMappingException.
	 */
	protected boolean load(Context context) {
		String json = getPreferences(context).getString(getStorageKey(), null);
		if (json != null) {
			try {
				this.parseFromJSON(json);
				return true;
			} catch (InvalidMappingException e) {
	    		if (DebugFlags.isStackTraceLogging()) e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}
	
	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("PersistentJsonableModel", Context.MODE_PRIVATE);
	}
	
}
