/*
 * Adapts MoPub banner custom events to NorneRa. loadBanner first passes the server extras to
 * MoPubUtils for setup. It then reads the banner size from the ad_width and ad_height extras and
 * maps it to a NorneRa AdType. With a type found, it builds a single-load AdvertisementView whose
 * click and ad callbacks go to the MoPub listener. onInvalidate releases that view.
 */
package com.nornera.mediation.mopub;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import in.ubee.android.view.AdvertisementView;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;

import java.util.Map;

/**
 * This Adapter provides access to NorneRa banner ads through the MoPub SDK Custom Events API.
 */
public class NorneRaBannerAdapter extends CustomEventBanner
{
    /**
     * Null until a load finds a matching AdType. It is released in onInvalidate.
     */
    private AdvertisementView mAdvertisementView;
    /**
     * Keys in serverExtras that carry the banner size in pixels or dp, as strings.
     */
    private static final String AD_WIDTH = "ad_width";
    private static final String AD_HEIGHT = "ad_height";

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener listener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        // Setup runs before the size is parsed, so it happens even for a banner that is then
        // rejected.
        MoPubUtils.setupNorneRa(context, serverExtras);

        AdType adType = getAdType(serverExtras);

        if(adType == null)
        {
            // A missing size and an unmatched size both end here as a configuration error. No view
            // is built.
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

        else
        {
            mAdvertisementView = new AdvertisementView(context);
            mAdvertisementView.setAutoRefreshDisabled();
            mAdvertisementView.setType(adType);

            mAdvertisementView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onBannerClicked();
                }
            });

            mAdvertisementView.setAdListener(new AdViewListener()
            {
                @Override
                public void onAdViewReady(AdView adView)
                {
                    listener.onBannerLoaded(adView);
                }

                @Override
                public void onAdLeftApplication(AdView adView)
                {
                    listener.onLeaveApplication();
                }

                @Override
                public void onAdError(AdView adView, AdError adError)
                {
                    // The NorneRa error is translated to a MoPub code before the view is
                    // destroyed.
                    listener.onBannerFailed(MoPubUtils.convertAdErrorToMoPubError(adError));
                    mAdvertisementView.onDestroy();
                }
            });

            // Called without a request argument, so no age, gender or test flag is sent from this
            // adapter.
            mAdvertisementView.loadAd();
        }
    }

    @Override
    protected void onInvalidate()
    {
        if (mAdvertisementView != null)
        {
            mAdvertisementView.onDestroy();
        }
    }

    // Helpers
    private AdType getAdType(Map<String, String> serializedParams)
    {
        // Stays null when a size is missing or matches no type.
        AdType adType = null;

        String width = serializedParams.get(AD_WIDTH);
        String height = serializedParams.get(AD_HEIGHT);

        if(width != null &&
           height != null)
        {
            // parseInt throws NumberFormatException on non-numeric text such as "320dp". It is not
            // caught here, so it leaves loadBanner.
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);

            // For example, "320" and "50" become w=320 and h=50. MoPubUtils decides which type, if
            // any, that size maps to.
            adType = MoPubUtils.getAdType(w, h);

            if(adType == null)
            {
                Log.w("NorneRa", width + "x" + height + " is not compatible with any NorneRa type.");
            }
        }
        else
        {
            Log.w("NorneRa", "The banner size was not sent.");
        }

        return adType;
    }
}
