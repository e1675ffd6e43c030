/*
 * Requests one full-screen ad and hands it to AdActivity for display. loadAd builds request
 * parameters from the screen orientation and timeout and asks AdRequestManager for an ad. Both
 * outcomes are posted through mHandler to the main thread, where the state changes and the
 * listener hears onAdReady or onAdError. show stores this instance in AdRequestManager, where
 * DefaultInterstitialView reads it back, and then starts AdActivity in interstitial mode. Calls
 * out of order, such as show before a load has finished or a load after one has succeeded, report
 * REQUEST_INVALID to the listener.
 */
package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdRequestListener;
import in.ubee.api.ads.AdRequestManager;
import in.ubee.api.ads.AdRequestParams;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.AdModel;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.PermissionChecker;

import java.io.Serializable;

/**
 * Loads one full-screen ad and shows it once through AdActivity. State is UNLOADED until a load
 * succeeds (LOADING while its request runs), then LOADED, then FINISHED after show. A FINISHED
 * instance is never loaded or shown again.
 */
public class InterstitialAd implements Serializable {

    private static final long serialVersionUID = -3511637807388442832L;

    private static final String TAG = "InterstitialAd";

    /**
     * LOADING keeps a second request from starting while one runs; FINISHED is terminal.
     */
    private enum AdState implements Serializable {
        LOADING,
        LOADED,
        UNLOADED,
        FINISHED,
    }

    /**
     * Request timeout in seconds, used until setRequestTimeout is called.
     */
    public static final int TIMEOUT_DEFAULT = 20;

    /**
     * Lower bound that setRequestTimeout enforces, in seconds.
     */
    public static final int TIMEOUT_MIN = 5;

    private Context mContext;

    private AdState mState;

    private int mRequestTimeout;

    /**
     * -1 means unset; the first load fills it from the current configuration and uses it to choose
     * the ad type.
     */
    private int mScreenOrientation;

    private InterstitialAdListener mListener;

    private AdModel mAd;

    /**
     * Bound to the main looper so request callbacks change state and notify the listener on the
     * main thread, whatever thread they arrive on.
     */
    private Handler mHandler;

    public InterstitialAd(Context context) {
        PermissionChecker.checkNotNull(context, "Context");
        // The client is initialized with the app's options here, yet loadAd still checks
        // UbeeClient.isReady before each request.
        UbeeClient.initialize(context, UbeeOptions.getInstance(context));

        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mRequestTimeout = TIMEOUT_DEFAULT;
        mScreenOrientation = -1;

        mState = AdState.UNLOADED;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setRequestTimeout(int seconds) {
        // Values below TIMEOUT_MIN are raised to it: 3 becomes 5, while 30 stays 30. Only loads
        // started afterwards use the new value.
        mRequestTimeout = seconds < TIMEOUT_MIN ? TIMEOUT_MIN : seconds;
    }

    public boolean isLoaded() {
        return mState == AdState.LOADED;
    }

    public void show() {

        if (mState == AdState.LOADED) {
            if (DebugFlags.isDebugEnabled())
                Log.d(TAG, "InterstitialAd show called");
            try {
                // The instance has to be stored before the activity starts, because the
                // interstitial view reads it from AdRequestManager.
                AdRequestManager.getInstance(mContext).setInterstitialAd(this);
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra(AdActivity.EXTRA_PARAM_MODE, AdActivity.AdMode.INTERSTITIAL_AD);
                // NEW_TASK is required when mContext is not an Activity, for example an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // FINISHED is set only after startActivity returns; if it throws, the state stays
                // LOADED and show can be tried again.
                mState = AdState.FINISHED;
            } catch (ActivityNotFoundException e) {
                if (mListener != null) {
                    ErrorReporter.logWarning("NorneRa",
                            "InterstitalAd show error: Missing " + AdActivity.class.getName());
                    mListener.onAdError(this, AdError.REQUEST_INVALID);
                }
            }
        } else if (mState == AdState.FINISHED) {
            // An ad is shown at most once, so later calls only report an error.
            ErrorReporter.logWarning("NorneRa",
                    "The interstitial ad was already shown");
            if (mListener != null)
                mListener.onAdError(this, AdError.REQUEST_INVALID);

        } else {
            // Reached while the state is UNLOADED or LOADING.
            ErrorReporter.logWarning("NorneRa",
                    "The interstitial ad need to be loaded before showing it");
            if (mListener != null)
                mListener.onAdError(this, AdError.REQUEST_INVALID);

        }

    }

    public void loadAd() {
        loadAd(AdRequest.defaultRequest(mContext));
    }

    public void loadAd(AdRequest adRequest) {

        // When the client is not ready, no request is sent and INTERNAL_ERROR is reported instead.
        if (!UbeeClient.isReady()) {
            if (mListener != null) {
                mListener.onAdError(this, AdError.INTERNAL_ERROR);
                mState = AdState.FINISHED;
            }
        } else {
            // A call made while LOADING passes this check but fails the UNLOADED check below, so
            // it is ignored with neither an error nor a second request.
            if (mState != AdState.LOADED && mState != AdState.FINISHED) {
                if (mState == AdState.UNLOADED) {
                    if (DebugFlags.isDebugEnabled()) {
                        Log.d(TAG, "InterstitialAd load Called");
                    }

                    // An orientation given through setScreenOrientation takes precedence over the
                    // device's current one.
                    if (mScreenOrientation == -1)
                        mScreenOrientation = mContext.getResources().getConfiguration().orientation;

                    AdType adType = AdType.getAdTypeForFullScreen(mContext, mScreenOrientation);
                    AdRequestParams requestParams = new AdRequestParams(
                            mContext, adType, adRequest, mRequestTimeout);

                    AdRequestManager requestManager = AdRequestManager.getInstance(mContext);
                    // LOADING is set before the request goes out, so a loadAd call made before the
                    // callback arrives cannot start another request.
                    mState = AdState.LOADING;
                    requestManager.requestAd(requestParams, new AdRequestListener() {

                        @Override
                        public void onAdLoaded(final AdModel ad) {
                            // Posted so that mAd and mState change on the main thread, the same
                            // thread the listener runs on.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mAd = ad;
                                    if (DebugFlags.isDebugEnabled()) {
                                        Log.d(TAG, "Interstital Ad received");
                                    }
                                    // From here isLoaded returns true and show can display the ad.
                                    mState = AdState.LOADED;
                                    if (mListener != null) {
                                        mListener.onAdReady(InterstitialAd.this);
                                    }

                                }
                            });
                        }

                        @Override
                        public void onAdFailed(final AdError error) {
                            // A failure goes back to UNLOADED, so loadAd can be called again.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mState = AdState.UNLOADED;
                                    if (DebugFlags.isDebugEnabled()) {
                                        Log.d(TAG, "Interstital Ad request has failed with error "
                                                + String.valueOf(error));
                                    }
                                    if (mListener != null) {
                                        mListener.onAdError(InterstitialAd.this, error);
                                    }
                                }
                            });

                        }
                    });
                }
            } else {
                ErrorReporter.logWarning("NorneRa",
                        "The interstitial ad was already loaded");
                if (mListener != null)
                    mListener.onAdError(this, AdError.REQUEST_INVALID);
            }
        }

    }

    /**
     * Null until a load succeeds.
     */
    public AdModel getAd() {
        return mAd;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return mListener;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Read only when a load starts, so it has to be set before loadAd; setting -1 makes the next
     * load use the current orientation again.
     */
    public void setScreenOrientation(int screenOrientation) {
        this.mScreenOrientation = screenOrientation;
    }
}
