/*
 * Drives the AdMob and MoPub adapters against the in.ubee SDK and records every listener call, in
 * order, in one events list, which each test then asserts on. setUp builds a fresh Activity and
 * resets the SDK before each test, so requests() returns only this test's traffic. The AdMob
 * adapter takes its credentials as one server parameter, KEY followed by SECRET. The MoPub adapter
 * takes them as ads_key and ads_secret entries in serverExtras, next to the ad size.
 */
package com.nornera.mediation;

import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import in.ubee.api.UbeeOptions;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the mediation SDKs: each loads the adapter named in its server settings by class name and
 * calls it as the SDK does, and the adapter serves in.ubee ads from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExampleTest {
    /**
     * Each is 64 copies of one letter; the AdMob parameter is their 128-character concatenation.
     */
    private static final String KEY = repeat('k'), SECRET = repeat('s');

    private Activity activity;
    /**
     * Listeners add views, strings or error codes here; as an instance field it starts empty for
     * each test.
     */
    private final List<Object> events = new ArrayList<Object>();

    private static String repeat(char c) {
        // A new 64-char array holds only NUL characters, and replace turns each into c.
        return new String(new char[64]).replace('\0', c);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // reset clears the SDK singletons and records the server's request count, which requests()
        // later skips past.
        UbeeTestSupport.reset();
    }

    /**
     * Records a received view as the view itself, and failure, click and leaving as strings.
     */
    private CustomEventBannerListener admobBannerListener() {
        return new CustomEventBannerListener() {
            public void onReceivedAd(View view) { events.add(view); }
            public void onFailedToReceiveAd() { events.add("failed"); }
            public void onClick() { events.add("click"); }
            public void onLeaveApplication() { events.add("left"); }
        };
    }

    /** What MoPub does: its CustomEventBanner calls are package-private to its own package. */
    private void mopubLoadBanner(Object adapter, Map<String, String> serverExtras) throws Exception {
        // getDeclaredMethod is called on MoPub's own CustomEventBanner class because the adapter
        // only overrides the method; setAccessible lets the call cross the package boundary.
        Method load = com.mopub.mobileads.CustomEventBanner.class.getDeclaredMethod("loadBanner", Context.class,
                com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener.class, Map.class, Map.class);
        load.setAccessible(true);
        // The first map is empty, so the adapter can only take its settings from serverExtras.
        load.invoke(adapter, activity, new com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View view) { events.add(view); }
            public void onBannerFailed(MoPubErrorCode code) { events.add(code); }
            public void onBannerClicked() { events.add("click"); }
            public void onLeaveApplication() { events.add("left"); }
        }, new HashMap<String, Object>(), serverExtras);
    }

    @Test
    public void admobBannerGetsAnAdViewWithTheRequestTargeting() throws Exception {
        // The same NorneRaAdapter class is cast to CustomEventBanner here and to
        // CustomEventInterstitial in the next test.
        CustomEventBanner banner = (CustomEventBanner) Class.forName("com.nornera.mediation.admob.NorneRaAdapter").newInstance();
        // Age 25, MALE and the true flag must reach the ad request as age=25, gender=masculine and
        // dev=true, and the 320x50 size as type display_small.
        banner.requestBannerAd(admobBannerListener(), activity, "NorneRa", KEY + SECRET, new AdSize(320, 50),
                new MediationAdRequest(25, AdRequest.Gender.MALE, true), null);
        await("banner answered", () -> !events.isEmpty());
        assertTrue(events.get(0) instanceof AdView);
        // The first 64 characters of the combined parameter are stored as the ads key.
        assertEquals(KEY, UbeeOptions.getInstance(activity).getAdsKey());
        String sent = requests("GET /api/v1/ad_for").get(0);
        assertTrue(sent, sent.contains("&type=display_small&") && sent.contains("&age=25&gender=masculine&")
                && sent.contains("&dev=true"));
        // destroy must leave the delivered view GONE, as checked next.
        banner.destroy();
        assertEquals(View.GONE, ((View) events.get(0)).getVisibility());
    }

    @Test
    public void admobInterstitialLoadsThenShowsAndCloses() throws Exception {
        CustomEventInterstitial interstitial = (CustomEventInterstitial) Class.forName("com.nornera.mediation.admob.NorneRaAdapter").newInstance();
        interstitial.requestInterstitialAd(new CustomEventInterstitialListener() {
            public void onReceivedAd() { events.add("received"); }
            public void onFailedToReceiveAd() { events.add("failed"); }
            public void onPresentScreen() { events.add("present"); }
            public void onDismissScreen() { events.add("dismiss"); }
            public void onLeaveApplication() { events.add("left"); }
        }, activity, "NorneRa", KEY + SECRET, new MediationAdRequest(null, AdRequest.Gender.UNKNOWN, false), null);
        // Waits for onReceivedAd before asking for the show.
        await("interstitial answered", () -> !events.isEmpty());
        interstitial.showInterstitial();
        // showInterstitial only records the AdActivity start under Robolectric, so the activity is
        // built by hand from that intent. A click on the second child of its first content child
        // must then dismiss it, giving received, present, dismiss.
        AdActivity shown = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("[received, present, dismiss]", events.toString());
        interstitial.destroy();
    }

    @Test
    public void mopubBannerGetsAnAdViewOfTheServerSize() throws Exception {
        // MoPub passes the size and credentials as strings; 320x100 must give the display_large
        // type, as asserted below.
        Map<String, String> serverExtras = new HashMap<String, String>();
        serverExtras.put("ad_width", "320");
        serverExtras.put("ad_height", "100");
        serverExtras.put("ads_key", KEY);
        serverExtras.put("ads_secret", SECRET);
        Object banner = Class.forName("com.nornera.mediation.mopub.NorneRaBannerAdapter").newInstance();
        mopubLoadBanner(banner, serverExtras);
        await("banner answered", () -> !events.isEmpty());
        assertTrue(events.get(0) instanceof AdView);
        // The ads_secret value is stored as the SDK's ads secret.
        assertEquals(SECRET, UbeeOptions.getInstance(activity).getAdsSecret());
        assertTrue(requests("GET /api/v1/ad_for").get(0).contains("&type=display_large&"));
        // onInvalidate is the MoPub call that ends the banner; like destroy it must hide the view.
        Method invalidate = com.mopub.mobileads.CustomEventBanner.class.getDeclaredMethod("onInvalidate");
        invalidate.setAccessible(true);
        invalidate.invoke(banner);
        assertEquals(View.GONE, ((View) events.get(0)).getVisibility());
    }

    @Test
    public void badServerParametersSetNothingUpAndSizesWithoutATypeFail() throws Exception {
        // The parameter is one character short, at 127 characters, and failed must be reported at
        // once, since no await comes before the check.
        new com.nornera.mediation.admob.NorneRaAdapter().requestBannerAd(admobBannerListener(), activity, "NorneRa",
                KEY + SECRET.substring(1), new AdSize(300, 250), new MediationAdRequest(null, AdRequest.Gender.UNKNOWN, false), null);
        assertEquals("[failed]", events.toString());

        Map<String, String> serverExtras = new HashMap<String, String>();
        serverExtras.put("ads_key", KEY);
        // With ads_key but no secret or size, the MoPub adapter fails at once, and its code is the
        // second event.
        mopubLoadBanner(Class.forName("com.nornera.mediation.mopub.NorneRaBannerAdapter").newInstance(), serverExtras);
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, events.get(1));
        // Neither failed call stored an ads key.
        assertNull(UbeeOptions.getInstance(activity).getAdsKey());
    }
}
