/*
 * Shows one ad in a frame layout and runs its load cycle. loadAd posts to the main-thread handler
 * and checks the load state and validation. It then calls requestAd at once, or defers it so a new
 * request starts at least 30 seconds after the last one finished. The response comes back on the
 * main thread, where loadContent binds it to child views found through the loader's ids and makes
 * the view visible. An impression is counted only while the view is attached, shown and the screen
 * is on. mLoadState and a single pending refresh Timer are shared by these paths, and hosts drive
 * them through onResume, onPause and onDestroy.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.ubee.api.UbeeClient;
import in.ubee.api.UbeeOptions;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.ImageAd;
import in.ubee.api.models.ProductAd;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.DeviceInfo;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.UiResources;
import in.ubee.api.ui.views.WebImageView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the layout; the class is its own click listener, so every clickable part of an
 * ad goes through onClick.
 */
public abstract class AdView extends FrameLayout implements View.OnClickListener {

    /**
     * Interval values are in seconds; zero switches auto refresh off rather than being clamped up
     * to the minimum.
     */
    public static final int AUTO_REFRESH_DISABLED = 0;
    public static final int AUTO_REFRESH_INTERVAL_MIN = 30;
    public static final int AUTO_REFRESH_INTERVAL_DEFAULT = 30;
    public static final int AUTO_REFRESH_INTERVAL_MAX = 120;
    public static final int TIMEOUT_MIN = 5;
    public static final int TIMEOUT_DEFAULT = 20;


    /**
     * The same 30 seconds as the minimum interval, in milliseconds: the least gap loadAd keeps
     * between a finished request and the next one.
     */
    private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = 30000L;
    private static final String PROMO_PRICE_PREFIX = "POR:";
    private static final String REGULAR_PRICE_PREFIX = "DE:";
    private static final String TAG = "AdView";
    protected static final boolean LOAD_ON_ATTACH_DEFAULT = false;


    /**
     * UNLOADED is the start and the state after any failure. LOADING blocks new loads while a
     * request is in flight, LOADED allows impressions, and DESTROYED makes every later loadAd
     * report REQUEST_INVALID.
     */
    private enum LoadState {
        LOADING,
        LOADED,
        UNLOADED,
        DESTROYED
    }

    private AdViewLoader mLoader;
    private Timer mRefreshTimer;
    /**
     * True while one refresh Timer is pending, so scheduleRefresh never starts a second one on top
     * of it.
     */
    private AtomicBoolean mRefreshIsScheduled;
    private AdType mAdType;
    private int mAutoRefreshInterval;
    private boolean mLoadOnAttach;
    /**
     * Kept by the attach and detach callbacks; impressions and refresh scheduling check it.
     */
    private boolean mAttached;
    private Handler mHandler;
    private OnClickListener mOnClickListener;
    private AdModel mAd;
    private AdVisualizationManager mVisualizationManager;
    private AdViewListener mAdViewListener;
    private LoadState mLoadState;
    private AdRequest mAdRequest;
    private int mTimeout;
    /**
     * Zero until the first response arrives, so the first loadAd is never deferred by the 30
     * second gap.
     */
    private long mRequestFinishedTimestamp;
    private boolean mDevelopmentEnabled;
    private PowerManager mPowerManager;

    public AdView(Context context) {
        super(context);
        initialization(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialization(context);
    }

    /**
     * Skipped in edit mode, so the layout preview never starts the SDK client and the fields stay
     * null or zero. Otherwise the view starts GONE, and only loadContent makes it visible.
     */
    private void initialization(Context context) {
        if (!isInEditMode()) {
            UbeeClient.initialize(context, UbeeOptions.getInstance(context));
            mHandler = new Handler(context.getMainLooper());
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT;
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
            mTimeout = TIMEOUT_DEFAULT;
            mRefreshIsScheduled = new AtomicBoolean(false);
            mLoadState = LoadState.UNLOADED;
            setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (!isInEditMode()) {
            // A view that already holds an ad and comes back on screen counts an impression again
            // and restarts the refresh timer. An unloaded view only loads here when load-on-attach
            // was turned on.
            if (mLoadState == LoadState.LOADED) {
                registerVisualization();
                if (isAutoRefreshEnabled()) {
                    scheduleRefresh(getAutoRefreshInterval() * 1000);
                }
            } else if (mLoadState == LoadState.UNLOADED && mLoadOnAttach) {
                AdRequest defaultAdRequest = AdRequest.defaultRequest(getContext());
                // Only this path copies the development flag into the request; loadAd() with no
                // argument uses the default request as it is.
                defaultAdRequest.setDevelopmentEnabled(mDevelopmentEnabled);
                loadAd(defaultAdRequest);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * When the client is not ready it passes null, and the posted check in loadAd(AdRequest) then
     * reports INTERNAL_ERROR, so the listener still hears about the failure.
     */
    public final void loadAd() {
        if (!UbeeClient.isReady()) {
            loadAd(null);
        } else {
            loadAd(AdRequest.defaultRequest(getContext()));
        }
    }

    public final void loadAd(final AdRequest request) {
        // The body is posted to the main-thread handler, so a call from the refresh timer thread
        // still checks state and starts requests on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadState == LoadState.DESTROYED) {
                    notifyAdError(AdError.REQUEST_INVALID);
                    return;
                }

                // A load already in flight swallows this call without notifying the listener.
                if (mLoadState == LoadState.LOADING) return;

                if (!UbeeClient.isReady()) {
                    notifyAdError(AdError.INTERNAL_ERROR);
                    mLoadState = LoadState.UNLOADED;
                    return;
                }
                try {
                    AdViewValidator.validate(AdView.this);

                } catch (IllegalArgumentException e) {
                    ErrorReporter.logError("AdsSdk", "Error: " + e.getClass().getName() + ". Cause: " + e.getMessage());

                    notifyAdError(AdError.REQUEST_INVALID);
                    mLoadState = LoadState.UNLOADED;
                    return;
                } catch (NullPointerException e) {
                    ErrorReporter.logError("AdsSdk", "Error: " + e.getClass().getName() + ". Cause: " + e.getMessage());

                    notifyAdError(AdError.REQUEST_INVALID);
                    mLoadState = LoadState.UNLOADED;
                    return;
                }

                // Dropping any pending refresh first lets the deferred schedule below start, since
                // scheduleRefresh does nothing while another timer is pending.
                cancelRefreshTimer();

                mAdRequest = request;

                // Example: a request that finished 12 seconds ago gives timeElapsed 12000, so the
                // request is deferred by 30000 - 12000 = 18000 ms, and the timer then calls loadAd
                // again with the stored request.
                long timeElapsed = System.currentTimeMillis() - mRequestFinishedTimestamp;
                boolean isMinIntervalElapsed = timeElapsed > AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS;

                if (isMinIntervalElapsed) {
                    requestAd();
                } else {
                    scheduleRefresh(AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - timeElapsed);
                }
            }

        });
    }


    /**
     * Sets LOADING before the call so overlapping loadAd calls bail out; both callbacks hop back
     * to the main thread and record when the request finished.
     */
    private void requestAd() {
        if (DebugFlags.isDebugEnabled()) Log.d(TAG, "Ad requested");

        mLoadState = LoadState.LOADING;

        AdRequestParams params = new AdRequestParams(getContext(), mAdType, mAdRequest, mTimeout);

        AdRequestManager.getInstance(getContext()).requestAd(params, new AdRequestListener() {
            @Override
            public void onAdLoaded(final AdModel ad) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugFlags.isDebugEnabled()) Log.d(TAG, "Ad received");
                        mRequestFinishedTimestamp = System.currentTimeMillis();
                        //ad gerenciado pelo gerenciador de eventos
                        mVisualizationManager = new AdVisualizationManager(ad);
                        // mAd is set before loadContent, so loadContent sees the same ad and keeps
                        // the manager made just above instead of making another.
                        mAd = ad;
                        loadContent(ad);
                        // loadContent counts the impression. The refresh cycle starts only if the
                        // ad is actually visible; otherwise it waits for attach or onResume.
                        if (isAttachedToTheWindow() && isShown() && mPowerManager.isScreenOn()) {
                            if (isAutoRefreshEnabled()) {
                                scheduleRefresh(getAutoRefreshInterval() * 1000);
                            }
                        }

                        // Fires even when the view is not visible and no refresh was scheduled.
                        if (mAdViewListener != null) mAdViewListener.onAdViewReady(AdView.this);
                    }
                });

            }

            @Override
            public void onAdFailed(final AdError error) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugFlags.isDebugEnabled()) Log.d(TAG, "AdRequest has failed");
                        mRequestFinishedTimestamp = System.currentTimeMillis();
                        notifyAdError(error);
                        // A failure resets to UNLOADED and retries after the interval whether or
                        // not the view is shown; the timer task itself skips the reload if the
                        // view is hidden at that point.
                        mLoadState = LoadState.UNLOADED;

                        if (isAutoRefreshEnabled()) {
                            scheduleRefresh(getAutoRefreshInterval() * 1000);
                        }

                    }
                });
            }
        });
    }

    private void notifyAdError(AdError error) {
        if (mAdViewListener != null)
            mAdViewListener.onAdError(AdView.this, error);
    }

    private boolean isAttachedToTheWindow() {
        return mAttached;
    }

    /**
     * Public so a list adapter can bind a stored ad without a request; a view reused for a
     * different ad gets a new visualization manager.
     */
    public void loadContent(AdModel ad) {
        // The ad that the view already shows keeps its manager, so binding it again counts nothing.
        if (ad != mAd) mVisualizationManager = new AdVisualizationManager(ad);
        mAd = ad;

        // Only image and product ads are drawn; any other model still makes the view visible and
        // LOADED.
        if (mAd instanceof ImageAd)
            loadDisplayAd((ImageAd) mAd);
        if (mAd instanceof ProductAd)
            loadNativeView((ProductAd) mAd);

        setVisibility(View.VISIBLE);
        bringToFront();

        mLoadState = LoadState.LOADED;
        // Counted here, once shown: a reused feed row stays attached, so attaching would not count it.
        registerVisualization();
    }

    /**
     * Needs a loader from setLoader, since the image view is found by its id. The first image ad
     * creates the view and tags it with that id, so later ads reuse it.
     */
    private void loadDisplayAd(ImageAd display) {
        WebImageView imageView = (WebImageView) findViewById(mLoader.getImageViewId());

        if (imageView == null) {
            imageView = new WebImageView(getContext());
            LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            if (mAdType == AdType.SMART_BANNER) {
                AdType smartBannerType = AdType.getAdTypeForSmartBanner(getContext());
                layoutParams.width = smartBannerType.getWidthPx(getContext());
                layoutParams.height = smartBannerType.getHeightPx(getContext());

                // Example: a 1080 px wide screen and a 960 px smart banner give sideMargin (1080 -
                // 960) / 2 = 60, so the banner is centred with 60 px on each side over the
                // texture. A banner as wide as the screen gets no margin and no texture.
                int screenSizeX = DeviceInfo.screenSizePx(getContext()).x;
                int sideMargin = (screenSizeX - smartBannerType.getWidthPx(getContext())) / 2;
                if (sideMargin > 0) {
                    setBackgroundResource(UiResources.getSmartBannerTexture(getContext()));
                    layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
                }

            }

            addView(imageView, layoutParams);
            imageView.setId(mLoader.getImageViewId());
        }

        imageView.setImageUrl(display.getImageSource(), false);

        // For display ads only the image is clickable, unlike native ads, where the whole view is.
        imageView.setOnClickListener(this);
    }

    /**
     * Each target view is optional: a loader id that is not in the layout gives null and that
     * field is skipped, so one binder serves layouts with different parts.
     */
    private void loadNativeView(ProductAd productAd) {
        TextView title = (TextView) findViewById(mLoader.getTitleViewId());
        TextView description = (TextView) findViewById(mLoader.getDescriptionViewId());
        TextView highlight = (TextView) findViewById(mLoader.getHighlightTextViewId());
        TextView buttonText = (TextView) findViewById(mLoader.getButtonTextViewId());
        TextView discountPercentage = (TextView) findViewById(mLoader.getDiscountPercentageTextViewId());
        TextView priceTextView = (TextView) findViewById(mLoader.getPriceTextViewId());
        TextView originalPriceTextView = (TextView) findViewById(mLoader.getOriginalPriceTextViewId());
        WebImageView image = (WebImageView) findViewById(mLoader.getImageViewId());
        WebImageView icon = (WebImageView) findViewById(mLoader.getIconViewId());

        if (title != null) {
            title.setText(productAd.getTitle());
        }

        if (description != null) {
            description.setText(productAd.getAdText());
        }

        if (highlight != null) {
            highlight.setText(productAd.getHighlightText());
        }

        if (buttonText != null) {
            buttonText.setText(productAd.getButtonText());
            buttonText.setOnClickListener(this);
        }

        if (discountPercentage != null) {
            if (productAd.getDiscountPercent() != null) {
                // The fractional part is dropped: 25.9 shows as "25%". A null discount hides the
                // field, so it is shown again for a later ad that has one.
                discountPercentage.setText(String.format("%d%%", productAd.getDiscountPercent().intValue()));
                discountPercentage.setVisibility(VISIBLE);
            } else {
                discountPercentage.setVisibility(GONE);
            }
        }

        // Prices are always formatted as Brazilian currency in pt-BR style, whatever the device
        // locale.
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "br"));

        if (originalPriceTextView != null) {
            if (productAd.getRegularPrice() != null) {
                // OR-ing keeps any existing paint flags and makes repeat binding harmless; the
                // strike-through marks the old price next to the promo price.
                originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceTextView.setText(String.format("%s %s", REGULAR_PRICE_PREFIX, nf.format(productAd.getRegularPrice())));
                originalPriceTextView.setVisibility(VISIBLE);
            } else {
                originalPriceTextView.setVisibility(GONE);
            }
        }

        if (priceTextView != null) {
            if (productAd.getPromoPrice() != null) {
                priceTextView.setText(String.format("%s %s", PROMO_PRICE_PREFIX, nf.format(productAd.getPromoPrice())));
                priceTextView.setVisibility(VISIBLE);
            } else {
                priceTextView.setVisibility(GONE);
            }
        }

        if (image != null) {
            image.setImageUrl(productAd.getImageUrl());
        }

        if (icon != null) {
            icon.setImageUrl(productAd.getIconUrl());
        }

        // super is needed because the overridden setOnClickListener only stores the caller's
        // listener; this call makes the whole native view route clicks to onClick.
        super.setOnClickListener(this);
    }

    public final void setLoader(AdViewLoader loader) {
        mLoader = loader;
    }


    /**
     * A view clicked before any manager exists gets one for the current ad. The ad activity starts
     * first, then the caller's listener runs, then the AdViewListener is told the user left the
     * app.
     */
    @Override
    public final void onClick(View view) {
        if (mVisualizationManager == null) mVisualizationManager = new AdVisualizationManager(mAd);

        mVisualizationManager.startAdActivity(getContext());

        if (mOnClickListener != null) mOnClickListener.onClick(this);

        if (mAdViewListener != null) mAdViewListener.onAdLeftApplication(this);

    }

    /**
     * Stores the listener instead of attaching it, so callers cannot replace the internal click
     * handling; onClick calls it after opening the ad.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public final void setAdListener(AdViewListener listener) {
        mAdViewListener = listener;
    }

    public final void setType(AdType adType) {
        mAdType = adType;
    }

    public final AdType getType() {
        return mAdType;
    }

    public final AdViewLoader getLoader() {
        return mLoader;
    }

    public final boolean isLoaded() {
        return mLoadState == LoadState.LOADED;
    }

    public final boolean isLoading() {
        return mLoadState == LoadState.LOADING;
    }

    public void setLoadOnAttach(boolean loadOnAttach) {
        mLoadOnAttach = loadOnAttach;
    }

    /**
     * Posted so the check runs after the current layout and visibility changes; an impression is
     * counted only while LOADED, attached, shown and with the screen on.
     */
    private void registerVisualization() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadState != LoadState.LOADED) {
                    return;
                }
                if (mVisualizationManager != null && isAttachedToTheWindow() && isShown() && mPowerManager.isScreenOn()) {
                    mVisualizationManager.registerVisualization(getContext());
                }
            }
        });
    }

    /**
     * For the host's resume: counts the impression again and restarts refresh, the counterpart of
     * onPause cancelling the timer.
     */
    public void onResume() {
        registerVisualization();
        if (isAutoRefreshEnabled()) {
            scheduleRefresh(getAutoRefreshInterval() * 1000);
        }
    }

    public void onPause() {
        cancelRefreshTimer();
    }

    /**
     * Disabling auto refresh cancels the timer, and the DESTROYED state makes later loadAd calls
     * fail with REQUEST_INVALID.
     */
    public void onDestroy() {
        mLoadState = LoadState.DESTROYED;
        setAutoRefreshDisabled();
        setVisibility(View.GONE);
    }

    /**
     * Also clears the scheduled flag, so the next scheduleRefresh can start a new timer.
     */
    private void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            // Remove the current refresh timer.
            mRefreshTimer.cancel();
            mRefreshTimer.purge();
            mRefreshTimer = null;
        }

        mRefreshIsScheduled.set(false);
    }

    /**
     * The delay is in milliseconds; for example, an interval of 30 gives 30000. The task runs on
     * the Timer's own thread and reloads only when the view is shown and the screen is on.
     * Otherwise the cycle stops until attach, onResume or loadAd schedules again.
     */
    private void scheduleRefresh(final long delay) {
        if (!mRefreshIsScheduled.compareAndSet(false, true)) return;

        mRefreshTimer = new Timer();

        mRefreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (DebugFlags.isDebugEnabled()) Log.d(TAG, "AdRefresh task is running. AdView isShown: " + (isShown() && mPowerManager.isScreenOn()) + "");

                if (isShown() && mPowerManager.isScreenOn())
                    loadAd(mAdRequest);

                mRefreshIsScheduled.set(false);
            }
        }, delay);

        if (DebugFlags.isDebugEnabled()) Log.d(TAG, "AdRefresh scheduled: " + delay);
    }

    public int getAutoRefreshInterval() {
        return mAutoRefreshInterval;
    }

    public boolean isAutoRefreshEnabled() {
        return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
    }

    public void setAutoRefreshDisabled() {
        setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
    }

    /**
     * Zero cancels the timer and disables refresh. Other values are clamped to 30 to 120, so 10
     * becomes 30, -5 becomes 30 and 200 becomes 120. A new interval applies only to the next
     * scheduled refresh.
     */
    public void setAutoRefreshInterval(int seconds) {
        if (seconds == AUTO_REFRESH_DISABLED) {
            cancelRefreshTimer();
        } else if (seconds < AUTO_REFRESH_INTERVAL_MIN) {
            seconds = AUTO_REFRESH_INTERVAL_MIN;
        } else if (seconds > AUTO_REFRESH_INTERVAL_MAX) {
            seconds = AUTO_REFRESH_INTERVAL_MAX;
        }

        mAutoRefreshInterval = seconds;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Values under 5 become 5, for example 2 gives 5; there is no upper bound.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout < TIMEOUT_MIN ? TIMEOUT_MIN : timeout;
    }

    protected void setDevelopmentEnabled(boolean developmentEnabled) {
        mDevelopmentEnabled = developmentEnabled;
    }
}
