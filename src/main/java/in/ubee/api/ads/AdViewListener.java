/*
 * Callbacks an ad view reports: ready, error, and leaving the application.
 */
package in.ubee.api.ads;

public interface AdViewListener {
    void onAdViewReady(AdView adView);
    void onAdError(AdView adView, AdError error);
    void onAdLeftApplication(AdView adView);
}
