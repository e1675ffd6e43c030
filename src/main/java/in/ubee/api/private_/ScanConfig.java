/*
 * Holds scan timing values as a lazily created single instance that refreshes itself in the
 * background once stale. It reads the same location config endpoint as LocationConfig but under
 * its own key "ScanConfig", so the two refresh on separate threads.
 */
package in.ubee.api.private_;

import android.content.Context;

import in.ubee.models.util.JsonModel.JsonField;

import java.util.concurrent.TimeUnit;

public final class ScanConfig extends UpdatableConfig
{
    private static final long defaultUpdateInterval =
            TimeUnit.HOURS.toMillis(24);
    private static final long defaultFineLocationInterval =
            TimeUnit.SECONDS.toMillis(10);
    private static final long defaultCoarseLocationInterval =
            TimeUnit.MINUTES.toMillis(3);
    private static final long defaultFailureInterval =
            TimeUnit.HOURS.toMillis(1);

    private static ScanConfig instance;
    /**
     * Each call checks staleness, so calling this method is what triggers refreshes; the scheduler
     * ignores repeats while one is running.
     */
    public static ScanConfig getPreferences(Context context)
    {
        if (instance == null)
        {
            instance = new ScanConfig(context);
        }

        instance.startUpdateIfStale(context);
        return instance;
    }

    @JsonField(name = "self_update_time")
    private long selfUpdateTime;
    @JsonField(name = "fine_location_interval")
    private long fineLocationInterval;
    @JsonField(name = "coarse_location_request_interval")
    private long coarseLocationRequestInterval;
    /**
     * An int count, unlike the other JsonField values here, which are millisecond longs.
     */
    @JsonField(name = "threshold_for_location_failures")
    private int failureThreshold;
    @JsonField(name = "location_interval_after_failures")
    private long locationIntervalAfterFailures;

    private ScanConfig(Context context)
    {
        super(context);
    }

    public int getFailureThreshold()
    {
        return failureThreshold;
    }

    public long getLocationIntervalAfterFailures()
    {
        return locationIntervalAfterFailures;
    }

    public long getFineLocationInterval()
    {
        return fineLocationInterval;
    }

    public long getCoarseLocationRequestInterval()
    {
        return coarseLocationRequestInterval;
    }

    @Override
    protected long getRefreshIntervalMillis()
    {
        return selfUpdateTime;
    }

    @Override
    public StringTemplate getUpdateRequest()
    {
        return ApiEndpoints.getLocationConfigRequest();
    }

    @Override
    protected void resetDefaults()
    {
        selfUpdateTime = defaultUpdateInterval;
        fineLocationInterval = defaultFineLocationInterval;
        coarseLocationRequestInterval = defaultCoarseLocationInterval;
        // Defaults are 10,000 ms fine, 180,000 ms coarse, a threshold of 7 and 3,600,000 ms after
        // failures, with a refresh every 86,400,000 ms.
        failureThreshold = 7;
        locationIntervalAfterFailures = defaultFailureInterval;
    }

    @Override
    protected String getStorageKey()
    {
        return "ScanConfig";
    }
}
