/*
 * Collects everything one ad request sends to the server and turns it into the request JSON. The
 * constructors chain down to the six-argument one, filling in a default timeout and null page and
 * limit. AdRequestManager reads the type and timeout and sets the position, and toJson merges the
 * set values with the device JSON.
 */
package in.ubee.api.ads;

import android.content.Context;

import in.ubee.api.UbeeOptions;
import in.ubee.api.exception.GooglePlayServicesException;
import in.ubee.api.private_.DeviceInfo;
import in.ubee.api.profile.DeviceInfoProfile;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.Position;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams {

    private AdType type;
    /**
     * In seconds: AdRequestManager waits this long for the ad JSON, using TimeUnit.SECONDS.
     */
    private int timeout;
    private Position position;
    private UserProfile userProfile;
    private List<Category> categories;
    private boolean developmentEnabled;
    /**
     * A null page or limit means toJson builds no fragment for it.
     */
    private Integer page;
    private Integer limit;

    public AdRequestParams(final Context context, final AdType type, final AdRequest adRequest) {
        // The default timeout is 20 s; AdRequestManager waits that long for the category request.
        this(context, type, adRequest, AdView.TIMEOUT_DEFAULT);
    }

    public AdRequestParams(final Context context, final AdType type, final AdRequest adRequest, final int timeout) {
        this(context, type, adRequest, timeout, null, null);
    }

    public AdRequestParams(final Context context, final AdType type, final AdRequest adRequest, final int timeout, final Integer page, final Integer limit) {
        this.type = type;
        this.timeout = timeout;
        this.page = page;
        this.limit = limit;

        if (adRequest != null) {
            userProfile = adRequest.getUserProfile();
            categories = adRequest.getCategories();
            // Development mode is on if either the request asks for it or the global options are
            // in the development environment. Without an AdRequest only the global flag counts,
            // and the user profile and categories stay null.
            developmentEnabled = adRequest.isDevelopmentEnabled() || UbeeOptions.getInstance(context).isDevelopmentEnvironment();
        }
        else {
            developmentEnabled = UbeeOptions.getInstance(context).isDevelopmentEnvironment();
        }
    }

    public AdType getType() {
        return type;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setPosition(final Position position) {
        this.position = position;
    }

    public JSONObject toJson(final Context context) throws InvalidMappingException, GooglePlayServicesException {
        try {
            JSONObject hour = new JSONObject();
            hour.put("hour", this.getHour());
            hour.put("sdk_version", "1.4.1");
            // Each part is a separate small object, null when its value is absent, and
            // DeviceInfo.merge combines them with the device JSON.
            JSONObject adTypeJSONObject = type.parseToJSON(context);
            JSONObject userProfileJSONObject = userProfile != null ? userProfile.parseToJSON() : null;
            JSONObject positionJSONObject = position != null ? position.toJSON() : null;
            JSONObject pageJSONObject = page != null ? new JSONObject().put("page", page) : null;
            JSONObject limitJSONObject = limit != null ? new JSONObject().put("limit", limit) : null;
            // The dev key is only produced when true; false adds no fragment.
            JSONObject developmentJSONObject = developmentEnabled ? new JSONObject().put("dev", developmentEnabled) : null;
            JSONObject category = null;
            // A null list adds no categories fragment, but an empty list sends an empty array.
            if (categories != null) {
                category = new JSONObject();
                JSONArray categoryUuids = new JSONArray();
                for (final Category cat : categories) {
                    categoryUuids.put(cat.getId());
                }
                category.put("categories", categoryUuids);
            }
            return DeviceInfo.merge(hour, positionJSONObject, adTypeJSONObject, userProfileJSONObject, pageJSONObject, limitJSONObject,
                    DeviceInfoProfile.buildDeviceJson(context), developmentJSONObject, category);

        } catch (final JSONException e) {
            // JSONException is turned into the declared InvalidMappingException, so callers handle
            // one mapping error type.
            throw new InvalidMappingException("AdRequestParam", e);
        }
    }

    /**
     * Hour in the device's default time zone, from 0 to 23; at 14:30 local time it returns 14.
     */
    public int getHour() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        return  calendar.get(Calendar.HOUR_OF_DAY);
    }
}
