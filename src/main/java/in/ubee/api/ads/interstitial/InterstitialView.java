package in.ubee.api.ads.interstitial;

import android.view.ViewGroup;

/**
 * Contract for a full-screen ad view: createView builds it, notifyClosed reports closing, and
 * destroy releases references.
 */
public interface InterstitialView {

    /**
     * Creates the view that will be shown in front of the app
     *
     * @return the ViewGroup that contains all the interstitial view
     */
	ViewGroup createView();

    /**
     * Notifies the listener that the fullscreen ad was closed.
     */
	void notifyClosed();

    /**
     * Releases the references held by this view.
     */
	void destroy();

}
