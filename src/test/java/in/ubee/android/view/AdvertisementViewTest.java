/*
 * Builds an AdvertisementView from attribute strings alone and checks how each was parsed. It then
 * attaches the view to an activity and pumps the main looper until the listener reports. The
 * loaded native ad must fill the title and button, and the request must carry the native list type
 * and the development flag.
 */
package in.ubee.android.view;

import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An AdvertisementView set up by its ub attributes, as a layout file gives them, loads its native
 * ad once it is attached.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementViewTest {

    @Test
    public void viewFromItsAttributesLoadsItsNativeAdOnAttach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init resets the SDK and sets the ads key and secret, so the view can load with no
        // further setup.
        UbeeTestSupport.init(activity.getApplication());
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ubAdType, "native_small")
                .addAttribute(R.attr.ubLoadOnAttach, "true")
                .addAttribute(R.attr.ubAutoRefreshInterval, "max_interval")
                .addAttribute(R.attr.ubTimeout, "10")
                .addAttribute(R.attr.ubDevelopmentEnabled, "true")
                .build();
        AdvertisementView view = new AdvertisementView(activity, attrs);
        assertEquals(AdType.NATIVE_SMALL, view.getType());
        // The value max_interval is read as 120, and the timeout string 10 as 10.
        assertEquals(120, view.getAutoRefreshInterval());
        assertEquals(10, view.getTimeout());

        final List<Object> events = new ArrayList<Object>();
        view.setAdListener(new AdViewListener() {
            public void onAdViewReady(AdView v) { events.add("ready"); }
            public void onAdError(AdView v, AdError e) { events.add(e); }
            public void onAdLeftApplication(AdView v) { }
        });
        // The view is attached here and loadAd is never called, so with ubLoadOnAttach set to
        // true, attaching is what starts the load.
        activity.setContentView(view);
        await("ad answered", () -> !events.isEmpty());
        assertEquals("ready", events.get(0));
        assertEquals("Word of the day", ((TextView) view.findViewById(R.id.ub_title)).getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.ub_button)).getText().toString());
        String request = requests("GET /api/v1/ad_for").get(0);
        // native_small goes out as type native_small_list; the request string is the failure
        // message.
        assertEquals(request, true, request.contains("&type=native_small_list&") && request.contains("&dev=true"));
        view.onPause();
    }
}
