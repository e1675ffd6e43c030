/*
 * Stand-in for the legacy Google AdMob mediation API (com.google.ads), an ad service that is not
 * rebuilt here: a banner custom event, which mediation loads by class name.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
            AdSize size, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void destroy();
}
