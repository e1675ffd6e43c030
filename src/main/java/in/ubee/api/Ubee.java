/*
 * Static entry points that hand each call to the UbeeClient singleton and route failures through
 * ExceptionMapping. init runs the one-time setup and records that it succeeded. Every other method
 * first obtains the client through getClient. The notification, location and init methods catch
 * any Throwable. The maps and category methods catch only UbeeException and pass true to
 * parseException. When parseException returns instead of throwing, a method falls back to null,
 * false or nothing, depending on its return type.
 */
package in.ubee.api;

import android.content.Context;

import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.private_.DebugFlags;
import in.ubee.models.Category;
import in.ubee.resources.exception.UbeeException;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Facade for public API methods.
 */
@SuppressWarnings("UnusedDeclaration")
public final class Ubee
{

    /**
     * Set by init only. It is assigned after UbeeClient.initialize returns, so it stays null when
     * that call throws, and a later init call runs the setup again.
     */
    private static Ubee instance;

    private Ubee()
    {
    }

    /**
     * Runs the setup only while instance is null, so after a successful call the options argument
     * is ignored and the existing instance is returned. UbeeClient.initialize also ignores the
     * options when a client already exists, for example one built earlier by getInstance from
     * stored options. If any step throws, the Throwable goes to parseException and, if that call
     * returns, null is returned.
     */
    public static Ubee init(Context context, UbeeOptions options)
    {
        if (instance == null) {
            try {
                // Runs before the client is built, so the DebugFlags.isEnabled checks in the
                // UbeeClient constructor see initialized flags.
                DebugFlags.init();
                UbeeClient.initialize(context, options);
                instance = new Ubee();
            } catch (Throwable e) {
                ExceptionMapping.parseException(e);
            }
        }

        return instance;
    }

    //*****************************************
    // Ads Api Methods
    //*****************************************

    public static void setNotificationAdEnabled(Context context, boolean enabled)
    {
        try {
            getClient(context).setNotificationAdEnabled(context, enabled);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    public static void setNotificationAdRequest(Context context, NotificationAdRequest request)
    {
        try {
            getClient(context).setNotificationAdRequest(context, request);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    public static boolean isNotificationAdEnabled(Context context)
    {
        try {
            return getClient(context).isNotificationAdEnabled(context);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
        // Reached only when parseException returns without throwing, so the failure is reported to
        // the caller as notifications being disabled.
        return false;
    }

    public static List<Category> requestAdvertisementsCategories(Context context, Locale locale) throws UbeeAPIException
    {
        List<Category> categories = null;
        try {
            categories = getClient(context).requestAdvertisementsCategories(context, locale);
        } catch (UbeeException e) {
            // If parseException returns here instead of throwing, categories is still null and
            // null is returned.
            ExceptionMapping.parseException(e, true);
        }
        return categories;
    }

    //*****************************************
    // Maps Api Methods
    //*****************************************

    public static JSONObject requestRetails(Context context) throws UbeeAPIException
    {
        JSONObject json = null;
        try {
            json = getClient(context).requestRetails();
        } catch (UbeeException e) {
            // The mapped exception is thrown here, so a UbeeException always leaves this method as
            // an exception. The other maps methods call parseException without throw and return
            // null if that call returns.
            throw ExceptionMapping.parseException(e, true);
        }
        return json;
    }

    public static InputStream requestRetailImage(Context context, String retailId, long version) throws UbeeAPIException
    {
        // Defaults storeCopy to true; the same default applies to the thumbnail and map image
        // overloads.
        return requestRetailImage(context, retailId, version, true);
    }

    public static InputStream requestRetailImage(Context context, String retailId, long version, boolean storeCopy) throws UbeeAPIException
    {
        InputStream retailImageContent = null;
        try {
            retailImageContent = getClient(context).requestRetailImage(retailId, version, storeCopy);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        }

        return retailImageContent;
    }

    public static InputStream requestRetailImageThumbNail(Context context, String retailId, long version) throws UbeeAPIException
    {
        return requestRetailImageThumbNail(context, retailId, version, true);
    }

    public static InputStream requestRetailImageThumbNail(Context context, String retailId, long version, boolean storeCopy) throws UbeeAPIException
    {
        InputStream retailImageContent = null;
        try {
            retailImageContent = getClient(context).requestRetailImageThumbNail(retailId, version, storeCopy);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        }

        return retailImageContent;
    }

    public static JSONObject requestMaps(Context context, String retailId) throws UbeeAPIException
    {
        JSONObject json = null;
        try {
            json = getClient(context).requestMaps(retailId);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        }
        return json;
    }

    public static InputStream requestMapImage(Context context, String retailId, String mapId, long version) throws UbeeAPIException
    {
        return requestMapImage(context, retailId, mapId, version, true);
    }

    public static InputStream requestMapImage(Context context, String retailId, String mapId, long version, boolean storeCopy) throws UbeeAPIException
    {
        InputStream result = null;
        try {
            result = getClient(context).requestMapImage(retailId, mapId, version, storeCopy);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        }
        return result;
    }

    public static JSONObject requestAreas(Context context, String retailId, Locale locale) throws UbeeAPIException
    {
        JSONObject json = null;
        try {
            json = getClient(context).requestAreas(retailId, locale);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        }
        return json;
    }

    //*****************************************
    // Location Api Methods
    //*****************************************

    public static void requestLocationOnMaps(Context context, OnLocationListener listener) throws UbeeAPIException
    {
        try {
            getClient(context).requestLocationOnMaps(context, listener);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Only UbeeAPIException is caught, and it is printed only when debug flags are on. Any other
     * exception from the client propagates to the caller.
     */
    public static void registerLocationCallback(Context context, OnLocationListener listener)
    {
        try {
            getClient(context).registerLocationCallback(context, listener);
        } catch (UbeeAPIException e) {
            if (DebugFlags.isEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public static void unregisterLocationCallback(Context context, OnLocationListener listener)
    {
        try {
            getClient(context).unregisterLocationCallback(context, listener);
        } catch (UbeeAPIException e) {
            if (DebugFlags.isEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public static void requestLocation(Context context, OnLocationListener listener)
    {
        try {
            getClient(context).requestLocation(context, listener);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    private static UbeeClient getClient(Context context) throws UbeeAPIException
    {
        // getInstance creates the client from the options stored in UbeeOptions when none exists
        // yet, so a call made before init can still build a client.
        UbeeClient client = UbeeClient.getInstance(context);
        if (client == null) {
            throw new UbeeAPIException("The API was not initialized. You must call the init method first");
        }
        return client;
    }

}
