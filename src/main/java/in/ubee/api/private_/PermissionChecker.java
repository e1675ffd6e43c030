/*
 * Static checks that the host app's setup lets the SDK run: the Android API level, registered
 * credentials for each service, a still-valid auth token, and manifest entries such as the
 * location service, ad activity, ad receiver and permissions. Checks that gate a call throw
 * exceptions, while the manifest and library checks only log through Log or ErrorReporter and
 * return a boolean or nothing. Two static flags carry results between calls:
 * checkAdActivityDeclared sets the one read by hasAdActivity, and markConfigWarned sets the one
 * read by isConfigWarned. Each check*Registered method tests the SDK version before looking at
 * credentials.
 */
package in.ubee.api.private_;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.location.LocationService;
import in.ubee.api.models.ServiceSettings;
import in.ubee.communication.exception.UnauthorizedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PermissionChecker extends Preconditions {
    /**
     * All four are required: checkRequiredPermissions fails if any one of them is missing.
     */
    private static final String[] NETWORK_PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",
    };

    /**
     * Either one is enough; checkLocationPermissions fails only when both are missing, and its
     * error message reads indexes 0 and 1.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Single process-wide flag set by markConfigWarned; no code in this class sets it back to
     * false.
     */
    private static boolean warned = false;
    /**
     * Set by checkAdActivityDeclared when the activity is not found; nothing in this class clears
     * it, so hasAdActivity stays false afterwards.
     */
    private static boolean adActivityMissing = false;

    public static boolean isConfigWarned(String appKey) {
        return warned;
    }

    public static void markConfigWarned(String appKey) {
        warned = true;
    }

    /**
     * Checks the ads key set in UbeeOptions. The code gives no rule for a valid key, so no key
     * passes: the caller then checks that AdActivity is declared.
     */
    public static boolean checkAdsKey(String adsKey) {
        return false;
    }

    /**
     * True until checkAdActivityDeclared finds the activity missing, including when that check
     * never ran.
     */
    public static boolean hasAdActivity() {
        return !adActivityMissing;
    }

    public static void checkTokenValid(ServiceSettings settings) throws UnauthorizedException {
        // Rejects a token only when one is present and the current time has reached configVersion
        // plus refreshInterval, both read as milliseconds; e.g. configVersion 1000 and
        // refreshInterval 500 throw from time 1500 on, while a null token never throws.
        if (settings.getAuthToken() != null &&
                System.currentTimeMillis() >= settings.getConfigVersion() +
                        settings.getRefreshInterval()) {
            throw new UnauthorizedException("Invalid token value");
        }
    }

    public static void checkRegistered(Context context)
            throws InvalidAndroidSDKVersion, UnauthorizedAccessException {
        checkSdkVersion();
        UbeeClient client = UbeeClient.getInstance(context);
        // Either ads or maps credentials are enough here; a null client fails without reaching the
        // credential checks.
        boolean isValid = client != null
                && (hasCredentials(client.getAdsCredentials())
                || hasCredentials(client.getMapsCredentials()));
        if (!isValid) {
            throw new UnauthorizedAccessException("You must register your application before using this service");
        }
    }

    public static void checkAdsRegistered(Context context)
            throws InvalidAndroidSDKVersion, UnauthorizedAccessException {
        checkSdkVersion();
        UbeeClient client = UbeeClient.getInstance(context);
        // Only the ads credentials count; having maps credentials alone still throws.
        if (client == null || !hasCredentials(client.getAdsCredentials())) {
            throw new UnauthorizedAccessException("You must register your application for ads before using this service");
        }
    }

    public static boolean hasCredentials(ServiceSettings settings) {
        // Both app id and app secret must fail isNullOrEmpty; a null settings object throws
        // NullPointerException rather than returning false.
        return !isNullOrEmpty(settings.getAppId()) && !isNullOrEmpty(settings.getAppSecret());
    }

    public static void checkLocationRegistered(ServiceSettings settings)
            throws UnauthorizedAccessException, InvalidAndroidSDKVersion {
        // The version check runs first, so an old device reports InvalidAndroidSDKVersion even
        // when credentials are missing.
        checkSdkVersion();
        if (!hasCredentials(settings)) {
            throw new UnauthorizedAccessException("You must register your application for location before using this service");
        }
    }

    public static void checkMapsRegistered(Context context)
            throws InvalidAndroidSDKVersion, UnauthorizedAccessException {
        checkSdkVersion();
        UbeeClient client = UbeeClient.getInstance(context);
        if (client == null || !hasCredentials(client.getMapsCredentials())) {
            throw new UnauthorizedAccessException("You must register your application for maps before using this service");
        }
    }

    public static void checkSdkVersion() throws InvalidAndroidSDKVersion {
        // ICE_CREAM_SANDWICH is API level 14, so level 13 or lower throws; the message formats
        // both numbers under Locale.US.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String messageFormat = "This device SDK version is below the minimum required version. Minimum: %s, Current %s";
            String message = String.format(Locale.US, messageFormat, Build.VERSION_CODES.ICE_CREAM_SANDWICH, Build.VERSION.SDK_INT);
            throw new InvalidAndroidSDKVersion(message);
        }
    }

    public static void checkLocationServiceDeclared(Context context)
            throws UbeeAPIException {
        Intent intent = new Intent(context, LocationService.class);
        // An explicit intent naming LocationService resolves only if the manifest declares that
        // service; an empty result list means it is missing.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (services.size() <= 0) {
            throw new UbeeAPIException("Location Service not found. Did you declared the Location " +
                    "Service in your AndroidManifest file?");
        }
    }

    public static void checkLocationPermissions(Context context) throws UbeeAPIException {
        List<String> missingPermissions = new ArrayList<String>(LOCATION_PERMISSIONS.length);
        for (String permission : LOCATION_PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // With two permissions, only a missing count of 2 fails; e.g. fine granted and coarse
        // denied gives 1 missing, so the check passes.
        boolean anyLocationPermissionFound = missingPermissions.size() != LOCATION_PERMISSIONS.length;
        if (!anyLocationPermissionFound) {
            throw new UbeeAPIException(String.format("Required location permissions missing. " +
                    "You must add %s or %s in your AndroidManifest File",
                    LOCATION_PERMISSIONS[0],
                    LOCATION_PERMISSIONS[1]));
        }
    }

    public static void checkRequiredPermissions(Context context) throws UbeeAPIException {
        // Location is checked first, so its exception is thrown before any network permission is
        // examined.
        checkLocationPermissions(context);
        List<String> missingPermissions = new ArrayList<String>(NETWORK_PERMISSIONS.length);
        for (String permission : NETWORK_PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // Each missing name is logged only when debug output is enabled, while the exception below
        // is thrown either way and only points to this log tag.
        for (String permission : missingPermissions) {
            if (DebugFlags.isEnabled()) Log.e("NorneRa", "Missing permission: " + permission);
        }
        if (!missingPermissions.isEmpty()) {
            throw new UbeeAPIException("Required permissions missing. Verify your log " +
                    "for the missing permissions with the tag NorneRa");
        }
    }

    public static void checkAdActivityDeclared(Context context) {
        boolean isAdActivityDeclared = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // Null activities or an unknown package return without setting adActivityMissing, so
            // those cases count as declared for hasAdActivity.
            if (packageInfo.activities == null)
                return;
            for (ActivityInfo activity : packageInfo.activities) {
                if (AdActivity.class.getName().equals(activity.name)) {
                    isAdActivityDeclared = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Same outcome as null activities: the flag is left unchanged.
            return;
        }
        if (!isAdActivityDeclared) {
            adActivityMissing = true;
            if (DebugFlags.isEnabled()) {
                String message = "Missing required Activity: " + AdActivity.class.getName() +
                        ". Did you declared the AdActivity in your AndroidManifest file?";
                Log.e("NorneRa", message);
            }
        }
    }

    /**
     * Check if AdReceiver is correctly declared retuning true or false depending on the case.
     *
     * @return true when the AdReceiver is correctly declared.
     */
    public static boolean checkAdReceiverDeclared(Context c) {
        boolean error = false;
        PackageManager pm = c.getPackageManager();

        Intent intent = new Intent(c, AdReceiver.class);
        // Lists receivers that resolve the explicit intent naming AdReceiver; the outcome depends
        // on how many come back.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);

        final int size = receivers.size();
        if (size == 0) {
            ErrorReporter.logError("NorneRa", "in.ubee.api.ads.AdReceiver receiver not found. Did you declared the AdReceiver in your AndroidManifest file?");
            error = true;
        } else if (size == 1) {
            String name = receivers.get(0).activityInfo.name;
            try {
                // Exactly one receiver must match, and its declared class must load and equal
                // AdReceiver itself; a subclass fails the equals test.
                Class clazz = Class.forName(name);
                if (!AdReceiver.class.equals(clazz)) {
                    ErrorReporter.logError("NorneRa", name + " must be of type in.ubee.api.ads.AdReceiver. Fix it and good luck!");
                    error = true;
                }
            } catch (ClassNotFoundException e) {
                ErrorReporter.logError("NorneRa", name + " not found. Check the name of the AdReceiver declared in your AndroidManifest file.");
                error = true;
            }
        } else {
            // Two or more matching receivers also fail, with their own log message.
            ErrorReporter.logError("NorneRa", "There is more than one AdReceiver declared in your AndroidManifest file for the same intent filter.");
            error = true;
        }

        return !error;
    }

    public static boolean checkVibrationPermission(Context c) {
        boolean ok = true;
        // Only warns and returns false; the caller decides what to do about vibration.
        if (c.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            ErrorReporter.logWarning("NorneRa", "NotificationAdRequest has vibration enabled but the permission is missing. Vibration will be disabled");
            ok = false;
        }
        return ok;
    }

    public static void checkManifest(Context context) {
        // The service check runs before the permission checks, so when it throws the permissions
        // are not examined; every failure is swallowed and at most logged in debug mode.
        try {
            checkLocationServiceDeclared(context);
            checkRequiredPermissions(context);
        } catch (UbeeAPIException e) {
            if (DebugFlags.isEnabled()) {
                Log.e("NorneRa", e.getMessage());
            }
        }
    }

    public static void checkLibraryDependencies() {
        List<String> missing = new ArrayList<String>();
        try {
            // Each dependency is probed by loading one of its class names; a
            // ClassNotFoundException marks it missing.
            Class.forName("android.support.v4.util.LruCache");
        } catch (ClassNotFoundException e) {
            missing.add("Android Support v4");
        }

        try {
            Class.forName("com.google.protobuf.GeneratedMessage");
        } catch (ClassNotFoundException e) {
            missing.add("Protocol Buffer");
        }

        // Logs a summary and then one line per missing library; nothing is thrown, so the caller
        // carries on.
        if (missing.size() > 0) {
            String message = "Configuration error detected (Missing Library Dependencies). Check your log for the errors";
            ErrorReporter.logError("NorneRa", message);
            for (String s : missing) {
                ErrorReporter.logError("NorneRa", "Missing library: " + s);
            }
        }
    }

    /**
     * Check if a specific permission was granted.
     *
     * @param permission the permission to be checked
     * @return true if the wanted permission has been granted
     */
    public static boolean hasPermission(Context context, String permission) {
        // Same grant test the permission loops above use, for callers that need a single
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param type a sensor type
     * @return true if the device has the requested sensor type, false otherwise.
     */
    public static boolean hasSensor(Context context, int type) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A device without a default sensor of this type gets null here, giving false.
        return sensorManager.getDefaultSensor(type) != null;
    }
}
