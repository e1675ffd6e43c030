/*
 * Stores the maps and ads key/secret pairs, the cache size and a development flag in a private
 * SharedPreferences file named after this class, behind a lazily created singleton. Getters read
 * the preferences on each call, so values saved by the setters show up on the next read. Setters
 * commit with apply, which writes to disk in the background. The log switch is not stored and goes
 * straight to DebugFlags.
 */
package in.ubee.api;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.private_.DebugFlags;

public final class UbeeOptions
{
    private static final String PREFS_NAME = UbeeOptions.class.getName();

    private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET";
    private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY";
    private static final String PREFS_ADS_SECRET = "in.ubee.api.UbeeOptios#ADS_SECRET";
    private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE";
    private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT";

    private SharedPreferences mPrefs;
    private static UbeeOptions mInstance;

    public static UbeeOptions getInstance(Context context)
    {
        // The first caller's context opens the preferences; contexts passed on later calls are
        // ignored.
        if (mInstance == null) {
            mInstance = new UbeeOptions(context);
        }
        return mInstance;
    }

    private UbeeOptions(Context context)
    {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getMapsKey()
    {
        return mPrefs.getString(PREFS_MAPS_KEY, null);
    }

    public String getMapsSecret()
    {
        return mPrefs.getString(PREFS_MAPS_SECRET, null);
    }

    /**
     * The key and the secret are written in one edit, so they are applied together.
     */
    public void setMapsKey(String key, String secret)
    {
        mPrefs.edit()
                .putString(PREFS_MAPS_KEY, key)
                .putString(PREFS_MAPS_SECRET, secret)
                .apply();
    }

    public String getAdsKey()
    {
        return mPrefs.getString(PREFS_ADS_KEY, null);
    }

    public String getAdsSecret()
    {
        return mPrefs.getString(PREFS_ADS_SECRET, null);
    }

    public void setAdsKey(String key, String secret)
    {
        mPrefs.edit()
                .putString(PREFS_ADS_KEY, key)
                .putString(PREFS_ADS_SECRET, secret)
                .apply();
    }

    public void setCacheSize(long size)
    {
        mPrefs.edit().putLong(PREFS_CACHE_SIZE, size).apply();
    }

    public long getCacheSize()
    {
        // Falls back to CACHE_SIZE_DEFAULT when no size was ever stored.
        return mPrefs.getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    /**
     * Not persisted: the flag lives in DebugFlags and is not saved in the preferences.
     */
    public void setLogEnabled(boolean enabled)
    {
        DebugFlags.setEnabled(enabled);
    }

    public void setDevelopmentEnvironment(boolean enabled)
    {
        mPrefs.edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, enabled).apply();
    }

    public boolean isDevelopmentEnvironment()
    {
        // Returns false until setDevelopmentEnvironment stores a value.
        return mPrefs.getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the size UbeeClient trims DiskCache to when no other size
     * is stored.
     */
    public static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;
}
