/*
 * Stores the notification ad settings and the time of the last received ad in one private
 * SharedPreferences file, with a static getter and setter for each value. Writes use apply, so
 * they are saved to disk in the background while later reads in the same process already see the
 * new value.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationPreferences {

    /**
     * The file name and the keys are persisted, so renaming any of them leaves the values already
     * stored unreadable.
     */
    private final static String PREFIX_ADNOTIFICATION = "in.ubee.api.notification";
    private final static String PREFERENCES_NAME = PREFIX_ADNOTIFICATION + '.'
            + "NotificationConfig";

    private final static String KEY_TIME_NOTIFICATION = PREFIX_ADNOTIFICATION + '.'
            + "last_received_timestamp";
    private final static String KEY_TIME_REQUEST_INTERVAL = PREFIX_ADNOTIFICATION + '.'
            + "request_interval";

    /**
     * Stored without the prefix that the other keys carry.
     */
    private final static String KEY_STATUS_ENABLED = "notification_enabled";
    private final static String KEY_NOTIFICATION_SOUND_ENABLED = PREFIX_ADNOTIFICATION + '.'
            + "sound_enabled";
    private final static String KEY_NOTIFICATION_VIBRATION_ENABLED = PREFIX_ADNOTIFICATION + '.'
            + "vibration_enabled";
    private final static String KEY_NOTIFICATION_DEVELOPMENT_ENABLED = PREFIX_ADNOTIFICATION + '.'
            + "developemt_enabled";
    private final static String KEY_NOTIFICATION_RESOURCE_ID = PREFIX_ADNOTIFICATION + '.'
            + "resource_id";

    public static long getLastReceived(Context context) {
        // 0 means no ad has been received, which makes the time since the last ad equal to the
        // current epoch time.
        return getPreferences(context).getLong(KEY_TIME_NOTIFICATION, 0);
    }

    public static void setLastReceived(Context context, long lastReceivedTimestamp) {
        getPreferences(context).edit().putLong(KEY_TIME_NOTIFICATION, lastReceivedTimestamp).apply();
    }

    public static long getRequestInterval(Context context) {
        // Falls back to one day, 86,400,000 ms, until applyConfig stores a value.
        return getPreferences(context).getLong(KEY_TIME_REQUEST_INTERVAL,
                NotificationAdRequest.DEFAULT_NOTIFICATION_INTERVAL);
    }

    public static void setRequestInterval(Context context, long requestInterval) {
        getPreferences(context).edit()
                .putLong(KEY_TIME_REQUEST_INTERVAL, requestInterval).apply();
    }

    public static int getResourceId(Context context) {
        // Falls back to the platform's default app icon when no resource id has been stored.
        return getPreferences(context).getInt(KEY_NOTIFICATION_RESOURCE_ID,
                NotificationAdRequest.DEFAULT_NOTIFICATION_ICON);
    }

    public static void setResourceId(Context context, int resourceId) {
        getPreferences(context).edit().putInt(KEY_NOTIFICATION_RESOURCE_ID, resourceId).apply();
    }

    public static void setEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_STATUS_ENABLED, enabled).apply();
    }

    public static boolean isEnabled(Context context) {
        // Notification ads stay off until setEnabled(true) has been stored.
        return getPreferences(context).getBoolean(KEY_STATUS_ENABLED, false);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFICATION_SOUND_ENABLED, enabled).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        // Reads false until applyConfig writes a value, although NotificationAdRequest defaults to
        // true.
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_SOUND_ENABLED, false);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFICATION_VIBRATION_ENABLED, enabled)
                .apply();
    }

    public static boolean isVibrationEnabled(Context context) {
        // Like sound, this reads false until applyConfig has written a value.
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_VIBRATION_ENABLED, false);
    }

    public static void setDevelopmentEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFICATION_DEVELOPMENT_ENABLED, enabled)
                .apply();
    }

    public static boolean isDevelopmentEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_DEVELOPMENT_ENABLED, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}
