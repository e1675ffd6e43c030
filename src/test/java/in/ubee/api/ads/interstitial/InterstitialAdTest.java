/*
 * Takes an InterstitialAd through load, show, close and a second show in one test. events records
 * each callback in order, so its toString fixes both which callbacks fired and their order. The
 * show intent is fed to a Robolectric-built AdActivity. Its default view is inspected by child
 * position: a WebImageView first and a close control second.
 */
package in.ubee.api.ads.interstitial;

import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import in.ubee.api.UbeeTestSupport;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ui.views.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An interstitial loads its full-screen ad, shows it once in AdActivity's default view, and
 * reports opened and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void loadedInterstitialShowsOnceAndReportsOpenedAndClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UbeeTestSupport.init(activity.getApplication());
        final List<Object> events = new ArrayList<Object>();
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onAdReady(InterstitialAd a) { events.add("ready"); }
            public void onAdOpened(InterstitialAd a) { events.add("opened"); }
            public void onAdLeftApplication(InterstitialAd a) { events.add("left"); }
            public void onAdError(InterstitialAd a, AdError e) { events.add(e); }
            public void onAdClosed(InterstitialAd a) { events.add("closed"); }
        });
        ad.loadAd();
        await("interstitial answered", () -> !events.isEmpty());
        // Loading gives exactly one callback, ready; opened comes only with show.
        assertEquals("[ready]", events.toString());
        assertTrue(ad.isLoaded());
        assertTrue(requests("GET /api/v1/ad_for").get(0).contains("&type=display_full_screen&"));

        ad.show();
        Intent show = shadowOf(activity).getNextStartedActivity();
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, show).setup().get();
        assertEquals("[ready, opened]", events.toString());
        // On the default portrait screen, AdActivity asks for sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, adActivity.getRequestedOrientation());
        ViewGroup screen = (ViewGroup) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(screen.getChildAt(0) instanceof WebImageView);
        await("impression", () -> requests("GET /track/view?ad=display_full_screen").size() == 1);

        // Child 1 of the screen is the close control: tapping it reports closed and finishes
        // AdActivity.
        screen.getChildAt(1).performClick();
        assertEquals("[ready, opened, closed]", events.toString());
        assertTrue(adActivity.isFinishing());

        // A second show on the same interstitial gives REQUEST_INVALID as the fourth event instead
        // of opening again.
        ad.show();
        assertEquals(AdError.REQUEST_INVALID, events.get(3));
    }
}
