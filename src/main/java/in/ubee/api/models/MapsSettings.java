/*
 * Credentials for the maps service: the app id and secret are read as manifest metadata under the
 * MapsAppId and MapsAppSecret keys, and configure stores them only when both are present.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.private_.ApiEndpoints;
import in.ubee.api.private_.DeviceInfo;

public class MapsSettings extends ServiceSettings {

	public MapsSettings(Context context) {
		super(context);
		configure(context, DeviceInfo.getMetaData(context, "in.ubee.api.MapsAppId"), DeviceInfo.getMetaData(context, "in.ubee.api.MapsAppSecret"));
	}

	@Override
	public String getServiceName() {
		return ApiEndpoints.oauthTokenRequest.getText();
	}

	@Override
	protected String getStorageKey() {
		return "MapsAuthenticationToken";
	}

}
