package com.meltetra.qmad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meltetra.qmad.adutil.adLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import in.ubee.api.UbeeTestSupport;
import in.ubee.api.ads.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rotation's rules (adManager.amGetPriority and each ad's amDisplayAd) and the in.ubee network's
 * part in it, on the stand-in SDKs: the config reaches an ad as adXmlManager hands it over
 * (axeOnReciveAd), and each later round is the one that the ad's reload and retry timers run
 * (amDisplayAd).
 */
@RunWith(RobolectricTestRunner.class)
public class adManagerTest {
	private Activity activity;
	private final List<adManager> ads = new ArrayList<adManager>();

	/** A config whose banner, square and interstitial entries for the region pt (the default) hold ad. */
	public static String config(String ad) {
		String entry = "<default>pt</default><reloadTimerSec>0</reloadTimerSec><ad regiao=\"pt\">" + ad + "</ad>";
		return "<meltetraAdSystem><ads><adbanner>" + entry + "</adbanner><adsquare>" + entry + "</adsquare>"
				+ "<adinterstitial><default>pt</default><ad regiao=\"pt\">" + ad + "</ad></adinterstitial></ads></meltetraAdSystem>";
	}

	@Before
	public void setUp() throws Exception {
		UbeeTestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		settle(activity);
		for (adManager ad : ads)
			ad.amClearAds();
		adHouseTest.reset();
	}

	/** An ad with the networks' ids; it takes its config from the test, not from adXmlManager. */
	private <T extends adManager> T ad(T ad) {
		ad.setAdMobId("admob-unit");
		ad.setInMobiId("inmobi-app");
		ad.setUbeeId("words-ads", "words-ads-secret", "words-ads", "words-ads-secret");
		return alone(ad);
	}

	private <T extends adManager> T alone(T ad) {
		adXmlManager.adxSharedManager(activity, false).axmPopTarget(ad);
		ads.add(ad);
		return ad;
	}

	@Test
	public void eachRoundTakesTheNextPriorityOfTheRegion() throws Exception {
		adBanner banner = ad(adBanner.create(activity, new Point(0, 0)));
		// the device speaks English: the en entry wins over the default pt
		banner.axeOnReciveAd(config("<admob>1</admob><housead>0</housead>").replace("</adbanner>",
				"<ad regiao=\"en\"><admob>3</admob><inmobi>1</inmobi><ubee>2</ubee><housead>0</housead></ad></adbanner>"));
		List<String> rounds = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			if (i > 0)
				banner.amDisplayAd();
			idle();
			rounds.add(String.join(",", shown(banner)));
		}
		assertEquals(Arrays.asList("IMBanner", "AdvertisementView", "AdView", "IMBanner"), rounds);
		waitFor(10000, () -> UbeeTestSupport.requests("GET /api/v1/ad_for").size() == 1);

		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			adBanner other = ad(adBanner.create(activity, new Point(0, 100)));
			other.axeOnReciveAd(config("<admob>1</admob><housead>0</housead>"));
			idle();
			assertEquals(Arrays.asList("AdView"), shown(other));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theHouseAdTakesItsPercentageOfTheRounds() throws Exception {
		adBanner banner = ad(adBanner.create(activity, new Point(0, 0)));
		banner.axeOnReciveAd(config("<admob>1</admob><housead>99</housead>"));
		idle();
		assertTrue(banner._adHouse.isShowing());
		assertEquals(Arrays.asList(), shown(banner));

		banner.axeOnReciveAd(config("<admob>1</admob><housead>0</housead>"));
		idle();
		assertEquals(Arrays.asList("AdView"), shown(banner));
	}

	@Test
	public void aFailureMovesOnAndAllFailedShowsTheHouseAd() throws Exception {
		// in.ubee has no square (display_tile) ad on the stand-in: the square moves on to AdMob
		adSquare square = ad(adSquare.create(activity, new Point(0, 100)));
		square.axeOnReciveAd(config("<ubee>1</ubee><admob>2</admob><housead>0</housead>"));
		// AdMob is the banner's only network and fails without an ad unit id
		adBanner banner = alone(adBanner.create(activity, new Point(0, 0)));
		banner.axeOnReciveAd(config("<admob>1</admob><housead>1</housead>"));
		idle();
		assertEquals(Arrays.asList("AdvertisementView"), shown(square));

		waitFor(15000, () -> shown(square).equals(Arrays.asList("AdView")) && banner._adHouse.isShowing());
		assertTrue(UbeeTestSupport.requests("GET /api/v1/ad_for").get(0).contains("type=display_tile&"));
	}

	@Test
	public void withNoNetworkTheHouseAdShows() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(connectivity, NetworkInfo.State.DISCONNECTED);
		adBanner banner = ad(adBanner.create(activity, new Point(0, 0)));
		banner.axeOnReciveAd(config("<admob>1</admob><housead>10</housead>"));
		idle();
		assertTrue(banner._adHouse.isShowing());
		assertEquals(Arrays.asList(), shown(banner));
		// back on line for the retry
		network(connectivity, NetworkInfo.State.CONNECTED);
	}

	private static void network(ConnectivityManager connectivity, NetworkInfo.State state) {
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	@Test
	public void theUbeeAdTakesThePlaceOfTheHouseAd() throws Exception {
		adBanner banner = ad(adBanner.create(activity, new Point(0, 0)));
		// the house ad shows until a network's ad is ready
		banner._adHouse.ahShowAd();
		banner.axeOnReciveAd(config("<ubee>1</ubee><housead>0</housead>"));

		waitFor(10000, () -> !banner._adHouse.isShowing());
		assertEquals(Arrays.asList("AdvertisementView"), shown(banner));
		assertTrue(UbeeTestSupport.requests("GET /api/v1/ad_for").get(0).contains("type=display_small&"));
	}

	@Test
	public void theUbeeInterstitialShowsOnceReadyAndTheNextOneLoads() throws Exception {
		int[] closes = {0};
		adInterstitial interstitial = ad(adInterstitial.create(activity, () -> closes[0]++));
		interstitial.axeOnReciveAd(config("<ubee>1</ubee><periodicidade>1</periodicidade>"));
		// not ready yet: the game goes on at once
		interstitial.amShowAd();
		assertEquals(1, closes[0]);
		waitFor(10000, () -> interstitial._adUbee.isLoaded());
		assertTrue(UbeeTestSupport.requests("GET /api/v1/ad_for").get(0).contains("type=display_full_screen&"));

		interstitial.amShowAd();
		assertTrue(interstitial.isShowing());
		Intent screen = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), screen.getComponent().getClassName());
		// the player closes it
		Robolectric.buildActivity(AdActivity.class, screen).setup().get().onBackPressed();
		assertEquals(Arrays.asList(2, false), Arrays.asList(closes[0], interstitial.isShowing()));
		waitFor(10000, () -> interstitial._adUbee.isLoaded());
		assertEquals(2, UbeeTestSupport.requests("GET /api/v1/ad_for").size());
	}

	@Test
	public void aConfigWithAWordForANumberShowsNoAd() throws Exception {
		String config = config("<admob>first</admob><housead>0</housead>");
		adBanner banner = ad(adBanner.create(activity, new Point(0, 0)));
		adSquare square = ad(adSquare.create(activity, new Point(0, 100)));
		adInterstitial interstitial = ad(adInterstitial.create(activity));
		banner.axeOnReciveAd(config);
		square.axeOnReciveAd(config);
		interstitial.axeOnReciveAd(config);
		idle();
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), Arrays.asList(shown(banner), shown(square)));
		assertEquals(null, interstitial._adAdMob);
	}

	/** The network views that the ad shows: those in its own adLayouts, not hidden. */
	private List<String> shown(adManager ad) {
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View layout = root.getChildAt(i);
			if (layout instanceof adLayout && layout.getTag() == ad && ((ViewGroup) layout).getChildAt(0).getVisibility() == View.VISIBLE)
				names.add(((ViewGroup) layout).getChildAt(0).getClass().getSimpleName());
		}
		return names;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the house ads have their pages (the house-ad manager sets up 1 s after it is made),
	 * so that none of that runs into the next test.
	 */
	public static void settle(Activity activity) throws InterruptedException {
		waitFor(10000, () -> {
			List<View> views = new ArrayList<View>(Arrays.asList(activity.getWindow().getDecorView()));
			for (int i = 0; i < views.size(); i++) {
				if (views.get(i) instanceof WebView && shadowOf((WebView) views.get(i)).getLastLoadedUrl() == null)
					return false;
				if (views.get(i) instanceof ViewGroup)
					for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++)
						views.add(((ViewGroup) views.get(i)).getChildAt(j));
			}
			return true;
		});
	}

	/** Runs the main looper's posted work until done holds, failing after ms. */
	public static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(50);
		}
	}
}
