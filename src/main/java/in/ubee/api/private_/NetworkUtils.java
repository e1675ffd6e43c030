package in.ubee.api.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utilities for interacting with Android's network connectivity state
 */
public final class NetworkUtils {

    /**
     * Fallback used whenever a caller passes a null Context.
     */
    private static Context appContext;

    /**
     * Sets the Application-level Context for obtaining a ConnectivityManager instance
     *
     * @param context App Context
     */
    public static void setAppContext(Context context) {
        // Must be set before any check is made with a null Context, or the fallback is null too.
        appContext = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetInfo = getActiveNetworkInfo(context);
        // A network that is still connecting counts as available.
        return (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetInfo = getActiveNetworkInfo(context);
        return (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo
                .isConnectedOrConnecting());
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null argument falls back to the stored app Context. If that is also null, it reaches
        // Preconditions.checkNotNull.
        if (context == null) {
            context = appContext;
        }

        Preconditions.checkNotNull(context, "Context");

        ConnectivityManager connectivity;

        connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active, which both checks treat as not connected.
        return connectivity.getActiveNetworkInfo();
    }

}
