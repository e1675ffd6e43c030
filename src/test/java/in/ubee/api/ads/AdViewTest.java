/*
 * Drives AdvertisementView instances inside a Robolectric activity, using the server URL that
 * UbeeTestSupport.init returns. Each listener callback goes into events as a string or as the
 * AdError itself. adView builds a view with a type and auto-refresh off, and shown attaches it,
 * loads an ad and waits for the first callback. Requests the SDK makes are checked through
 * UbeeTestSupport.requests, which matches on the start of the request line. The native tests bind
 * ProductAd models directly with loadContent rather than loading them over the network.
 */
package in.ubee.api.ads;

import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.android.view.AdvertisementView;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.models.ProductAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An AdView given its type in code: the ad from ad_for with its image, the impression, the tap
 * through AdActivity, and the errors; a native view that shows one ad after another.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Activity activity;
    private String server;
    /**
     * Shared by the listener and the assertions; shown clears it before each load, so index 0 is
     * always the answer to that load.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = UbeeTestSupport.init(activity.getApplication());
    }

    private AdView adView(AdType type) {
        AdView view = new AdvertisementView(activity);
        view.setType(type);
        // No refresh timer outlives the test.
        view.setAutoRefreshDisabled();
        // Ready and left are stored as strings and errors as the AdError value, so a test compares
        // event 0 against either kind with assertEquals.
        view.setAdListener(new AdViewListener() {
            public void onAdViewReady(AdView v) { events.add("ready"); }
            public void onAdError(AdView v, AdError e) { events.add(e); }
            public void onAdLeftApplication(AdView v) { events.add("left"); }
        });
        return view;
    }

    private AdView shown(AdView view) throws Exception {
        events.clear();
        // The view is attached before loadAd, and await polls until any callback arrives, whether
        // success or error.
        activity.setContentView(view);
        view.loadAd();
        await("ad answered", () -> !events.isEmpty());
        return view;
    }

    @Test
    public void adViewShowsTheAdWithItsImageAndCountsOneImpression() throws Exception {
        AdView view = shown(adView(AdType.DISPLAY_BANNER_SMALL));
        assertEquals("ready", events.get(0));
        assertEquals(View.VISIBLE, view.getVisibility());
        ImageView image = (ImageView) view.findViewById(R.id.ub_content_image);
        await("image shown", () -> image.getDrawable() != null);
        // The first ad_for request must name DISPLAY_BANNER_SMALL as display_small, and the banner
        // image is fetched exactly once.
        assertTrue(requests("GET /api/v1/ad_for?access_token=").get(0).contains("&type=display_small&"));
        assertEquals(1, requests("GET /images/ad_320x50.png").size());

        await("impression", () -> requests("GET /track/view?ad=display_small").size() == 1);
        // A resume and pause after the impression must not send a second view track; the 300 ms
        // sleep gives a late request time to arrive before the count is read.
        view.onResume();
        view.onPause();
        Thread.sleep(300);
        assertEquals(1, requests("GET /track/view?ad=display_small").size());
    }

    @Test
    public void tapOpensTheDeepLinkRegistersTheClickAndReportsTheReturnWithItsDuration() throws Exception {
        AdView view = shown(adView(AdType.DISPLAY_BANNER_SMALL));
        // The tap reaches the listener as left, event 1 after ready, and starts AdActivity rather
        // than the deep link itself.
        view.findViewById(R.id.ub_content_image).performClick();
        assertEquals("left", events.get(1));
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), click.getComponent().getClassName());

        // AdActivity, built from the click intent, is what opens the deep link and registers the
        // click.
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, click).setup();
        assertEquals("words://puzzle/today", shadowOf(adActivity.get()).getNextStartedActivity().getDataString());
        await("click registered", () -> requests("GET /track/click?ad=display_small").size() == 1);

        // The 50 ms spent paused is a lower bound on the time away, so the reported duration must
        // be at least 50 and, as a sanity bound, below 10000.
        Thread.sleep(50);
        adActivity.pause().resume();
        await("back to app", () -> requests("GET /track/back?ad=display_small&duration=").size() == 1);
        // The duration is whatever follows duration= in the first back request, parsed as a long.
        long duration = Long.parseLong(requests("GET /track/back").get(0).replaceAll(".*duration=", ""));
        assertTrue(String.valueOf(duration), duration >= 50 && duration < 10000);
        assertTrue(adActivity.get().isFinishing());
    }

    @Test
    public void errorsComeBackAsAdErrors() throws Exception {
        // The stand-in has no display_tile ad: its "errors" body says no ad is available.
        shown(adView(AdType.DISPLAY_TILE));
        assertEquals(AdError.NO_FILL, events.get(0));

        // A view with no type and a view loaded after onDestroy both answer REQUEST_INVALID.
        shown(adView(null));
        assertEquals(AdError.REQUEST_INVALID, events.get(0));

        AdView destroyed = adView(AdType.DISPLAY_BANNER_SMALL);
        destroyed.onDestroy();
        shown(destroyed);
        assertEquals(AdError.REQUEST_INVALID, events.get(0));
    }

    private AdView coupon() {
        // Built the way layout inflation would build it, with the type given through the ubAdType
        // attribute as native_coupon.
        return new AdvertisementView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ubAdType, "native_coupon").build());
    }

    private ProductAd product(String image, String prices) throws Exception {
        // prices is spliced into the JSON right after the image URL, so it must be empty or start
        // with a comma.
        return new ProductAd(new JSONObject("{\"title\": \"Letter pack\", \"iurl\": \"" + server + image + "\"" + prices + "}"));
    }

    @Test
    public void aReusedNativeViewShowsThePricesAndDiscountOfItsNextAd() throws Exception {
        AdView view = coupon();
        // Whatever the first binding, without prices, did to the price views, the second binding
        // must leave all three visible and show the discount as 50%.
        view.loadContent(product("/images/ad_64x64.png", ""));
        view.loadContent(product("/images/ad_64x64.png",
                ", \"non_promotional_price\": 19.9, \"promotional_price\": 9.9, \"discount_percentage\": 50"));
        for (int id : new int[] {R.id.ub_discount_percentage, R.id.ub_original_price, R.id.ub_price}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
        assertEquals("50%", ((TextView) view.findViewById(R.id.ub_discount_percentage)).getText().toString());
    }

    @Test
    public void aReusedNativeViewShowsTheCachedImageOfItsNextAd() throws Exception {
        AdView view = coupon();
        activity.setContentView(view);
        ImageView image = (ImageView) view.findViewById(R.id.ub_content_image);
        view.loadContent(product("/images/ad_64x64.png", ""));
        await("image shown", () -> image.getDrawable() != null && image.getVisibility() == View.VISIBLE);
        // Bound to an ad whose image is still loading, then back to the first one.
        view.loadContent(product("/images/ad_64x64.png?next", ""));
        view.loadContent(product("/images/ad_64x64.png", ""));
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void autoRefreshAndTimeoutStayInTheirBounds() {
        AdView view = new AdvertisementView(activity);
        // The interval defaults to 30 and is held within 30 to 120: 10 becomes 30, 300 becomes
        // 120, and 0 turns auto-refresh off. A timeout of 1 is raised to 5.
        assertEquals(30, view.getAutoRefreshInterval());
        view.setAutoRefreshInterval(10);
        assertEquals(30, view.getAutoRefreshInterval());
        view.setAutoRefreshInterval(300);
        assertEquals(120, view.getAutoRefreshInterval());
        view.setAutoRefreshInterval(0);
        assertTrue(!view.isAutoRefreshEnabled());
        view.setTimeout(1);
        assertEquals(5, view.getTimeout());
    }
}
