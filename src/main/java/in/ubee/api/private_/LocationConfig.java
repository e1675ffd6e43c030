/*
 * Holds location tuning values as a lazily created single instance. Construction through the base
 * class resets the defaults and then loads any saved copy, and every getPreferences call checks
 * staleness and may start a background refresh from the location config endpoint. JsonField fields
 * are filled from the JSON keys named in their annotations, and all intervals and timeouts are in
 * milliseconds.
 */
package in.ubee.api.private_;

import android.content.Context;

import in.ubee.models.util.JsonModel.JsonField;

import java.util.concurrent.TimeUnit;

public final class LocationConfig extends UpdatableConfig
{
    /**
     * 24 hours is 86,400,000 ms. With this interval, a config updated at time T becomes stale once
     * the clock passes T + 86,400,000.
     */
    private static final long defaultUpdateInterval =
            TimeUnit.HOURS.toMillis(24);
    private static final long defaultGpsScanTimeout =
            TimeUnit.SECONDS.toMillis(30);
    private static final long defaultGpsScanInterval = TimeUnit.MINUTES.toMillis(30);
    private static final long defaultCoarseScanInterval =
            TimeUnit.MINUTES.toMillis(5);
    private static final long defaultFineScanInterval =
            TimeUnit.SECONDS.toMillis(10);
    private static final long defaultWifiScanTimeout = TimeUnit.SECONDS.toMillis(15);
    private static final long defaultWifiScanInterval =
            TimeUnit.MINUTES.toMillis(30);

    private static LocationConfig instance;
    /**
     * The returned object may still hold defaults or the last saved values while a refresh runs.
     * The refresh parses into this same instance, since it is passed to the scheduler as the
     * update target.
     */
    public static LocationConfig getPreferences(Context context)
    {
        if (instance == null)
        {
            instance = new LocationConfig(context);
        }

        instance.startUpdateIfStale(context);
        return instance;
    }

    @JsonField(name = "fine_location_scan_interval")
    private long fineLocationScanInterval;
    @JsonField(name = "coarse_location_scan_interval")
    private long coarseLocationScanInterval;
    @JsonField(name = "gps_scan_timeout")
    private long gpsScanTimeout;
    @JsonField(name = "gps_scan_interval")
    private long gpsScanInterval;
    @JsonField(name = "wifi_scan_interval")
    private long wifiScanInterval;
    @JsonField(name = "wifi_scan_timeout")
    private long wifiScanTimeout;
    @JsonField(name = "network_provider_enabled")
    private boolean networkProviderEnabled;
    @JsonField(name = "gps_provider_enabled")
    private boolean gpsProviderEnabled;
    @JsonField(name = "self_update_time")
    private long selfUpdateTime;

    private LocationConfig(Context context)
    {
        super(context);
    }

    /**
     * The server controls how often this config refreshes itself, through its self_update_time
     * key.
     */
    @Override
    protected long getRefreshIntervalMillis()
    {
        return selfUpdateTime;
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public long getGpsScanInterval()
    {
        return gpsScanInterval;
    }

    public long getCoarseLocationScanInterval()
    {
        return coarseLocationScanInterval;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    public long getFineLocationScanInterval()
    {
        return fineLocationScanInterval;
    }

    @Override
    public StringTemplate getUpdateRequest()
    {
        return ApiEndpoints.getLocationConfigRequest();
    }

    /**
     * Runs before loading and before each parse. The defaults are 30,000 ms GPS timeout, 1,800,000
     * ms GPS and Wi-Fi intervals, 300,000 ms coarse, 10,000 ms fine and 15,000 ms Wi-Fi timeout,
     * with only the network provider on.
     */
    @Override
    protected void resetDefaults()
    {
        selfUpdateTime = defaultUpdateInterval;
        wifiScanTimeout = defaultWifiScanTimeout;
        gpsScanTimeout = defaultGpsScanTimeout;
        gpsScanInterval = defaultGpsScanInterval;
        coarseLocationScanInterval = defaultCoarseScanInterval;
        fineLocationScanInterval = defaultFineScanInterval;
        networkProviderEnabled = true;
        gpsProviderEnabled = false;
        wifiScanInterval = defaultWifiScanInterval;
    }

    /**
     * Also the scheduler's thread key, so this refresh runs independently of other configs'
     * refresh threads.
     */
    @Override
    protected String getStorageKey()
    {
        return "LocationConfig";
    }
}
