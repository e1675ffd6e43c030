/*
 * JSON-mapped ad request holding a user profile, a category list and a development flag, with wire
 * names set by the JsonField annotations. A request can be saved as JSON text under the key
 * "ad_request" in a private preferences file, restored with defaultRequest and removed with
 * clearDefaultRequest. setUserProfile returns the request for chaining; the other setters return
 * nothing.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.ubee.api.private_.DebugFlags;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonModel;

import java.util.List;

public final class AdRequest extends JsonModel {
	
	private static final String TAG = "AdRequest";

	private static final long serialVersionUID = 6305817313828502790L;
	
	@JsonModel.JsonField(name = "user_profile") private UserProfile mUserProfile;
	@JsonModel.JsonField(name = "categories") private List<Category> mCategories;
	@JsonModel.JsonField(name = "dev") private boolean mDevelopmentEnabled;

	public void saveAsDefaultRequest(Context context){
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// The stored value is the parseToJSON output as a string, and commit writes it
		// synchronously.
		editor.putString("ad_request", parseToJSON().toString());
		editor.commit();
	}
	
	private void loadDefaultRequest(Context context){
		SharedPreferences prefs = getPrefs(context);
		// With no stored value the fields keep their defaults: null profile, null categories and
		// false.
		if(prefs.contains("ad_request")){
			try {
				parseFromJSON(prefs.getString("ad_request", ""));
			} catch (InvalidMappingException e) {
				if(DebugFlags.isEnabled()) Log.w(TAG, e);
			}
		}
	}
	
	public static void clearDefaultRequest(Context context){
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove("ad_request");
		editor.commit();
	}
	
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences("in.ubee.api.ad_request", Context.MODE_PRIVATE);
	}
	
	/**
	 * Each call returns a new instance; nothing is cached between calls.
	 */
	public static AdRequest defaultRequest(Context context){
		AdRequest request = new AdRequest();
		request.loadDefaultRequest(context);
		return request;
	}
	
	public UserProfile getUserProfile() {
		return mUserProfile;
	}

	public AdRequest setUserProfile(UserProfile userProfile) {
		this.mUserProfile = userProfile;
		return this;
	}

	public List<Category> getCategories() {
		return mCategories;
	}

	public void setCategories(List<Category> categories) {
		this.mCategories = categories;
	}

	public boolean isDevelopmentEnabled() {
		return mDevelopmentEnabled;
	}

	public void setDevelopmentEnabled(boolean developmentEnabled) {
		this.mDevelopmentEnabled = developmentEnabled;
	}
}
