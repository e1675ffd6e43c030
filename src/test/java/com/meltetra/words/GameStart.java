package com.meltetra.words;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meltetra.qmadc2x.CxxSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.TestServer;

/**
 * The README's start command: runs the app under Robolectric as a device would, with the
 * stand-in server on 127.0.0.1, then plays the C++ game's part through the bridge (and the
 * player's, who closes a shown interstitial) and prints what happens. Left out of the test run
 * (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CxxSide.class, instrumentedPackages = "com.meltetra.qmadc2x")
public class GameStart {

	private static void print(String step) {
		System.out.println("== " + step);
	}

	/** Runs what the app posted to the UI thread, for the given time. */
	private static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100))
			shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		String server = TestServer.start();
		print("stand-in server on " + server);

		Application app = RuntimeEnvironment.getApplication();
		print("application " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();
		print("launcher " + launcher.getName() + " started; word database copied");

		// The C++ side, as JNI calls it: ads are numbered in the order they are created.
		CxxSide.call("createAdBanner", 0, 0, 0);
		CxxSide.call("setQmAdBaseUrl", 0, server);
		CxxSide.call("setAdMobId", 0, "banner-unit");
		CxxSide.call("createAdInterstitial", 1);
		CxxSide.call("setAdMobId", 1, "interstitial-unit");
		print("banner 0 (" + CxxSide.call("getAdWidth", 104) + "x" + CxxSide.call("getAdHeight", 104)
				+ ") and interstitial 1 created; ad config from " + server);

		CxxSide.call("showAd", 0);
		print("showAd(0); waiting for the ad config");
		run(20000);
		print("isShowing(0): " + CxxSide.call("isShowing", 0));

		for (int i = 1; i <= 3; i++) {
			CxxSide.call("showAd", 1);
			run(1000);
			print("showAd(1), event " + i + " of " + CxxSide.call("getEventsUtilShow"));
			Intent screen = shadowOf(app).getNextStartedActivity();
			if (screen != null) {
				print("the interstitial shows (isShowing(1): " + CxxSide.call("isShowing", 1) + "); the player closes it");
				Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
						.setup().get().onBackPressed();
				run(1000);
			}
		}
		print("native callbacks: " + CxxSide.callbacks);
		print("requests to the stand-in server: " + TestServer.requests());
	}
}
