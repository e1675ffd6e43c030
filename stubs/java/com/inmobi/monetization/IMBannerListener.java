/*
 * Stand-in for the InMobi SDK 4.x (com.inmobi), an ad service that is not rebuilt here: the
 * listener of a banner.
 */
package com.inmobi.monetization;

import java.util.Map;

public interface IMBannerListener {
    void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);

    void onBannerRequestSucceeded(IMBanner banner);

    void onBannerInteraction(IMBanner banner, Map<String, String> params);

    void onShowBannerScreen(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);

    void onLeaveApplication(IMBanner banner);
}
