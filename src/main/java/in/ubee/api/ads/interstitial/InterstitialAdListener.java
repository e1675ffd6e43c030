/*
 * Callbacks that InterstitialAd and DefaultInterstitialView raise when an interstitial loads,
 * opens, sends the user away, fails or closes.
 */
package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

public interface InterstitialAdListener {

    void onAdReady(InterstitialAd interstitialAd);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdLeftApplication(InterstitialAd interstitialAd);

    void onAdError(InterstitialAd interstitialAd, AdError error);

    void onAdClosed(InterstitialAd interstitialAd);

}
