/*
 * Fetches one advertisement per requestAd call on a new background thread and reports it to an
 * AdRequestListener. The thread attaches the last stored location to the params and asks
 * UbeeClient for the ad JSON. It then builds an ImageAd, ProductAd or BannerAd according to the
 * AdType, and for display ads it also waits for the image request before reporting success.
 * Exceptions, including timeouts, are mapped to an AdError and passed to onAdFailed. The
 * process-wide singleton holds only the application context and one InterstitialAd reference
 * shared by all callers.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.exception.GooglePlayServicesException;
import in.ubee.api.exception.NetworkUnavailableException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.BannerAd;
import in.ubee.api.models.ImageAd;
import in.ubee.api.models.ProductAd;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.LastLocationStore;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Position;
import in.ubee.resources.exception.UbeeException;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/* Provides ad fetch over the network */
final public class AdRequestManager {
    /* Singleton reference */
    private static AdRequestManager instance;
    /**
     * The application context is kept rather than the caller's, so the long-lived singleton
     * doesn't hold on to an Activity.
     */
    private final Context appContext;

    private InterstitialAd interstitialAd;

    /* Singleton private constructor */
    private AdRequestManager(final Context context) {
        appContext = context.getApplicationContext();
    }

    /* Gets or initializes the singleton instance. */
    public static AdRequestManager getInstance(final Context context) {
        // The first caller's context creates the instance; later calls ignore their argument.
        if (instance == null) {
            instance = new AdRequestManager(context);
        }
        return instance;
    }

    /*
    * This function runs a thread to call REST method to request
    * for new Ads in remote server.
    * Once the request returns a message, the corresponding
    * Ad is parsed and notified to the listener.
    * Otherwise a onAdFailed is thrown to the listener
    * */
    public void requestAd(final AdRequestParams params, final AdRequestListener listener) {
        try {
            /*
             * Run in another thread here
             * */
            Thread adRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    ExecutorService executor = null;
                    try {
                        // Listener callbacks in this method run on this background thread, not on
                        // the caller's thread, so a listener must move any UI work to the main
                        // thread itself.
                        final AdType type = params.getType();

                        // A missing type fails early with REQUEST_INVALID. Returning here still
                        // runs the finally block, where the executor is still null.
                        if (type == null) {
                            if (listener != null) {
                                listener.onAdFailed(AdError.REQUEST_INVALID);
                            }
                            ErrorReporter.logFailure("NorneRa", "AdRequest has failed. Missing AdType");
                            return;
                        }

                        JSONObject json;
                        AdModel model = null;

                        executor = Executors.newSingleThreadExecutor();
                        // This writes into the caller's params object, so each request overwrites
                        // the position it had before.
                        final Position position = LastLocationStore.getInstance(appContext).getLastLocation();
                        //modify adRequest params to set position
                        params.setPosition(position);
                        // Waits at most getTimeout() seconds. With the default timeout of 20 that is
                        // 20 s, and running out throws TimeoutException.
                        json = executor.submit(new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                return requestCategory();
                            }

                            public JSONObject requestCategory() throws Exception {
                                return UbeeClient.getInstance(appContext).requestAdvertisement(params);
                            }
                        }).get(params.getTimeout(), TimeUnit.SECONDS);

                        // Only display ads need a second network call. With a category timeout of
                        // 20 s and the default image timeout of 15000 ms, the listener can wait up
                        // to about 35 s before a TIMEOUT failure.
                        if (type.isDisplay()) {
                            final ImageAd imageAd = new ImageAd(json);
                            imageAd.setAdType(type);

                            // Submitted to the same single-thread executor after the first task
                            // has returned. This timeout is in milliseconds, unlike the seconds
                            // used above.
                            InputStream image = executor.submit(new Callable<InputStream>() {
                                @Override
                                public InputStream call() throws Exception {
                                    return requestImage();
                                }

                                public InputStream requestImage() throws Exception {
                                    return UbeeClient.getInstance(appContext).requestAdvertisementImage(imageAd, imageAd.getImageUrl());
                                }
                            }).get(AdSettings.getPreferences(appContext).getDisplayAdRequestImageTimeout(), TimeUnit.MILLISECONDS);
                            // The stream is closed without being read; a null stream is accepted
                            // and the ad still loads.
                            if (image != null) image.close();
                            model = imageAd;
                        } else if (type.isNative()) {
                            final ProductAd productAd = new ProductAd(json);
                            productAd.setAdType(type);
                            model = productAd;
                        } else if (type.isNotification()) {
                            final BannerAd bannerAd = new BannerAd(json);
                            bannerAd.setAdType(type);
                            model = bannerAd;
                        }

                        // A type that is none of display, native or notification leaves model
                        // null, and then neither onAdLoaded nor onAdFailed is called.
                        if (model != null) {
                            model.setTimestamp(System.currentTimeMillis());
                            if (listener != null) {
                                listener.onAdLoaded(model);
                            }
                        }

                    } catch (Throwable throwable) {
                        // Future.get wraps the task's exception in ExecutionException, and
                        // unwrapping lets the checks below see the UbeeClient exception itself. A
                        // TimeoutException thrown by get arrives unwrapped.
                        if (throwable instanceof ExecutionException) {
                            throwable = throwable.getCause();
                        }

                        final AdError error;
                        // Checks run in order and the first match wins. The broad NetworkException
                        // or UbeeException branch near the end only gets what the earlier branches
                        // did not claim.
                        if (throwable instanceof TimeoutException) {
                            error = AdError.TIMEOUT;
                            if(DebugFlags.isDebugEnabled()) {
                                Log.d("AdRequestManager", "Ad Request Timeout");
                            }
                        } else if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException) {
                            error = AdError.REQUEST_INVALID;
                            ErrorReporter.logError("NorneRa", throwable.getClass().getName() + ": " + throwable.getMessage());
                        } else if (throwable instanceof NetworkUnavailableException || throwable instanceof in.ubee.communication.exception.NetworkUnavailableException) {
                            error = AdError.NETWORK_NOT_AVAILABLE;
                            ErrorReporter.logError("NorneRa", throwable.getClass().getName() + ": " + throwable.getMessage());
                        } else if (throwable instanceof AdvertisementsUnavailableException) {
                            error = AdError.NO_FILL;
                            ErrorReporter.logError("NorneRa", throwable.getClass().getName() + ": " + throwable.getMessage());
                        } else if (throwable instanceof GooglePlayServicesException) {
                            error = AdError.GOOGLE_PLAY_SERVICES_NOT_FOUND;
                            ErrorReporter.logError("NorneRa", throwable.getClass().getName() + ": " + throwable.getMessage());
                        } else if (throwable instanceof UnauthorizedAccessException || throwable instanceof UnauthorizedException) {
                            error = AdError.UNAUTHORIZED;
                            ErrorReporter.logError("NorneRa", throwable.getClass().getName() + ": " + throwable.getMessage());
                        } else if (throwable instanceof NetworkException || throwable instanceof UbeeException) {
                            error = AdError.INTERNAL_ERROR;
                            ErrorReporter.logError("NorneRa", "Internal error.");
                            ErrorReporter.logException(throwable);
                        } else {
                            error = AdError.INTERNAL_ERROR;
                            ErrorReporter.logError("NorneRa", "Internal error.");
                            ErrorReporter.reportError(appContext, "NativeAdsCallbackManager", throwable);
                        }

                        if (listener != null) {
                            listener.onAdFailed(error);
                        }
                    } finally {
                        // Ends the executor's thread once its tasks are done, so no request leaves
                        // one behind.
                        if (executor != null) executor.shutdown();
                    }
                }
            }, "AdRequest");

            adRequest.start();

        } catch (final Throwable exception) {
            ErrorReporter.reportError(appContext, "NativeAdsCallbackManager", exception);
            if (listener != null) {
                listener.onAdFailed(AdError.INTERNAL_ERROR);
            }
        }

    }

    /**
     * Holds one interstitial for the whole process because the manager is a singleton; a later
     * call replaces the earlier one.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
