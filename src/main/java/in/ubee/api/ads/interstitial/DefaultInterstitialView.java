/*
 * Builds the full-screen view for the interstitial that InterstitialAd.show stored in
 * AdRequestManager: a centered web image on an overlay color, with a close button in the top end
 * corner. The constructor reads that stored ad and its listener and fires onAdOpened. createView
 * wires the two clicks and records a visualization. destroy clears the stored ad and drops the
 * view's references, after which notifyClosed reports nothing.
 */
package in.ubee.api.ads.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.ubee.api.ads.AdRequestManager;
import in.ubee.api.ads.AdVisualizationManager;
import in.ubee.api.models.ImageAd;
import in.ubee.api.private_.UiResources;
import in.ubee.api.ui.views.WebImageView;

public class DefaultInterstitialView implements InterstitialView {

    /**
     * Built from the stored ad's model; it records visualizations and opens the ad's target.
     */
    private AdVisualizationManager adTracker;
    private InterstitialAdListener listener;
    private InterstitialAd interstitialAd;
    private Activity activity;

    public DefaultInterstitialView(Activity activity, InterstitialAd ad) {
        // The ad comes from AdRequestManager rather than the ad argument, so InterstitialAd.show
        // must have stored it before this view is built.
        interstitialAd = AdRequestManager.getInstance(activity).getInterstitialAd();
        this.listener = interstitialAd.getInterstitialAdListener();
        this.adTracker = new AdVisualizationManager(interstitialAd.getAd());

        if (listener != null) {
            listener.onAdOpened(interstitialAd);
        }

        this.activity = activity;
    }

    /**
     * Builds a new view tree and registers one visualization on each call; the lint suppression
     * covers the inlined Gravity.END constant.
     */
    @SuppressLint("InlinedApi")
    @Override
    public ViewGroup createView() {
        Resources res = activity.getResources();
        // 10 dp converted to pixels for the close button padding and truncated by the cast, so at
        // density 1.5 it is 15 px.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                res.getDisplayMetrics());

        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(UiResources.getOverlayColor(activity));

        WebImageView adImage = new WebImageView(activity);
        ImageView closeButton = new ImageView(activity);
        closeButton.setPadding(margin, margin, margin, margin);

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // END puts the button at the top right in left-to-right layouts and at the top left in
        // right-to-left ones.
        closeButtonParams.gravity = Gravity.TOP | Gravity.END;

        closeButton.setImageResource(UiResources.getCloseButtonIcon(activity));

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The activity is finished first, so the listener hears of the close while the
                // screen is already going away.
                activity.finish();
                if (listener != null) {
                    listener.onAdClosed(interstitialAd);
                }
            }
        });

        // The cast requires an ImageAd model; any other model type throws ClassCastException here.
        ImageAd imageAd = (ImageAd) interstitialAd.getAd();
        adImage.setImageUrl(imageAd.getImageSource());

        adImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdLeftApplication(interstitialAd);
                }

                // The listener is told the user is leaving before the tracker opens the ad's
                // target from this activity.
                adTracker.startAdActivity(activity);
            }
        });

        container.addView(adImage, adParams);
        container.addView(closeButton, closeButtonParams);

        // The visualization is counted when the view is built, before the caller attaches it.
        adTracker.registerVisualization(activity);
        return container;
    }

    @Override
    public void notifyClosed() {
        // After destroy, interstitialAd is null and no close is reported.
        if (interstitialAd != null) {
            if (listener != null) {
                listener.onAdClosed(interstitialAd);
            }
        }
    }

    @Override
    public void destroy() {
        // The null check turns a second destroy into a no-op; clearing the manager's ad releases
        // the instance that show stored there.
        if (interstitialAd != null) {
            AdRequestManager.getInstance(activity).setInterstitialAd(null);
            interstitialAd = null;
            listener = null;
            adTracker = null;
        }
    }

}
