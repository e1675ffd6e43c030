package in.ubee.api.private_;

import android.content.Context;

import in.ubee.models.util.JsonModel.JsonField;
import in.ubee.models.util.PersistentJsonModel;

public abstract class UpdatableConfig extends PersistentJsonModel
{
    @JsonField(name = "last_updating_timestamp@HYIDFaDFS")
    private long lastUpdatedTimestamp;

    public UpdatableConfig(Context context)
    {
        resetDefaults();
        load(context);
    }

    /**
     * resets default config parameters
     */
    protected abstract void resetDefaults();

    /**
     * returns request query for config update
     * @return request query
     */
    public abstract StringTemplate getUpdateRequest();

    /**
     * returns delay before updating configuration
     * @return delay
     */
    protected abstract long getRefreshIntervalMillis();

    /**
     * If timestamp of last config update is "stale" then it will initiate new update
     */
    protected void startUpdateIfStale(Context context)
    {
        if (isStale())
        {
            ConfigUpdateScheduler.startUpdate(context, getStorageKey(), this);
        }
    }

    private boolean isStale()
    {
        long timestampTarget = lastUpdatedTimestamp + getRefreshIntervalMillis();
        return System.currentTimeMillis() > timestampTarget;
    }

    public void markUpdated(Context context)
    {
        lastUpdatedTimestamp = System.currentTimeMillis();
        save(context);
    }
}
