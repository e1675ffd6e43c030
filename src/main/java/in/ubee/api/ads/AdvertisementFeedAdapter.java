/*
 * Feeds a list with ads fetched page by page. fetchNextPage runs one request at a time on a
 * background thread, parses the response into image or product ads by the type, and posts the new
 * ads and listener callbacks to the main thread. getView inflates or reuses a row whose root must
 * be an AdView, turns its auto refresh off and binds the stored ad with loadContent. mAds is
 * changed only on the main thread, while mNextPage and mIsLoading are used from the fetch thread.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.ubee.api.UbeeClient;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.ImageAd;
import in.ubee.api.models.ProductAd;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.LastLocationStore;
import in.ubee.communication.exception.NetworkException;
import in.ubee.resources.exception.UbeeException;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AdvertisementFeedAdapter extends BaseAdapter {
    private static final int DEFAULT_LIMIT_PER_PAGE = 10;

    /**
     * Set while a fetch thread runs, so repeated fetchNextPage calls start no second request.
     */
    private AtomicBoolean mIsLoading;
    private int mLimitPerPage;
    /**
     * The page to request next. It starts at 1 and moves on only after a page is parsed without
     * error, so a failed page is requested again on the next fetch.
     */
    private int mNextPage = 1;
    private LayoutInflater mInflater;
    private int mItemViewLayoutId;
    private Context mContext;
    private List<AdModel> mAds;
    private Handler mHandler;
    private AdType mType;
    private AdFeedListener mListener;

    public AdvertisementFeedAdapter(Context context, AdType type, int itemViewLayoutId) {
        this(context, type, itemViewLayoutId, DEFAULT_LIMIT_PER_PAGE);
    }

    /**
     * Validates the type first and starts loading the first page at once, so the constructor
     * already spawns a fetch thread.
     */
    public AdvertisementFeedAdapter(Context context, AdType type, int itemViewLayoutId, int limitPerPage) {
        validateType(type);

        mContext = context;
        mType = type;
        mLimitPerPage = limitPerPage;
        mItemViewLayoutId = itemViewLayoutId;
        mInflater = LayoutInflater.from(context);
        mIsLoading = new AtomicBoolean();
        mHandler = new Handler(Looper.getMainLooper());
        mAds = new ArrayList<>();
        fetchNextPage();
    }

    public void setAdFeedListener(AdFeedListener listener) {
        mListener = listener;
    }

    /**
     * A type not listed throws InvalidParameterException; a null type throws NullPointerException
     * from the switch itself.
     */
    private void validateType(AdType type) {
        switch (type) {
            case DISPLAY_TILE:
            case DISPLAY_BANNER_LARGE:
            case DISPLAY_BANNER_SMALL:
            case NATIVE_COUPON:
            case NATIVE_LARGE:
            case NATIVE_SMALL:
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
                return;
        }

        throw new InvalidParameterException("Invalid ad type to feed: " + type);
    }

    public void fetchNextPage() {
        // A call while another fetch is running is dropped, not queued.
        if (mIsLoading.compareAndSet(false, true)) {
            Thread fetchNextPageTask = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final AdRequest request = AdRequest.defaultRequest(mContext);

                        final AdRequestParams params = new AdRequestParams(
                                mContext,
                                mType,
                                request,
                                AdView.TIMEOUT_DEFAULT,
                                mNextPage,
                                mLimitPerPage
                        );

                        params.setPosition(LastLocationStore.getInstance(mContext).getLastLocation());

                        JSONObject response = UbeeClient.getInstance(mContext).requestAdvertisementFeed(params);
                        AdType type = params.getType();

                        // A type that is neither display nor native appends nothing but still
                        // reports the page as loaded.
                        if (type.isDisplay()) {
                            List<ImageAd> imageAds = ImageAd.parseImageAds(response);
                            for (ImageAd ad : imageAds) {
                                ad.setAdType(type);
                            }

                            appendAds(imageAds);

                        } else if (type.isNative()) {
                            List<ProductAd> productAds = ProductAd.parseProductAds(response);
                            for (ProductAd ad : productAds) {
                                ad.setAdType(type);
                            }

                            appendAds(productAds);
                        }

                        // Posted after appendAds on the same handler, so the listener runs once
                        // the page's ads are already in the list.
                        notifyPageLoaded(mNextPage);

                        mNextPage++;

                    } catch (NetworkException networkException) {
                        // Every failure ends in onAdvertisementUnavailable; only unexpected
                        // throwables are also sent to the error reporter.
                        notifyUnavailable();
                    } catch (UbeeException sdkException) {
                        notifyUnavailable();
                    } catch (Throwable e) {
                        ErrorReporter.reportException(mContext, "AdvertisementFeedAdapter", e);
                        notifyUnavailable();
                    } finally {
                        // Cleared in finally so a failed fetch does not block later ones.
                        mIsLoading.set(false);
                    }
                }

                // Posted so mAds and notifyDataSetChanged change on the main thread, where
                // getCount and getView read them.
                private void appendAds(final List<? extends AdModel> ad) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAds.addAll(ad);
                            notifyDataSetChanged();
                        }
                    });
                }

                private void notifyPageLoaded(final int page) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.onPageLoaded(page);
                        }
                    });
                }


                private void notifyUnavailable() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.onAdvertisementUnavailable();
                        }
                    });
                }
            }, "AdvertismentFeed");

            fetchNextPageTask.start();
        }
    }

    @Override
    public int getCount() {
        return mAds == null ? 0 : mAds.size();
    }

    @Override
    public Object getItem(int position) {
        return mAds == null ? null : mAds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated root, or the recycled row, is cast to AdView, so the item layout must have
        // an AdView subclass as its root.
        AdView adView = (AdView) (convertView == null ? mInflater.inflate(mItemViewLayoutId, parent, false): convertView);

        // Rows never refresh themselves; each shows the stored ad for its position, and a recycled
        // row bound to a different ad gets a fresh visualization manager inside loadContent.
        adView.setAutoRefreshDisabled();
        adView.loadContent(mAds.get(position));

        return adView;
    }
}
