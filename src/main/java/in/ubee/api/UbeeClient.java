/*
 * Process-wide client for the maps and ads services, built on the HTTP client it inherits from
 * BaseApiClient. create keeps a single static instance and builds it from the given options, or
 * from the stored ones when none are given. The constructor validates the manifest and
 * dependencies, configures the maps and ads credential sets, trims the disk cache and starts the
 * location, notification, crowd sourcing and last-location components. Most request methods follow
 * one pattern: check the arguments and registration, check the session token, send the request,
 * and on UnauthorizedException refresh the token with authenticate and retry once. Location calls
 * are spread over two LocationNotifier objects and a GoalLocationTracker.
 */
package in.ubee.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.ubee.api.ads.AdRequestParams;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.ads.notification.NotificationCallbackManager;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.GoalLocationTracker;
import in.ubee.api.location.OnGoalReachedListener;
import in.ubee.api.location.LocationNotifier;
import in.ubee.api.location.LocationServiceMessenger;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.AdsSettings;
import in.ubee.api.models.Location;
import in.ubee.api.models.MapsSettings;
import in.ubee.api.models.ServiceSettings;
import in.ubee.api.private_.ApiEndpoints;
import in.ubee.api.private_.BaseApiClient;
import in.ubee.api.private_.CrowdSourcingListener;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.DiskCache;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.LastLocationStore;
import in.ubee.api.private_.LocationBroadcastReceiver;
import in.ubee.api.private_.LocaleJsonMapper;
import in.ubee.api.private_.PermissionChecker;
import in.ubee.api.private_.Preconditions;
import in.ubee.api.private_.StringTemplate;
import in.ubee.api.private_.UpdatableConfig;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Category;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.resources.exception.ApplicationException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UbeeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main entry point of the library.
 */
@SuppressWarnings("UnusedDeclaration")
public final class UbeeClient extends BaseApiClient
{

    //****************************************
    // CONSTANTS
    //****************************************

    private static final String TAG = "AdsLocationSdk";

    /**
     * Shared by every caller. It is replaced only when create runs with force set or while it is
     * still null.
     */
    private static UbeeClient instance;

    //****************************************
    // FIELDS
    //****************************************

    private UbeeOptions options;
    /**
     * Listener set used by requestLocationOnMaps, registerLocationCallback and
     * unregisterLocationCallback, so a listener registered once is reachable from maps location
     * requests.
     */
    private LocationNotifier locationCallbacks;
    private Context appContext;
    /**
     * Final, but not immutable: authenticate overwrites its token, refresh interval and config
     * version in place. getMapsCredentials hands out this same object.
     */
    private final ServiceSettings mapsSession;
    /**
     * Ads counterpart of mapsSession. Ad, feed, category and bitmap requests use its token, and
     * getUserAgent prefers its app id.
     */
    private final ServiceSettings adsSession;
    /**
     * Separate from locationCallbacks and used only by requestLocation.
     */
    private LocationNotifier locationRegistry;
    /**
     * Receives the location goals that reportLocation adds.
     */
    private GoalLocationTracker locationReporter;

    //****************************************
    // INITIALIZATION
    //****************************************

    /**
     * Method for obtaining the client instance, creating it with the stored options if needed.
     *
     * @return UbeeClient instance
     */
    public static UbeeClient getInstance(Context context)
    {
        // Builds a client from the options stored in UbeeOptions when none exists, so this getter
        // never returns null unless create throws.
        return create(context, null, false);
    }

    /**
     * Initialize client with the given options, or the stored ones when null.
     *
     * @param context Application or activity context
     */
    public static UbeeClient initialize(Context context, UbeeOptions options)
    {
        // Passes force=false, so the given options take effect only when no client exists yet.
        return create(context, options, false);
    }

    /**
     * Creates the client if needed.
     *
     * @param context Application or activity context
     * @param options Options containing keys, secrets and cache size; the stored options are used when null
     * @param force   If true: method will recreate the client even if it was previously created.
     *                If false: method will be ignored if client was previously created.
     */
    public static UbeeClient create(Context context, UbeeOptions options,
            boolean force)
    {
        // The context check and the SDK version check run on every call, even when an instance
        // already exists.
        Preconditions.checkNotNull(context, "Context");

        PermissionChecker.checkSdkVersion();

        // With force set, a new client is built and every constructor side effect (receivers,
        // services, cache trimming) runs again.
        if (force || instance == null) {
            if (options == null) {
                options = UbeeOptions.getInstance(context);
            }
            // The application context is stored so the long-lived singleton does not keep the
            // caller's Activity.
            instance = new UbeeClient(context.getApplicationContext(), options);
        }
        return instance;
    }

    public static boolean isInitialized()
    {
        // Counts as initialized only with a client, non-null options and no config warning from
        // PermissionChecker.
        return (instance != null
                && instance.getOptions() != null
                && !PermissionChecker.isConfigWarned(""));

    }

    public static boolean isReady()
    {
        // Adds the ad activity check on top of isInitialized. setNotificationAdEnabled relies on
        // this method.
        return (isInitialized()
                && PermissionChecker.hasAdActivity());
    }

    private UbeeClient(Context applicationContext, UbeeOptions options)
    {
        super(applicationContext);

        // Set application context
        this.appContext = applicationContext;
        // Log the api version in debug mode only.
        if (DebugFlags.isEnabled()) {
            android.util.Log.d(TAG, "Ubee api v1.4.1 is running");
        }

        // The manifest and library checks run before any field is set, so a failure here aborts
        // creation and create leaves instance unchanged.
        PermissionChecker.checkManifest(applicationContext);

        PermissionChecker.checkLibraryDependencies();

        // Check the ad activity only when the ads key does not pass the check.
        if (!PermissionChecker.checkAdsKey(options.getAdsKey())) {
            PermissionChecker.checkAdActivityDeclared(applicationContext);
        }

        // Initialize private fields
        this.options = options;
        this.locationCallbacks = new LocationNotifier(applicationContext);
        this.locationRegistry = new LocationNotifier(applicationContext);
        this.locationReporter = new GoalLocationTracker(applicationContext);

        // Initialize advertisements and maps service credentials
        this.mapsSession = new MapsSettings(applicationContext);
        // The key and secret come from UbeeOptions and are null when nothing was stored;
        // isConfigured below tells whether credentials took.
        this.mapsSession.configure(applicationContext, options.getMapsKey(), options.getMapsSecret());
        this.adsSession = new AdsSettings(applicationContext);
        this.adsSession.configure(applicationContext, options.getAdsKey(), options.getAdsSecret());
        // Setup cache size
        DiskCache.getInstance(applicationContext).trimToSize(options.getCacheSize());
        // Register location service receiver
        LocationBroadcastReceiver.getInstance(applicationContext).register();
        // Initialize Location reporter service when reporting credentials exists
        if (this.mapsSession.isConfigured()) {
            // The maps credentials take precedence: the ads session's token is sent only when maps
            // is not configured, and nothing is sent when neither is.
            LocationServiceMessenger.sendAuthToken(applicationContext.getApplicationContext(), this.mapsSession);
        } else if (adsSession.isConfigured()) {
            LocationServiceMessenger.sendAuthToken(applicationContext.getApplicationContext(), this.adsSession);
        }
        // Initialize Ad Notification Service
        NotificationCallbackManager.getInstance(applicationContext).onAppStart(applicationContext);
        // Initialize crowd sourcing service
        CrowdSourcingListener.getInstance(applicationContext).register();
        // Start last location service
        LastLocationStore.getInstance(applicationContext).start();
    }

    //****************************************
    // MAPS METHODS
    //****************************************

    /**
     * Requests the retails available to the maps credentials.
     *
     * @return retails response
     */
    public JSONObject requestRetails() throws NetworkException, UbeeException
    {
        PermissionChecker.checkMapsRegistered(appContext);
        JSONObject response;
        try {
            // When this check or the request throws UnauthorizedException, the catch below
            // refreshes the token and repeats the request.
            PermissionChecker.checkTokenValid(mapsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getRetailsRequest(mapsSession.getAuthToken()));
        } catch (UnauthorizedException e) {
            // Refreshes the token and retries exactly once. The retry sits outside the try, so a
            // second UnauthorizedException propagates to the caller.
            authenticate(mapsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getRetailsRequest(mapsSession.getAuthToken()));
        }

        return response;
    }

    /**
     * @param retailId the id of the retail that this image is for
     * @return image content
     */
    public InputStream requestRetailImage(String retailId, long version, boolean storeCopy) throws UbeeException
    {
        // The argument and registration checks run before any network work, so missing ids or
        // credentials fail without a request.
        PermissionChecker.requireNonNull(retailId, "Retail Id");
        PermissionChecker.checkMapsRegistered(appContext);

        HeaderGroup headers = new HeaderGroup();
        BasicHeader header = new BasicHeader("Accept", "*/*");
        headers.addHeader(header);
        InputStream response;

        try {
            PermissionChecker.checkTokenValid(mapsSession);
            response = getHttpClient().requestStream(
                    ApiEndpoints.getRetailImageRequest(retailId, version, mapsSession.getAuthToken()).getText(),
                    headers, storeCopy);
        } catch (UnauthorizedException e) {
            authenticate(mapsSession);
            response = getHttpClient().requestStream(
                    ApiEndpoints.getRetailImageRequest(retailId, version, mapsSession.getAuthToken()).getText(),
                    headers, storeCopy);
        }

        return response;
    }

    /**
     * This method will request a thumb NAIL for a retail
     *
     * @param retailId the id of the retail that this image is for
     * @return image content
     */
    public InputStream requestRetailImageThumbNail(String retailId, long version, boolean storeCopy) throws UbeeException
    {
        PermissionChecker.requireNonNull(retailId, "Retail Id");
        PermissionChecker.checkMapsRegistered(appContext);

        HeaderGroup headers = new HeaderGroup();
        BasicHeader header = new BasicHeader("Accept", "*/*");
        headers.addHeader(header);
        InputStream response;
        try {
            PermissionChecker.checkTokenValid(mapsSession);
            // Same request flow as requestRetailImage, but against the thumbnail endpoint.
            response = getHttpClient().requestStream(ApiEndpoints.getRetailThumbRequest(retailId, version, mapsSession.getAuthToken()).getText(),
                    headers, storeCopy);
        } catch (UnauthorizedException e) {
            authenticate(mapsSession);
            response = getHttpClient().requestStream(ApiEndpoints.getRetailThumbRequest(retailId, version, mapsSession.getAuthToken()).getText(),
                    headers, storeCopy);
        }

        return response;
    }

    public Bitmap requestBitmap(String bitmapUrl, String cacheKey)
            throws UbeeException
    {
        PermissionChecker.requireNonNull(bitmapUrl, "url");

        HeaderGroup headers = new HeaderGroup();
        BasicHeader header = new BasicHeader("Accept", "*/*");
        headers.addHeader(header);
        Bitmap result = null;
        InputStream response = null;
        try {
            // Uses the ads session. The URL is requested as given, so the retry after authenticate
            // sends the same bitmapUrl.
            PermissionChecker.checkTokenValid(adsSession);
            response = getHttpClient().requestImageStream(bitmapUrl, headers, cacheKey);
        } catch (UnauthorizedException e) {
            authenticate(adsSession);
            response = getHttpClient().requestImageStream(bitmapUrl, headers, cacheKey);
        } finally {
            // Decoding happens in finally, but only when a stream was obtained, which is then
            // closed. When the request threw, response is still null and the exception propagates.
            if (response != null) {
                // BitmapFactory.decodeStream returns null when the data cannot be decoded, so
                // callers can get null without an exception.
                result = BitmapFactory.decodeStream(response);
                try {
                    response.close();
                } catch (IOException e) {
                    if (DebugFlags.isEnabled()) e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Requests the maps available for a given retail.
     *
     * @param retailId the id of the retail that this map is for
     * @return maps response
     */
    public JSONObject requestMaps(String retailId) throws UbeeException
    {
        PermissionChecker.requireNonNull(retailId, "Retail Id");
        PermissionChecker.checkMapsRegistered(appContext);

        JSONObject response;
        try {
            PermissionChecker.checkTokenValid(mapsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getRetailMapsRequest(retailId, mapsSession.getAuthToken()));
        } catch (UnauthorizedException e) {
            authenticate(mapsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getRetailMapsRequest(retailId, mapsSession.getAuthToken()));
        }

        return response;
    }

    public InputStream requestMapImage(String retailId, String mapId, long version, boolean storeCopy) throws UbeeException
    {
        PermissionChecker.requireNonNull(retailId, "Retail Id");
        PermissionChecker.requireNonNull(mapId, "RetailMap Id");
        PermissionChecker.checkMapsRegistered(appContext);

        HeaderGroup headerGroup = new HeaderGroup();
        BasicHeader basicHeader = new BasicHeader("Accept", "*/*");
        headerGroup.addHeader(basicHeader);
        InputStream response;

        try {
            PermissionChecker.checkTokenValid(mapsSession);
            response = getHttpClient().requestStream(
                    ApiEndpoints.getRetailMapSvgRequest(retailId, mapId, version, mapsSession.getAuthToken()).getText(),
                    headerGroup, storeCopy);
        } catch (UnauthorizedException e) {
            authenticate(mapsSession);
            response = getHttpClient().requestStream(
                    ApiEndpoints.getRetailMapSvgRequest(retailId, mapId, version, mapsSession.getAuthToken()).getText(),
                    headerGroup, storeCopy);
        }

        return response;
    }

    /**
     * ADVERTISING METHODS
     */
    public JSONObject requestAdvertisement(AdRequestParams adRequestParams)
            throws UbeeException
    {
        // Only the type is required; the rest of adRequestParams goes into the JSON body as toJson
        // builds it.
        PermissionChecker.requireNonNull(adRequestParams.getType(), "advertisementType");
        PermissionChecker.checkAdsRegistered(appContext);

        JSONObject json = adRequestParams.toJson(appContext);
        // The outgoing body is logged only in verbose mode.
        if (DebugFlags.isVerbose()) {
            android.util.Log.i("UbeeInternal", "AdTargetRequest: " + json.toString());
        }

        JSONObject response;
        try {
            PermissionChecker.checkTokenValid(adsSession);
            // The body is sent as a JSON string to the ad endpoint for the current ads token.
            response = getHttpClient().requestJson(ApiEndpoints.getAdForRequest(adsSession.getAuthToken()), json.toString());
        } catch (UnauthorizedException e) {
            authenticate(adsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getAdForRequest(adsSession.getAuthToken()), json.toString());
        }

        return response;
    }

    public JSONObject requestAdvertisementFeed(AdRequestParams adRequestParams)
            throws UbeeException
    {
        PermissionChecker.requireNonNull(adRequestParams.getType(), "advertisementType");
        PermissionChecker.checkAdsRegistered(appContext);

        JSONObject json = adRequestParams.toJson(appContext);
        if (DebugFlags.isVerbose()) {
            android.util.Log.i("UbeeInternal", "AdTargetRequest: " + json.toString());
        }

        JSONObject response;
        try {
            PermissionChecker.checkTokenValid(adsSession);
            // Same flow as requestAdvertisement, with the identical body sent to the feed
            // endpoint.
            response = getHttpClient().requestJson(ApiEndpoints.getFeedRequest(adsSession.getAuthToken()), json.toString());
        } catch (UnauthorizedException e) {
            authenticate(adsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getFeedRequest(adsSession.getAuthToken()), json.toString());
        }

        return response;
    }

    public InputStream requestAdvertisementImage(AdModel advertisement,
            String imageUrl) throws UbeeException, NetworkException
    {
        PermissionChecker.requireNonNull(advertisement, "Advertisement");
        PermissionChecker.requireNonNull(imageUrl, "Advertisement Image Url");

        HeaderGroup headers = new HeaderGroup();
        BasicHeader header = new BasicHeader("Accept", "*/*");
        headers.addHeader(header);
        // No token check, registration check or retry happens here; the image URL is fetched as
        // given with storeCopy set to false.
        return getHttpClient().requestStream(imageUrl, headers, false);
    }

    public JSONObject registerAdvertisementView(AdModel advertisement)
            throws UbeeException
    {
        PermissionChecker.requireNonNull(advertisement, "Advertisement");
        PermissionChecker.requireNonNull(advertisement.getVideoUrl(), "Advertisement real validation url");
        PermissionChecker.checkAdsRegistered(appContext);

        // The view URL stored on the ad model is requested through StringTemplate without an auth
        // token or retry.
        return getHttpClient().requestJson(StringTemplate.get(advertisement.getVideoUrl()));
    }

    public JSONObject registerAdvertisementClick(AdModel advertisement)
            throws UbeeException
    {
        PermissionChecker.requireNonNull(advertisement, "Advertisement");
        PermissionChecker.requireNonNull(advertisement.getCaptionUrl(), "Advertisement click url");
        PermissionChecker.checkAdsRegistered(appContext);

        return getHttpClient().requestJson(StringTemplate.get(advertisement.getCaptionUrl()));
    }

    public JSONObject registerAdvertisementBackToApplication(AdModel advertisement, long time)
            throws UbeeException
    {
        PermissionChecker.requireNonNull(advertisement, "Advertisement");
        PermissionChecker.requireNonNull(advertisement.getBackgroundUrl(), "Advertisement backToApplication url");
        PermissionChecker.checkAdsRegistered(appContext);

        // Appends a duration parameter holding time as passed; for example, time 4500 adds
        // duration with value 4500.
        return getHttpClient().requestJson(StringTemplate.get(advertisement.getBackgroundUrl())
                .addParam("duration", time).finish());
    }

    /**
     * The appContext parameter shadows the field of the same name; the registration check uses the
     * parameter.
     */
    public List<Category> requestAdvertisementsCategories(Context appContext, Locale locale) throws UbeeException
    {
        PermissionChecker.checkAdsRegistered(appContext);

        // With a null locale the body stays an empty JSON object and no locale is sent.
        JSONObject json = new JSONObject();
        if (locale != null) {
            json = LocaleJsonMapper.localeToJson(locale);
            if (DebugFlags.isVerbose()) {
                android.util.Log.i("UbeeInternal", "AdsCategories request params: " + json);
            }
        }

        JSONObject response;
        try {
            PermissionChecker.checkTokenValid(adsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getCategoriesRequest(adsSession.getAuthToken()), json.toString());
        } catch (UnauthorizedException e) {
            authenticate(adsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getCategoriesRequest(adsSession.getAuthToken()), json.toString());
        }

        List<Category> categories = Category.parseListFromJSON(response);
        // Sorts the parsed list in place with the Category comparator, so parseListFromJSON must
        // return a modifiable list.
        Collections.sort(categories, Category.getComparator());
        return categories;
    }

    /**
     * Requests the areas of a retail, localized with the given locale.
     *
     * @param id id of the retail
     * @return areas response
     */
    public JSONObject requestAreas(String id, Locale locale)
            throws NetworkException, UbeeException
    {
        PermissionChecker.requireNonNull(id, "retail id");
        // Unlike the categories request, a locale is required here and is always sent in the body.
        PermissionChecker.requireNonNull(locale, "Locale");
        PermissionChecker.checkMapsRegistered(appContext);

        JSONObject json = LocaleJsonMapper.localeToJson(locale);
        JSONObject response;
        try {
            PermissionChecker.checkTokenValid(mapsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getAreasRequest(id, mapsSession.getAuthToken()),
                    json.toString());
        } catch (UnauthorizedException e) {
            authenticate(mapsSession);
            response = getHttpClient().requestJson(ApiEndpoints.getAreasRequest(id, mapsSession.getAuthToken()),
                    json.toString());
        }

        return response;
    }

    //****************************************
    // CLIENT METHODS and UTILS
    //****************************************

    /**
     * Method for updating authentication
     *
     * @param service service whose access token is refreshed
     */
    private void authenticate(ServiceSettings service) throws NetworkException, UbeeException
    {
        PermissionChecker.requireNonNull(service, "Authentication Token");
        // Exchanges the service's app id and secret for a new access token. A NetworkException or
        // UbeeException from this call propagates out of the caller's catch block.
        JSONObject response = getHttpClient().requestAccessToken(
                service.getServiceName(),
                service.getAppId(),
                service.getAppSecret());
        try {
            // When the response has no access_token, the old token is kept, and the caller's retry
            // uses it.
            if (response.has("access_token")) {
                service.setAuthToken(response.getString("access_token"));
            }
            if (response.has("expires_in")) {
                // Converts expires_in by multiplying by 1000; for example, 3600 becomes 3600000.
                // Without the field, the interval goes back to its reset value.
                service.setRefreshInterval(response.getLong("expires_in") * 1000);
            } else {
                service.resetRefreshInterval();
            }
            // Records the time of this refresh in milliseconds since the epoch.
            service.setConfigVersion(System.currentTimeMillis());
        } catch (JSONException e) {
            // JSON errors are reported rather than thrown, so the caller goes on to retry with
            // whatever token is stored.
            ErrorReporter.report("Authentication Error", e);
        }
    }

    @Override
    protected ErrorHandlerManager createErrorHandlerManager()
    {
        // Registers handlers for retail, retail map, application and advertisement errors with the
        // manager that the base client uses for responses.
        ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();
        errorHandlerManager.addErrorHandler(RetailException.ERROR_HANDLER);
        errorHandlerManager.addErrorHandler(RetailMapException.ERROR_HANDLER);
        errorHandlerManager.addErrorHandler(ApplicationException.ERROR_HANDLER);
        errorHandlerManager.addErrorHandler(AdvertisementException.ERROR_HANDLER);
        return errorHandlerManager;
    }

    /**
     * @param context - Activity context
     * @param enabled - whether notification advertisements are enabled
     */
    public void setNotificationAdEnabled(Context context, boolean enabled)
            throws UnauthorizedAccessException
    {
        // Does nothing, without any error, when the client is not ready or the ad receiver is not
        // declared. Otherwise the ads registration check can throw before the setting changes.
        if (UbeeClient.isReady()
                && PermissionChecker.checkAdReceiverDeclared(context)) {
            PermissionChecker.checkAdsRegistered(context);
            NotificationCallbackManager.getInstance(context).setEnabled(context, enabled);
        }
    }

    public void setNotificationAdRequest(Context context, NotificationAdRequest request)
    {
        try {
            // Turns vibration off on the caller's request object itself when the vibration
            // permission is missing, then applies the config.
            if (request.isVibrationEnabled()
                    && !PermissionChecker.checkVibrationPermission(context)) {
                request.setVibrationEnabled(false);
            }
            NotificationCallbackManager.getInstance(context).applyConfig(request);
        } catch (Throwable e) {
            // Failures, including a null request, go to parseException here, so the Ubee wrapper
            // sees only what that call throws.
            ExceptionMapping.parseException(e);
        }
    }

    public boolean isNotificationAdEnabled(Context context)
    {
        return NotificationCallbackManager.getInstance(context).isEnabled();
    }

    /**
     * @param context         Activity or application context
     * @param locationHandler Callback to receive location info
     */
    public void requestLocationOnMaps(Context context, OnLocationListener locationHandler)
            throws UbeeAPIException
    {
        PermissionChecker.requireNonNull(context, "Context");
        PermissionChecker.checkMapsRegistered(context);

        // Uses the locationCallbacks that registerLocationCallback and unregisterLocationCallback
        // also use, then asks the location service for a fix.
        locationCallbacks.requestLocation(context, locationHandler, true);
        // The listener is queued before the location service is asked, so the answer has somewhere
        // to go.
        LocationServiceMessenger.sendRequest(context);
    }

    /**
     * Register callback to start receiving location updates.
     * Call {@link #unregisterLocationCallback(Context, in.ubee.api.location.OnLocationListener)} to
     * unregister.
     *
     * @param context         Activity or application context
     * @param locationHandler Callback to receive location info
     */
    public void registerLocationCallback(Context context, OnLocationListener locationHandler)
            throws UbeeAPIException
    {
        PermissionChecker.requireNonNull(context, "Context");
        // Uses the general registration check, while unregisterLocationCallback uses the maps
        // check.
        PermissionChecker.checkRegistered(context);

        locationCallbacks.addListener(context, locationHandler);
    }

    /**
     * @param context         Activity or application context
     * @param locationHandler Callback to receive location info
     */
    public void unregisterLocationCallback(Context context, OnLocationListener locationHandler)
            throws UbeeAPIException
    {
        PermissionChecker.requireNonNull(context, "Context");
        PermissionChecker.checkMapsRegistered(context);

        locationCallbacks.removeListener(locationHandler);
    }

    /**
     * @param context  Activity or application context
     * @param location Location to sent
     * @param handler  Callback for the report
     */
    public void reportLocation(Context context, Location location, OnGoalReachedListener handler)
            throws UbeeAPIException
    {
        PermissionChecker.requireNonNull(context, "Context");
        PermissionChecker.checkAdsRegistered(context);

        // The goal and its handler are kept by locationReporter, which later calls the handler
        // with the outcome.
        locationReporter.addGoal(context, location, handler);
    }

    /**
     * @param context         Activity or application context
     * @param locationHandler Callback to receive location info
     */
    public void requestLocation(Context context, OnLocationListener locationHandler)
            throws UbeeAPIException
    {
        PermissionChecker.requireNonNull(context, "Context");
        PermissionChecker.checkRegistered(context);

        // Goes through locationRegistry, not locationCallbacks, so listeners added with
        // registerLocationCallback are not involved.
        locationRegistry.requestLocation(context, locationHandler, true);
    }

    public JSONObject requestNavigationGraph(Context appContext, String id) throws NetworkException, UbeeException
    {
        PermissionChecker.checkMapsRegistered(appContext);
        // Uses the current maps token with no token check or retry after UnauthorizedException.
        return getHttpClient().requestJson(ApiEndpoints.getNavigationGraphRequest(id, mapsSession.getAuthToken()));
    }

    public JSONObject requestConfig(UpdatableConfig config) throws NetworkException, UbeeException
    {
        Preconditions.checkNotNull(config, "Configurable");
        // The request comes entirely from the config object; neither session token is added here.
        return getHttpClient().requestJson(config.getUpdateRequest());
    }

    public ServiceSettings getMapsCredentials()
    {
        // Returns the live session object, so changes made through it affect every later request
        // of this client.
        return mapsSession;
    }

    public ServiceSettings getAdsCredentials()
    {
        return adsSession;
    }

    @Override
    public String getUserAgent()
    {
        // Prefers the ads app id. When that is null or empty, the maps app id is used, which may
        // itself be null.
        String userAgent = adsSession.getAppId();
        return (Preconditions.isNullOrEmpty(userAgent))
                ? mapsSession.getAppId()
                : userAgent;
    }

    public UbeeOptions getOptions()
    {
        return options;
    }
}
