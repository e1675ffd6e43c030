/*
 * Crowd-sourcing timing settings held in a lazily created singleton built on UpdatableConfig; each
 * long field is bound to the JSON key in its annotation, and resetDefaults sets them to 24 h, 10
 * min and 24 h.
 */
package in.ubee.api.private_;

import android.content.Context;

import in.ubee.models.util.JsonModel.JsonField;

import java.util.concurrent.TimeUnit;

public final class CrowdSourcingConfig extends UpdatableConfig
{
    /**
     * 24 hours is 86,400,000 ms; the 10-minute timeout below is 600,000 ms.
     */
    private static final long defaultUpdateInterval =
            TimeUnit.HOURS.toMillis(24);
    private static final long defaultTimeout =
            TimeUnit.MINUTES.toMillis(10);
    private static final long defaultInterval =
            TimeUnit.HOURS.toMillis(24);

    private static CrowdSourcingConfig instance;
    public static CrowdSourcingConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CrowdSourcingConfig(context);
        }

        // Runs on every call, not only on creation, so each lookup lets the base start a refresh
        // if stale.
        instance.startUpdateIfStale(context);
        return instance;
    }

    /**
     * The annotation's name is the JSON key for the field, so it must match that key rather than
     * the Java field name.
     */
    @JsonField(name = "self_update_time")
    private long selfUpdateTime;
    @JsonField(name = "crowdsourcing_timeout")
    private long timeoutMillis;
    @JsonField(name = "crowdsourcing_interval")
    private long intervalMillis;

    private CrowdSourcingConfig(Context context)
    {
        super(context);
    }

    /**
     * How long crowd-sourcing stays active once started
     */
    public long getTimeoutMillis()
    {
        return timeoutMillis;
    }

    /**
     * The least time between two crowd-sourcing sessions
     */
    public long getIntervalMillis()
    {
        return intervalMillis;
    }

    @Override
    public StringTemplate getUpdateRequest()
    {
        return ApiEndpoints.getCrowdsourcingConfigRequest();
    }

    @Override
    protected void resetDefaults()
    {
        selfUpdateTime = defaultUpdateInterval;
        timeoutMillis = defaultTimeout;
        intervalMillis = defaultInterval;
    }

    @Override
    protected long getRefreshIntervalMillis()
    {
        // The refresh period is itself a setting: self_update_time, 24 h by default.
        return selfUpdateTime;
    }

    @Override
    protected String getStorageKey()
    {
        return "CrowdSourcingConfig";
    }
}
