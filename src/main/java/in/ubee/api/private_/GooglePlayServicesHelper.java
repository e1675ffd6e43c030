package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.exception.GooglePlayServicesException;

/**
 * Utility class to work with Google Play Services using Reflection.
 *
 * @see ReflectionUtils
 */
public final class GooglePlayServicesHelper {
    /**
     * Reached only through reflection, so there is no compile-time dependency on Play Services. A
     * missing class surfaces as GooglePlayServicesException.
     */
    private static String GMS_UTIL_CLASS_NAME = "com.google.android.gms.common.GooglePlayServicesUtil";
    private static String AD_ID_CLIENT_CLASS_NAME = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * Checks if Google Play Services are available on this build
     *
     * @param context the Android context
     * @return true if Google Play Services are activated.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) throws GooglePlayServicesException {
        try {
            Object result = new ReflectionUtils.MethodInvoker(null, "isGooglePlayServicesAvailable")
                    .withStaticClass(Class.forName(GMS_UTIL_CLASS_NAME))
                    .withArg(Context.class, context)
                    .invoke();
            // 0 means the services are available
            return result != null && (Integer) result == 0;

        } catch (Exception e) {
            // Keeps the cause's message when the failure wraps one, such as a reflective
            // invocation error. Otherwise the exception carries no message.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw new GooglePlayServicesException(cause.getMessage());
            } else {
                throw new GooglePlayServicesException();
            }
        }
    }

    /**
     * Returns the device advertising id using Google Play Services.
     *
     * @param context Android Context
     * @return the Advertising Id of this device or null if Google Play Services are not available.
     */
    public static String getAdvertisingId(Context context) throws GooglePlayServicesException {
        if (isGooglePlayServicesAvailable(context)) {
            // Any failure while reading the id gives null rather than an exception.
            return readId(getAdvertisingIdInfo(context), null);
        }

        return null;
    }

    public static boolean isLimitAdTrackingEnabled(Context context) throws GooglePlayServicesException {
        if (isGooglePlayServicesAvailable(context)) {
            // Defaults to false on failure, so isAdTrackingEnabled reports tracking as enabled.
            return readLimitAdTracking(getAdvertisingIdInfo(context), false);
        }

        return false;
    }

    /**
     * The Play Services call blocks and must run off the main thread. A failure here is only
     * logged and yields null.
     */
    private static Object getAdvertisingIdInfo(Context context) {
        Object result = null;
        try {
            result = new ReflectionUtils.MethodInvoker(null, "getAdvertisingIdInfo")
                    .withStaticClass(Class.forName(AD_ID_CLIENT_CLASS_NAME))
                    .withArg(Context.class, context)
                    .invoke();
        } catch (Exception ignored) {
            if (DebugFlags.isEnabled()) {
                Log.d("GooglePlayServicesHelper", "Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
            }
        }
        return result;
    }

    private static String readId(Object adIdInfo, String defaultValue) {
        String result;
        try {
            result = (String) new ReflectionUtils.MethodInvoker(adIdInfo, "getId").invoke();
        } catch (Exception ignored) {
            result = defaultValue;
        }
        return result;
    }

    private static boolean readLimitAdTracking(Object adIdInfo, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            Boolean limitCheck = (Boolean) new ReflectionUtils.MethodInvoker(
                    adIdInfo, "isLimitAdTrackingEnabled")
                    .invoke();
            // A null answer keeps the default.
            if (limitCheck != null) {
                result = limitCheck;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

}
