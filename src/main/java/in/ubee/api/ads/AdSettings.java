/*
 * Ad configuration values loaded and refreshed through UpdatableConfig, with defaults set in
 * resetDefaults. Callers get the singleton through getPreferences, which also asks the base class
 * to refresh when the stored values are stale. The refresh interval is itself the configurable
 * selfUpdateTime.
 */
package in.ubee.api.ads;

import android.content.Context;

import in.ubee.api.private_.ApiEndpoints;
import in.ubee.api.private_.StringTemplate;
import in.ubee.api.private_.UpdatableConfig;
import in.ubee.models.util.JsonModel.JsonField;

/** Defines configurable settings for ads handled by this SDK. */
public final class AdSettings extends UpdatableConfig {
    /* Singleton reference. */
    private static AdSettings instance;

    @JsonField(name = "self_update_time") private long selfUpdateTime;
    @JsonField(name = "notification_repetition_period") private long notificationRepetitionPeriod;
    @JsonField(name = "notification_ads_ban_duration") private long notificationAdsBanDuration;
    @JsonField(name = "ads_ban_duration_length") private long adsBanDurationLength;
    @JsonField(name = "display_ad_request_image_timeout") private long displayAdRequestImageTimeout;

    /** Constructs a new settings instance. */
    private AdSettings(final Context context) {
        super(context);
    }

    /* Gets the repository instance by Singleton pattern. */
    public static AdSettings getPreferences(final Context context) {
        // Created once, with the first caller's context.
        if (instance == null) {
            instance = new AdSettings(context);
        }

        // Runs on every call, so any read may start a refresh if the data is stale.
        instance.startUpdateIfStale(context);
        return instance;
    }

    @Override public StringTemplate getUpdateRequest() {
        return ApiEndpoints.getAdsConfigRequest();
    }

    @Override protected String getStorageKey() {
        return AdSettings.class.getCanonicalName();
    }

    @Override protected long getRefreshIntervalMillis() {
        return selfUpdateTime;
    }

    public long getNotificationRepetitionPeriod() {
        return notificationRepetitionPeriod;
    }

    /** The time to wait for image request for displays. **/
    public long getDisplayAdRequestImageTimeout() {
        return displayAdRequestImageTimeout;
    }

    @Override
    protected void resetDefaults() {
        // 24 * 3600 * 1000 = 86,400,000 ms, one day. The repetition period below is 30 min =
        // 1,800,000 ms and the image timeout is 15 s.
        this.selfUpdateTime = 24 * 3600 * 1000L;
        this.notificationAdsBanDuration = 24 * 3600 * 1000L;
        this.notificationRepetitionPeriod = 30 * 60 * 1000L;
        this.adsBanDurationLength = 24 * 3600 * 1000L;
        this.displayAdRequestImageTimeout = 15000;
    }

}
