package com.meltetra.qmad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.meltetra.qmad.adutil.adUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * The config and house-ad jobs, with the app as Robolectric starts it (adC2xApplication registers
 * adXmlManager). The ad-config server is a StubServer on a free port serving a copy of the stand-in's
 * stubs/data/words, whose URLs name the server that serves them ({{server}}).
 */
@RunWith(RobolectricTestRunner.class)
public class adHouseTest {
	private static final String STAND_IN = "{{server}}";

	private StubServer server;
	private ActivityController<Activity> controller;
	private Activity activity;
	private final List<String> xmls = new ArrayList<String>();
	private int xmlErrors;
	private int pagesLoaded;
	private String event;

	/**
	 * The library's singletons outlive a test in Robolectric: each test starts the app afresh. The
	 * fresh config manager fetches from a closed local port until a test names its server.
	 */
	public static void reset() throws Exception {
		clear();
		adXmlManager.adxSharedManager(RuntimeEnvironment.getApplication(), false).setQmAdBaseUrl("http://127.0.0.1:1");
	}

	/**
	 * The managers that the next app makes read that app's files, not the files where this class's
	 * tests saved their servers' mirrors.
	 */
	@BeforeClass
	public static void clear() throws Exception {
		set(adHouseManager.class, "__sharedAdHouseManager");
		set(adHouseManager.class, "_pathBk");
		set(adXmlManager.class, "__sharedAdManager");
	}

	private static void set(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null)
			server.stop();
		clear();
	}

	@Test
	public void fetchesTheConfigAndShowsItsNewerHouseAd() throws Exception {
		adHouse house = create(serve());

		waitFor(40000, () -> pagesLoaded == 2);

		assertEquals(1, xmls.size());
		assertEquals(read("stubs/data/words/qmadand.xml").replace(STAND_IN, server.url()).replace("\n", ""), xmls.get(0));
		WebView web = webView();
		assertArrayEquals(page("stubs/data/words/adhouse.zip"), Files.readAllBytes(new File(pageFile(web)).toPath()));
		assertFalse(house.isShowing());
		assertEquals(View.GONE, web.getVisibility());
		// the page's link is an event for the delegate
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "words://house?ad=banner");
		assertEquals("words://house?ad=banner", event);

		house.ahShowAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(house.isShowing());
		assertEquals(View.VISIBLE, web.getVisibility());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) web.getParent()).getLayoutParams();
		assertEquals(Arrays.asList(10, 20, (int) adHouse.getAdSize(1, activity).width),
				Arrays.asList(params.leftMargin, params.topMargin, params.width));
	}

	@Test
	public void keepsTheAdThatWasThereOnAWrongMd5() throws Exception {
		create(serve("<md5>CDB5E259F5B67038DB9D3097495DF6D6</md5>", "<md5>00000000000000000000000000000000</md5>"));

		waitFor(40000, () -> pagesLoaded == 2);

		assertTrue(server.requests().contains("GET /words/adhouse.zip"));
		assertArrayEquals(page("src/main/assets/ads.zip"), Files.readAllBytes(new File(pageFile(webView())).toPath()));
	}

	@Test
	public void keepsTheBundledAdWhenTheSetHouseAdVersionIsNotOlder() throws Exception {
		adHouse house = create(serve());
		house.setQmAdHouseAdVersion(5.0f);

		waitFor(40000, () -> pagesLoaded == 2);

		assertFalse(server.requests().contains("GET /words/adhouse.zip"));
		assertArrayEquals(page("src/main/assets/ads.zip"), Files.readAllBytes(new File(pageFile(webView())).toPath()));
	}

	@Test
	public void triesTheNextMirrorAfterAFailedDownload() throws Exception {
		String url = serve("<url>" + STAND_IN + "</url>", "<url>" + STAND_IN + "/dead</url><url>" + STAND_IN + "</url>",
				"<reloadTimer>60<", "<reloadTimer>0<");
		adXmlManager xml = adXmlManager.adxSharedManager(activity);
		xml.setQmAdBaseUrl(url);
		xml.axmPushTarget(xmlDelegate());
		waitFor(30000, () -> xmls.size() == 1);

		// the activity comes up: the config is due again (reloadTimer 0) and the first mirror fails
		controller.start().resume();
		waitFor(90000, () -> xmls.size() == 2);

		assertEquals(1, xmlErrors);
		assertEquals(Arrays.asList("GET /words/qmadand.xml", "GET /dead/words/qmadand.xml", "GET /words/qmadand.xml"),
				server.requests());
	}

	@Test
	public void aTargetPushedOnTheFirstCallGetsTheConfig() throws Exception {
		String url = serve();
		// no manager yet, as in an app whose Application makes none: the first call makes it
		clear();
		adXmlManager xml = adXmlManager.adxSharedManager(activity);
		xml.setQmAdBaseUrl(url);
		xml.axmPushTarget(xmlDelegate());
		// the next call sets it up
		adXmlManager.adxSharedManager(activity);

		waitFor(30000, () -> xmls.size() == 1);
		assertEquals(read("stubs/data/words/qmadand.xml").replace(STAND_IN, url).replace("\n", ""), xmls.get(0));
	}

	@Test
	public void aTargetPushedWhileTheConfigIsHandedOutLetsTheOthersHearIt() throws Exception {
		String url = serve();
		adXmlManager xml = adXmlManager.adxSharedManager(activity);
		xml.setQmAdBaseUrl(url);
		CountDownLatch hearing = new CountDownLatch(1);
		CountDownLatch pushed = new CountDownLatch(1);
		xml.axmPushTarget(new adXmlManager.adXmlDelegate() {
			public void axeOnReciveAd(String inXml) {
				hearing.countDown();
				try {
					pushed.await();
				} catch (InterruptedException e) {
				}
			}

			public void axeOnReciveAdError() {
			}

			public void axeApplicationDidBecomeActive() {
			}

			public void axeOnAppRotate() {
			}

			public void axeApplicationGoingToForeground() {
			}
		});
		xml.axmPushTarget(xmlDelegate());

		// the download's thread hands the config out while the UI thread pushes another target
		String config = read("stubs/data/words/qmadand.xml").replace(STAND_IN, url);
		Thread download = new Thread(() -> xml.addOnDownloadResponse(0, new ByteArrayInputStream(config.getBytes())));
		download.start();
		hearing.await();
		xml.axmPushTarget(xmlDelegate());
		pushed.countDown();
		download.join();

		// the pushed target got the config at once, and the one after the first heard it too
		assertEquals(2, xmls.size());
	}

	@Test
	public void anAdPushedWhileTheHouseAdsAreHandedOutLetsTheOthersHearIt() throws Exception {
		adXmlManager.adxSharedManager(activity, false).setQmAdBaseUrl(serve());
		adHouseManager manager = adHouseManager.ahmSharedManager(activity);
		CountDownLatch hearing = new CountDownLatch(1);
		CountDownLatch pushed = new CountDownLatch(1);
		List<String> others = new CopyOnWriteArrayList<String>();
		manager.ahmPushTarget(new adHouseManager.adHouseDelegate() {
			public void ahmOnAdAvailable(String inPathToAd) {
				hearing.countDown();
				try {
					pushed.await();
				} catch (InterruptedException e) {
				}
			}

			public void ahmOnHideHouseAd() {
			}
		});
		manager.ahmPushTarget(houseDelegate(others));

		// a worker thread hands the local ads out while the UI thread pushes another ad
		Thread worker = new Thread(() -> manager.axeOnReciveAdError());
		worker.start();
		hearing.await();
		manager.ahmPushTarget(houseDelegate(others));
		pushed.countDown();
		worker.join();

		// the pushed ad heard it at once, and the one after the first heard the worker's round
		assertEquals(2, others.size());
		// the manager's own set-up hands out the bundled ad to both, before the next test
		waitFor(10000, () -> others.size() == 4);
	}

	private static adHouseManager.adHouseDelegate houseDelegate(List<String> paths) {
		return new adHouseManager.adHouseDelegate() {
			public void ahmOnAdAvailable(String inPathToAd) {
				paths.add(inPathToAd);
			}

			public void ahmOnHideHouseAd() {
			}
		};
	}

	@Test
	public void unzipsFilesInFoldersThatHaveNoEntryOfTheirOwn() throws Exception {
		File dir = Files.createTempDirectory("qmad").toFile();
		File zip = new File(dir, "ad.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("banner.html"));
		out.write("<img src=\"images/ad.png\">".getBytes());
		out.putNextEntry(new ZipEntry("images/ad.png"));
		out.write(new byte[] {1, 2, 3});
		out.close();

		assertTrue(adUtil.auDiscompatZipFileToDir(dir.getPath() + "/adHouse/", zip.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "adHouse/images/ad.png").toPath()));
	}

	/** A banner house ad at (10, 20) on the stand-in at url, with the XML's delegate registered. */
	private adHouse create(String url) {
		adHouse house = adHouse.create(activity, new Point(10, 20), 1, new adHouse.adHouseEventDelegate() {
			public void ahOnReciveEvent(String inEvent) {
				event = inEvent;
			}

			public void ahOnLoadedHtml() {
				pagesLoaded++;
			}
		});
		// Robolectric's WebView loads nothing: it reports each page as loaded
		shadowOf(webView()).performSuccessfulPageLoadClientCallbacks();
		house.setQmAdBaseUrl(url);
		adXmlManager.adxSharedManager(activity).axmPushTarget(xmlDelegate());
		return house;
	}

	private adXmlManager.adXmlDelegate xmlDelegate() {
		return new adXmlManager.adXmlDelegate() {
			public void axeOnReciveAd(String inXml) {
				xmls.add(inXml);
			}

			public void axeOnReciveAdError() {
				xmlErrors++;
			}

			public void axeApplicationDidBecomeActive() {
			}

			public void axeOnAppRotate() {
			}

			public void axeApplicationGoingToForeground() {
			}
		};
	}

	/** Serves a copy of stubs/data/words, its XML edited by the (old, new) pairs, and returns the base URL. */
	private String serve(String... edits) throws Exception {
		File root = Files.createTempDirectory("qmad").toFile();
		File words = new File(root, "words");
		words.mkdir();
		server = new StubServer(root, 0);
		String xml = read("stubs/data/words/qmadand.xml");
		for (int i = 0; i < edits.length; i += 2)
			xml = xml.replace(edits[i], edits[i + 1]);
		Files.write(new File(words, "qmadand.xml").toPath(), xml.getBytes("UTF-8"));
		Files.copy(new File("stubs/data/words/adhouse.zip").toPath(), new File(words, "adhouse.zip").toPath());
		return server.url();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	private static byte[] page(String zip) throws Exception {
		ZipFile z = new ZipFile(zip);
		byte[] bytes = z.getInputStream(z.getEntry("banner.html")).readAllBytes();
		z.close();
		return bytes;
	}

	private static String pageFile(WebView web) {
		return shadowOf(web).getLastLoadedUrl().substring("file://".length());
	}

	private WebView webView() {
		List<View> views = new ArrayList<View>(Arrays.asList(activity.getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof WebView)
				return (WebView) views.get(i);
			if (views.get(i) instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++)
					views.add(((ViewGroup) views.get(i)).getChildAt(j));
		}
		return null;
	}

	/** Runs the main looper's posted work until done holds, failing after ms. */
	private static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
