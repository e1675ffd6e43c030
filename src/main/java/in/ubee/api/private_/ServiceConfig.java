/*
 * Holds one duration, read from service_duration_without_listeners, as a lazily created single
 * instance. It loads saved values over defaults and refreshes from the service config endpoint
 * when stale.
 */
package in.ubee.api.private_;

import android.content.Context;

import in.ubee.models.util.JsonModel.JsonField;

import java.util.concurrent.TimeUnit;

public final class ServiceConfig extends UpdatableConfig
{
    private static final long defaultUpdateInterval =
            TimeUnit.HOURS.toMillis(24);
    private static final long defaultServiceDuration =
            TimeUnit.MINUTES.toMillis(3);

    private static ServiceConfig instance;
    /**
     * Every call compares the last update time plus selfUpdateTime with the clock. When that time
     * has passed, it asks the scheduler for a refresh under the key "ServiceConfig".
     */
    public static ServiceConfig getPreferences(Context context)
    {
        if (instance == null)
        {
            instance = new ServiceConfig(context);
        }

        instance.startUpdateIfStale(context);
        return instance;
    }

    @JsonField(name = "self_update_time")
    private long selfUpdateTime;
    @JsonField(name = "service_duration_without_listeners")
    private long serviceDurationWithoutListeners;

    private ServiceConfig(Context context)
    {
        super(context);
    }

    @Override
    public StringTemplate getUpdateRequest()
    {
        return ApiEndpoints.getServiceConfigRequest();
    }

    public long getServiceDurationWithoutListeners()
    {
        return serviceDurationWithoutListeners;
    }

    // region Parsing

    @Override
    protected void resetDefaults()
    {
        // Defaults: refresh every 86,400,000 ms (24 hours) and a duration of 180,000 ms (3
        // minutes).
        selfUpdateTime = defaultUpdateInterval;
        serviceDurationWithoutListeners = defaultServiceDuration;
    }

    // endregion

    @Override
    protected long getRefreshIntervalMillis()
    {
        return selfUpdateTime;
    }

    @Override
    protected String getStorageKey()
    {
        return "ServiceConfig";
    }
}
