/*
 * Drives adC2xActivity's private static bridge methods through CxxSide.call, as the C++ side
 * would, then checks the result in the static _ads list, in the views added to the window's root
 * (adLayout frames for network ads, FrameLayouts holding a WebView for house ads) and in
 * CxxSide.callbacks. Bridge calls post their work to the main looper, so each test runs idle()
 * before it looks. The statics and the callback list outlive a test, so setUp clears them. Configs
 * are given straight to an ad by config(), not fetched.
 */
package com.meltetra.qmadc2x;

import static com.meltetra.qmadc2x.CxxSide.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltetra.qmad.adHouseTest;
import com.meltetra.qmad.adManager;
import com.meltetra.qmad.adManagerTest;
import com.meltetra.qmad.adXmlManager;
import com.meltetra.qmad.adutil.adLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import in.ubee.api.UbeeOptions;
import in.ubee.api.UbeeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each ad job as the game's C++ side drives it through the bridge (CxxSide plays that side). The ad
 * config reaches the ads as adXmlManager hands it over (axeOnReciveAd).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CxxSide.class, instrumentedPackages = "com.meltetra.qmadc2x")
public class adC2xActivityTest {
	private adC2xActivity activity;

	@Before
	public void setUp() throws Exception {
		UbeeTestSupport.reset();
		// the C++ side numbers its ads from 0 in each run of the game
		adC2xActivity._ads = null;
		adC2xActivity._adI = null;
		// The list is static and the tests compare it whole, so entries from an earlier test would
		// break those comparisons.
		CxxSide.callbacks.clear();
		activity = Robolectric.buildActivity(adC2xActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// Waits for every house-ad WebView to load a page before adHouseTest.reset runs, so their
		// delayed setup does not reach the next test.
		adManagerTest.settle(activity);
		adHouseTest.reset();
	}

	@Test
	public void createsEachAdByIdWithTheSizeOfItsType() throws Exception {
		createAll();
		assertEquals(asList("adBanner 0", "adBannerSmall 1", "adSquare 2", "adInterstitial 3", "adHouse 4", "adHouse 5"), created());
		// Indexes 3 and 4 are the two adHouse frames; the three earlier frames belong to the
		// banner, small banner and square. The three-argument house ad with 100 gets 300x250, the
		// size that sizes() reports for type 100; the five-argument one takes its own 100x40.
		assertEquals(asList("0,400 300x250 hidden", "0,700 100x40 hidden"), houses().subList(3, 5));
		assertEquals(asList("320x50", "320x50", "300x250", "300x250", "300x250", "320x50", "320x50"), sizes());
		assertEquals(false, call("isTablet"));
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void reportsTheTabletSizes() throws Exception {
		// The xlarge qualifier alone is not enough here: the phone type is also set to none before
		// the sizes and isTablet are read.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals(asList("728x90", "320x50", "300x250", "300x250", "300x250", "728x90", "320x50"), sizes());
		assertEquals(true, call("isTablet"));
	}

	@Test
	public void placesShowsAndHidesEachAdById() throws Exception {
		call("createAdBanner", 0, 0, 0);
		call("createAdSquare", 1, 10, 100);
		call("createAdHouse", 2, 0, 400, 100, 40);
		call("setAdMobId", 0, "banner-unit");
		call("setAdMobId", 1, "square-unit");
		idle();
		config(0, "<admob>1</admob><housead>0</housead>");
		config(1, "<admob>1</admob><housead>0</housead>");

		call("setAdPostion", 0, 5, 6);
		call("setAdCustomSize", 2, 200, 80);
		idle();
		assertEquals(asList("5,6 shown", "10,100 shown"), asList(layout(0), layout(1)));
		// The banner's house frame follows setAdPostion to 5,6, and setAdCustomSize resizes house
		// ad 2 to 200x80. All three frames stay hidden while the network views show.
		assertEquals(asList("5,6 320x50 hidden", "10,100 300x250 hidden", "0,400 200x80 hidden"), houses());

		call("hideAd", 0);
		call("hideAd", 1);
		call("showAd", 2);
		idle();
		assertEquals(asList(false, false, true), asList(call("isShowing", 0), call("isShowing", 1), call("isShowing", 2)));
		assertEquals(asList("5,6 hidden", "10,100 hidden", "0,400 200x80 shown"), asList(layout(0), layout(1), houses().get(2)));

		call("showAd", 0);
		call("hideAd", 2);
		idle();
		assertEquals(asList(true, false), asList(call("isShowing", 0), call("isShowing", 2)));
	}

	@Test
	@Config(qualifiers = "pt")
	public void passesTheSettingsToTheAds() throws Exception {
		call("createAdBanner", 0, 0, 0);
		call("createAdHouse", 1, 0, 100, 50, 50);
		call("createAdBannerSmall", 2, 0, 200);
		call("setQmAdVersion", 0, "2.1");
		call("setQmAdAppName", 1, "palavras");
		call("setQmAdBaseUrl", 0, "http://127.0.0.1:1/ads");
		call("setQmAdDefaultZipName", 1, "adshd.zip");
		call("setQmAdHouseAdVersion", 0, 3.5f);
		call("setQmAdCustom", 1, false);
		call("setAdMobId", 0, "banner-unit");
		call("setInMobiId", 2, "inmobi-app");
		call("setUbeeId", 2, "words-ads", "words-ads-secret", "dev", "dev-secret");
		idle();

		// The settings went in through ids 0 and 1, yet the banner reports all four values, so
		// they do not stay with the id that was named.
		adManager banner = (adManager) adC2xActivity._ads.get(0);
		assertEquals(asList("2.1", "palavras", "http://127.0.0.1:1/ads", "adshd.zip"), asList(banner.getQmAdVersion(),
				banner.getQmAdAppName(), banner.getQmAdBaseUrl(), banner.getQmAdDefaultZipName()));
		// with setQmAdCustom off, the custom-size house ad shows the banner page
		adManagerTest.waitFor(10000, () -> !pages().contains("null"));
		assertEquals(asList("banner.html", "banner.html", "small.html"), pages());
		assertEquals("words-ads", UbeeOptions.getInstance(activity).getAdsKey());
		config(0, "<admob>1</admob><housead>0</housead>");
		config(2, "<inmobi>1</inmobi><housead>0</housead>");
		assertEquals(asList("AdMob 320x50", "InMobi 15"), asList(text(0), text(2)));
	}

	@Test
	public void showsTheInterstitialEveryPeriodicidadeCall() throws Exception {
		call("createAdInterstitial", 0);
		call("setAdMobId", 0, "interstitial-unit");
		idle();
		// before the config, every 3rd call is due, but nothing has loaded: each call is closed at once
		List<String> calls = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			calls.add(show());
		config(0, "<admob>1</admob><periodicidade>2</periodicidade>");
		for (int i = 0; i < 4; i++)
			calls.add(show());

		// Before the config the period is 3. Calls 1 and 2 count up, and call 3 is due, so the
		// count wraps to 0, but nothing has loaded and nothing shows. With periodicidade 2 the
		// count goes 1, 0 and the interstitial opens on every second call.
		assertEquals(asList("1 of 3", "2 of 3", "0 of 3", "1 of 2", "0 of 2 shown", "1 of 2", "0 of 2 shown"), calls);
		// Each of the seven calls, shown or not, ends in one onCloseAd(0). The callbacks arrive
		// later, so the test waits for them.
		adManagerTest.waitFor(2000, () -> CxxSide.callbacks.size() == 7);
		assertEquals(Collections.nCopies(7, "onCloseAd(0)"), CxxSide.callbacks);
	}

	@Test
	public void keepsEachInterstitialCreatedBeforeTheUiThreadRuns() throws Exception {
		// the C++ side calls from its own thread, twice before the UI thread runs what they post
		Thread cxx = new Thread(() -> {
			try {
				call("createAdInterstitial", 0);
				call("createAdInterstitial", 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		cxx.start();
		// Joining ensures that both creates have posted their work before idle() runs it.
		cxx.join();
		idle();
		assertEquals(asList("adInterstitial 0", "adInterstitial 1"), created());
	}

	@Test
	public void aHouseAdMadeWhileTheHouseAdsHearAnEventLetsTheOthersHearIt() throws Exception {
		call("createAdHouse", 0, 0, 400, 100);
		call("createAdHouse", 1, 0, 700, 100, 40);
		idle();
		WebView page = null;
		// Takes the first house ad's WebView, which is ad 0's page.
		for (View frame : root())
			if (page == null && frame instanceof FrameLayout && ((FrameLayout) frame).getChildAt(0) instanceof WebView)
				page = (WebView) ((FrameLayout) frame).getChildAt(0);
		// the C++ side is busy with the first house ad's event when the UI thread makes another
		synchronized (CxxSide.callbacks) {
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "words://house?ad=banner");
			// Polls until answering() finds that blocked thread, so the third house ad is made
			// while the event is still being handed out.
			for (long end = System.currentTimeMillis() + 10000; !answering(); Thread.sleep(20))
				assertTrue("no event", System.currentTimeMillis() < end);
			call("createAdHouse", 2, 0, 100, 100);
		}
		adManagerTest.waitFor(5000, () -> CxxSide.callbacks.size() == 2);
		// The event reaches both of the first two house ads, in order. The house ad made during
		// delivery gets no callback.
		assertEquals(asList("onReciveEvent(0, words://house?ad=banner)", "onReciveEvent(1, words://house?ad=banner)"), CxxSide.callbacks);
	}

	/** Whether a thread waits to hand CxxSide a callback. */
	private static boolean answering() {
		// Looks for a BLOCKED thread whose stack trace includes CxxSide.answer.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(t.getValue()).contains("CxxSide.answer"))
				return true;
		return false;
	}

	/** Calls showAd(0) (on the UI thread: it runs at once) and sees if the interstitial opened, then runs its close. */
	private static String show() throws Exception {
		call("showAd", 0);
		// The counts and isShowing are read before idle(), so an interstitial that opened still
		// shows and its close has not run yet.
		String count = call("getEventsCount") + " of " + call("getEventsUtilShow") + ((Boolean) call("isShowing", 0) ? " shown" : "");
		idle();
		return count;
	}

	private static void createAll() throws Exception {
		call("createAdBanner", 0, 0, 0);
		call("createAdBannerSmall", 1, 0, 60);
		call("createAdSquare", 2, 0, 120);
		call("createAdInterstitial", 3);
		call("createAdHouse", 4, 0, 400, 100);
		call("createAdHouse", 5, 0, 700, 100, 40);
		idle();
	}

	private static List<String> created() throws Exception {
		List<String> ads = new ArrayList<String>();
		for (Object ad : adC2xActivity._ads)
			ads.add(ad.getClass().getSimpleName() + " " + ad.getClass().getField("id").get(ad));
		return ads;
	}

	private static List<String> sizes() throws Exception {
		List<String> sizes = new ArrayList<String>();
		// Bridge type codes, listed in the order of the expected size lists. Each size is read as
		// getAdWidth x getAdHeight.
		for (int type : new int[] {104, 105, 103, 102, 100, 101, 0})
			sizes.add(call("getAdWidth", type) + "x" + call("getAdHeight", type));
		return sizes;
	}

	/** The config arrives at ad id, from the test rather than from adXmlManager. */
	private void config(int id, String ad) {
		adManager manager = (adManager) adC2xActivity._ads.get(id);
		// Taking the ad out of adXmlManager's targets means only this config reaches it.
		adXmlManager.adxSharedManager(activity, false).axmPopTarget(manager);
		manager.axeOnReciveAd(adManagerTest.config(ad));
		idle();
	}

	private List<View> root() {
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++)
			children.add(root.getChildAt(i));
		return children;
	}

	/** The network view of ad id: its place, and whether it shows. */
	private String layout(int id) {
		for (View layout : root())
			if (layout instanceof adLayout && layout.getTag() == adC2xActivity._ads.get(id)) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
				// The place comes from the frame's margins, and the shown or hidden state from its
				// first child, the network view.
				return params.leftMargin + "," + params.topMargin + state(((ViewGroup) layout).getChildAt(0));
			}
		return null;
	}

	private String text(int id) {
		for (View layout : root())
			if (layout instanceof adLayout && layout.getTag() == adC2xActivity._ads.get(id))
				return ((TextView) ((ViewGroup) layout).getChildAt(0)).getText().toString();
		return null;
	}

	/** The house ads' frames, in the order they were made: place, size, and whether the page shows. */
	private List<String> houses() {
		List<String> houses = new ArrayList<String>();
		for (View frame : root())
			if (frame instanceof FrameLayout && ((FrameLayout) frame).getChildAt(0) instanceof WebView) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
				houses.add(params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height
						+ state(((FrameLayout) frame).getChildAt(0)));
			}
		return houses;
	}

	/** The page that each house ad's WebView loaded last, in the order they were made. */
	private List<String> pages() {
		List<String> pages = new ArrayList<String>();
		for (View frame : root())
			if (frame instanceof FrameLayout && ((FrameLayout) frame).getChildAt(0) instanceof WebView)
				pages.add(String.valueOf(shadowOf((WebView) ((FrameLayout) frame).getChildAt(0)).getLastLoadedUrl()).replaceAll(".*/", ""));
		return pages;
	}

	private static String state(View view) {
		return view.getVisibility() == View.VISIBLE ? " shown" : " hidden";
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
