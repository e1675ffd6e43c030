/*
 * App credentials plus an auth token, refresh interval and config version, persisted through
 * PersistentJsonModel. Subclasses supply the service name and storage key, and pass their
 * credentials to configure.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.models.util.JsonModel;
import in.ubee.models.util.PersistentJsonModel;

public abstract class ServiceSettings extends PersistentJsonModel {
	/**
	 * Only appId and appSecret carry JsonField tags; the token, interval and version do not.
	 */
	@JsonModel.JsonField(name = "app_id")
	private String appId;
	@JsonModel.JsonField(name = "app_secret")
	private String appSecret;

	private String authToken = "";
	private long refreshInterval = 7000000;
	private long configVersion = 0;

    public ServiceSettings(Context context) {
        super(context);
    }

    public String getAppId() { return appId; }
	public String getAppSecret() { return appSecret; }
	public String getAuthToken() { return authToken; }
	public long getRefreshInterval() { return refreshInterval; }
	public long getConfigVersion() { return configVersion; }
	
	/**
	 * Does nothing unless both values are non-null; otherwise it clears the token, restores the
	 * default refresh interval, sets the config version to 1 and saves.
	 */
	public void configure(Context context, String appId, String appSecret) {
		// Validate parameters
		if (appId != null && appSecret != null) {
			this.appId = appId;
			this.appSecret = appSecret;
			this.authToken = "";
			this.refreshInterval = 7000000;
			this.configVersion = 1;
			save(context);
		}
	}
	
	public void setAuthToken(String authToken) { this.authToken = authToken; }
	public void setRefreshInterval(long refreshInterval) { this.refreshInterval = refreshInterval; }
	public void resetRefreshInterval() { refreshInterval = 7000000; }
	public void setConfigVersion(long configVersion) { this.configVersion = configVersion; }
	public boolean isConfigured() { return appId != null && appSecret != null; }


	public abstract String getServiceName();
}
