/*
 * Credentials for the ads service: the app id and secret are read as manifest metadata under the
 * AdsAppId and AdsAppSecret keys, and configure stores them only when both are present.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.private_.ApiEndpoints;
import in.ubee.api.private_.DeviceInfo;

public class AdsSettings extends ServiceSettings {

	public AdsSettings(Context context) {
		super(context);
		configure(context, DeviceInfo.getMetaData(context, "in.ubee.api.AdsAppId"), DeviceInfo.getMetaData(context, "in.ubee.api.AdsAppSecret"));
	}

	@Override
	public String getServiceName() {
		return ApiEndpoints.adsOauthTokenRequest.getText();
	}

	@Override
	protected String getStorageKey() {
		return "AdsAuthenticationToken";
	}

}
