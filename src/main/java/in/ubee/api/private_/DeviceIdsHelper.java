package in.ubee.api.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import in.ubee.api.exception.GooglePlayServicesException;

import java.util.Random;

/**
 * This class holds the identifiers used to identify the device: the advertising id from
 * Google Play Services, the {@link android.provider.Settings.Secure#ANDROID_ID} and a
 * generated app id stored in the preferences.
 */
public final class DeviceIdsHelper {

    public static boolean isAdTrackingEnabled(Context context) throws GooglePlayServicesException {
        return !GooglePlayServicesHelper.isLimitAdTrackingEnabled(context);
    }

    /**
     * Returns the device advertising id using Google Play Services.
     *
     * @param context Android Context
     * @return the Advertising Id of this device, or null if it is not available.
     * @see #isAdTrackingEnabled(android.content.Context)
     */
    public static String getAdvertisingId(Context context) throws GooglePlayServicesException {
        return GooglePlayServicesHelper.getAdvertisingId(context);
    }

    /**
     * Get the device identifier used to identify the app build. This identifier is guaranteed
     * to be non-null.
     *
     * @param context the Android context.
     * @return This will be the Advertising ID when it is available. Otherwise, it will be a
     * generated app id that is stored for later use.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;

        // Play Services failures are ignored, and the stored app id is used instead.
        try {
            deviceId = getAdvertisingId(context);
        } catch (GooglePlayServicesException ignored) {
        }
        if (deviceId == null) {
            deviceId = getOrCreateAppId(context);
        }
        return deviceId;
    }


    public static String generateAppId() {
        Random rand = new Random();
        StringBuilder sb = new StringBuilder("AppId-");

        for (int i = 0; i < 16; i++) {
            // Adds 0..25 to 'a', giving one lowercase letter per step. The result is "AppId-" plus
            // 16 letters, 22 characters in all.
            int n = rand.nextInt(26) + 'a';
            sb.append((char) n);
        }
        return sb.toString();
    }

    /**
     * Obtain the ID used by Android in order to identify a device. The returned
     * <code>String</code> will be null if could not be read.
     */
    public static String getAndroidId(Context context) {
        String result = null;
        // Any failure yields null instead of an exception.
        try {
            result = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            if (DebugFlags.isVerbose()) {
                Log.w("DeviceIdsHelper", ex);
            }
        }
        return result;
    }

    public static String getOrCreateAppId(Context context) {
        SharedPreferences p = getPrefs(context);
        // The first call generates and stores an id; later calls return the same value.
        String appId = p.getString("app_id", null);
        if (appId == null) {
            appId = generateAppId();
            saveAppId(context, appId);
        }
        return appId;
    }

    public static void saveAppId(Context context, String appId) {
        getPrefs(context)
                .edit()
                .putString("app_id", appId)
                .apply();

    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                "in.ubee.api.DeviceIdsHelper", Context.MODE_PRIVATE);
    }
}
