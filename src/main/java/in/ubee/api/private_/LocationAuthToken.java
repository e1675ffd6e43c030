/*
 * Builds service credentials from the app's manifest meta-data. It uses the Maps id and secret, or
 * the Ads pair as a whole when either Maps value is missing. The settings are stored under the
 * LocationAuthenticationToken key.
 */
package in.ubee.api.private_;

import android.content.Context;

import in.ubee.api.models.ServiceSettings;

public class LocationAuthToken extends ServiceSettings {

	public LocationAuthToken(Context context) {
		super(context);
		String appId = DeviceInfo.getMetaData(context, "in.ubee.api.MapsAppId");
		String appSecret = DeviceInfo.getMetaData(context, "in.ubee.api.MapsAppSecret");
		if (appId == null || appSecret == null) {
			appId = DeviceInfo.getMetaData(context, "in.ubee.api.AdsAppId");
			appSecret = DeviceInfo.getMetaData(context, "in.ubee.api.AdsAppSecret");
		}
		configure(context, appId, appSecret);
	}

	@Override
	public String getServiceName() {
		return "";
	}

	@Override
	protected String getStorageKey() {
		return "LocationAuthenticationToken";
	}
}
