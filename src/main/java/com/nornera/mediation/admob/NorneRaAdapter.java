/*
 * Bridges AdMob custom-event calls to the NorneRa SDK for both banners and interstitials. Each
 * request first hands the server parameter to setupNorneRa, which splits it into key and secret.
 * It then builds a NorneRa banner view or interstitial, forwards that object's callbacks to the
 * AdMob listener, and loads it with a NorneRa request built from the mediation request's age,
 * gender and test flag. The banner view and interstitial from the last request are kept in fields,
 * so showInterstitial and destroy act on those.
 */
package com.nornera.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.nornera.mediation.util.NorneRaUtils;

import in.ubee.android.view.AdvertisementView;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;
import in.ubee.api.profile.UserProfile;

/**
 * This Adapter provides access to NorneRa banner and interstitial ads through the Google
 * Admob Custom Events API.
 * <p/>
 * <p/>
 * To use this adapter together with AdMob it is necessary to configure your NorneRa app key and
 * app secret in the server-side using the following format:
 * <p/>
 * [APP_KEY + APP_SECRET]
 * <p/>
 * with no delimiters and no spaces.
 * <p/>
 * APP_KEY:     the 64 chars string for your NorneRa app key.
 * APP_SECRET:  the 64 chars string for your NorneRa app secret.
 * <p/>
 */
public class NorneRaAdapter implements CustomEventBanner, CustomEventInterstitial
{
    /**
     * Banner view from the last requestBannerAd whose size matched an AdType. It stays null if no
     * such request was made, and destroy releases it.
     */
    private AdvertisementView mAdvertisementView;
    /**
     * Interstitial from the last requestInterstitialAd, which replaces any earlier one.
     * showInterstitial reads it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Loads one NorneRa banner for the given AdMob size. A size that matches no AdType exactly
     * fails at once, and no view is built.
     */
    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
                                String label, String serverParameter, AdSize size,
                                MediationAdRequest mediationAdRequest, Object customEventExtras)
    {
        // Setup runs before the size check, so the credentials are registered even when the size
        // is rejected. A parameter of the wrong length skips setup, and the request still goes on.
        setupNorneRa(activity, serverParameter);

        // Null means the size matched no NorneRa type exactly. The listener is then told of the
        // failure, and mAdvertisementView keeps its earlier value.
        AdType adType = convertAdSizeToAdType(size);

        if(adType == null)
        {
            Log.w("NorneRa", "Requested AdSize is incompatible: " + size);
            listener.onFailedToReceiveAd();
        }

        else
        {
            mAdvertisementView = new AdvertisementView(activity);
            // With auto refresh off, the view shows the ad from the loadAd call below. Each new
            // AdMob request builds a new view.
            mAdvertisementView.setAutoRefreshDisabled();
            mAdvertisementView.setType(adType);
            mAdvertisementView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.i("NorneRa", "Ad clicked");
                    listener.onClick();
                }
            });

            // Ready passes the view itself to AdMob for display. An error reports failure and then
            // destroys the view.
            mAdvertisementView.setAdListener(new AdViewListener()
            {
                @Override
                public void onAdViewReady(AdView adView)
                {
                    Log.i("NorneRa", "Ad ready");
                    listener.onReceivedAd(adView);
                }

                @Override
                public void onAdLeftApplication(AdView adView)
                {
                    Log.i("NorneRa", "Ad left application");
                    listener.onLeaveApplication();
                }

                @Override
                public void onAdError(AdView adView, AdError adError)
                {
                    Log.i("NorneRa", "Ad error: " + adError);
                    listener.onFailedToReceiveAd();
                    mAdvertisementView.onDestroy();
                }
            });

            // The result arrives through the listener set above, not as a return value.
            mAdvertisementView.loadAd(convertMediationAdRequestToAdRequest(mediationAdRequest));
        }
    }

    /**
     * Creates a new interstitial on each call and maps its five callbacks one to one onto the
     * AdMob listener. Ready maps to received, opened to present, closed to dismiss, and
     * left-application to leave-application.
     */
    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener,
                                      Activity activity, String label,
                                      String serverParameter, MediationAdRequest mediationAdRequest,
                                      Object customEventExtra)
    {
        setupNorneRa(activity, serverParameter);

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdReady(InterstitialAd interstitialAd)
            {
                Log.i("NorneRa", "Ad ready");
                listener.onReceivedAd();
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd)
            {
                Log.i("NorneRa", "Ad opened");
                listener.onPresentScreen();
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, AdError adError)
            {
                Log.i("NorneRa", "Ad error: " + adError);
                listener.onFailedToReceiveAd();
            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd)
            {
                Log.i("NorneRa", "Ad closed");
                listener.onDismissScreen();
            }

            @Override
            public void onAdLeftApplication(InterstitialAd interstitialAd)
            {
                Log.i("NorneRa", "Ad left application");
                listener.onLeaveApplication();
            }
        });

        mInterstitialAd.loadAd(convertMediationAdRequestToAdRequest(mediationAdRequest));
    }

    @Override
    public void showInterstitial()
    {
        // The null check covers a call before any interstitial request. isLoaded covers a call
        // before onAdReady, in which case nothing is shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
    }

    @Override
    public void destroy()
    {
        // Null when no banner was built, for example after an incompatible size.
        if (mAdvertisementView != null)
        {
            mAdvertisementView.onDestroy();
        }
    }

    // Helper Methods for NorneRa API
    private static in.ubee.api.ads.AdRequest
    convertMediationAdRequestToAdRequest(MediationAdRequest mediationAdRequest)
    {
        // Copies the age, gender and test flag from the AdMob request into a NorneRa request. No
        // other mediation fields are passed on.
        in.ubee.api.ads.AdRequest adRequest = new in.ubee.api.ads.AdRequest();
        adRequest.setUserProfile(new UserProfile(getAge(mediationAdRequest),
                                                 getGender(mediationAdRequest)));
        // An AdMob test request turns on NorneRa development mode.
        adRequest.setDevelopmentEnabled(mediationAdRequest.isTesting());

        return adRequest;
    }

    private static int getAge(MediationAdRequest mediationAdRequest)
    {
        // getAgeInYears returns a boxed Integer that can be null. Null becomes 0 so the unboxing
        // on return does not throw.
        Integer age = mediationAdRequest.getAgeInYears();
        if (age == null)
        {
            age = 0;
        }

        return age;
    }

    private static UserProfile.Gender getGender(MediationAdRequest mediationAdRequest)
    {
        UserProfile.Gender gender;
        // Only MALE and FEMALE map directly. Any other value becomes UNDEFINED.
        switch (mediationAdRequest.getGender())
        {
            case MALE:
                gender = UserProfile.Gender.MALE;
                break;
            case FEMALE:
                gender = UserProfile.Gender.FEMALE;
                break;
            default:
                gender = UserProfile.Gender.UNDEFINED;
        }

        return gender;
    }


    private static AdType convertAdSizeToAdType(AdSize adSize)
    {
        // Types are tried in this order, and the first exact width and height match wins. For
        // example, a 300 by 250 AdSize maps only if one of these types has width 300 and height
        // 250 in dp. Otherwise the result is null.
        return adSizeEqualsAdType(adSize, AdType.DISPLAY_BANNER_SMALL) ? AdType.DISPLAY_BANNER_SMALL
                : adSizeEqualsAdType(adSize, AdType.DISPLAY_BANNER_LARGE) ? AdType.DISPLAY_BANNER_LARGE
                : adSizeEqualsAdType(adSize, AdType.DISPLAY_TILE) ? AdType.DISPLAY_TILE
                : adSizeEqualsAdType(adSize, AdType.DISPLAY_FULLSCREEN) ? AdType.DISPLAY_FULLSCREEN
                : adSizeEqualsAdType(adSize, AdType.DISPLAY_FULLSCREEN_LANDSCAPE) ? AdType.DISPLAY_FULLSCREEN_LANDSCAPE
                : null;
    }

    private static boolean adSizeEqualsAdType(AdSize adSize, AdType adType)
    {
        // Both dimensions must match. A size equal in width but one unit off in height does not
        // count.
        return adSize.getWidth() == adType.getWidthDp() && adSize.getHeight() == adType.getHeightDp();
    }

    private void setupNorneRa(Context context, String serverParameter)
    {
        // The parameter must be exactly 128 characters, with no delimiter. Characters 0 to 63
        // become the key and 64 to 127 the secret. A null, 127 or 129 character value makes no
        // setup call.
        if(serverParameter != null && serverParameter.length() == 128)
        {
            String key = serverParameter.substring(0, 64);
            String secret = serverParameter.substring(64);

            NorneRaUtils.setupNorneRa(context, key, secret);
        }
    }
}
