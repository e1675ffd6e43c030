/*
 * Drives the launcher activity's Facebook calls against a local test server and checks two things:
 * which events the activity logs, and which requests the server records. Each test starts the
 * server, builds the activity, makes one or more calls, and then waits by idling the main looper
 * until the expected event appears in the "WordsActivity" log. Request counts are read before and
 * after a call, so each assertion measures only that call's requests. The last test uses a
 * subclass with no listener and checks that offline calls return and leave an empty score list.
 */
package com.meltetra.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.meltetra.facebook.FacebookManager.FacebookDevice;
import com.meltetra.words.WordsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.TestServer;

/**
 * FacebookManager's calls on the launcher activity, which logs each FacebookEvent it receives.
 * The SDK stand-in and FacebookManager's own Graph calls both answer from stubs/data: the logged
 * user 100001 has a stored score of 150; friends 100002 (iOS), 100003 (Android), 100004 (both).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
	/**
	 * Built afresh by startGame before each test.
	 */
	private WordsActivity game;

	@Before
	public void startGame() throws Exception {
		// The server must be running before the activity is set up, because its calls answer from
		// that server.
		TestServer.start();
		game = Robolectric.buildActivity(WordsActivity.class).setup().get();
	}

	/** The activity's logged events so far. */
	private static List<String> events() {
		// Each log message is one event string such as "onFBPublish:FBLogin", in the order it was
		// logged.
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WordsActivity"))
			events.add(item.msg);
		return events;
	}

	/** Runs the main looper until the event is logged, and gives every event logged by then. */
	private static List<String> await(String event) throws InterruptedException {
		// Polls for up to 15 seconds, sleeping 20 ms between rounds, so replies posted to the main
		// looper by other threads get run.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (events().contains(event))
				return events();
		}
		// fail throws, so the null return only satisfies the compiler.
		fail("no " + event + " in " + events());
		return null;
	}

	/**
	 * Counts the recorded requests whose line starts with the given method and path, iterating
	 * over a copy of the list.
	 */
	private static int served(String request) {
		int n = 0;
		for (String r : new ArrayList<String>(TestServer.requests()))
			if (r.startsWith(request))
				n++;
		return n;
	}

	@Test
	public void loginReportsFBLoginAndFBLoginErrorWhenOffline() throws Exception {
		game.login();
		await("onFBPublish:FBLogin");

		// Marks every network disconnected, so the second login reports an error instead of a
		// login.
		for (NetworkInfo network : ((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		game.login();
		await("onFBPublishError:FBLoginError");
	}

	@Test
	public void publishPostsToTheTimeLine() throws Exception {
		// Baseline count, so the check below sees exactly one new post from this publish.
		int posts = served("POST /me/feed");
		game.publish("http://words.example", "http://words.example/icon.png", "Words", "caption", "description", "I made 150!");
		// Comparing the whole list also asserts that no other event was logged before this one.
		assertEquals(List.of("onFBPublish:FBPostTimeLine"), await("onFBPublish:FBPostTimeLine"));
		assertEquals(posts + 1, served("POST /me/feed"));
	}

	@Test
	public void publishScorePostsAScoreAboveTheStoredOne() throws Exception {
		int posts = served("POST /me/scores");
		// 200 is above the stored 150, so one score post is expected.
		game.publish(200);
		await("onFBPublish:FBPostTimeScore");
		assertEquals(posts + 1, served("POST /me/scores"));
	}

	@Test
	public void publishScorePostsNoScoreUpToTheStoredOne() throws Exception {
		int posts = served("POST /me/scores");
		// 150 equals the stored score: the event is still logged, but no post is sent.
		game.publish(150);
		await("onFBPublish:FBPostTimeScore");
		assertEquals(posts, served("POST /me/scores"));
	}

	@Test
	public void braggingSendsTheFeedDialog() throws Exception {
		int dialogs = served("GET /dialog/feed?");
		game.bragging("http://words.example", "http://words.example/icon.png", "Words", "caption", "description", "Beat 150!");
		await("onFBPublish:FBSendBrag");
		assertEquals(dialogs + 1, served("GET /dialog/feed?"));
	}

	@Test
	public void braggingFilteredSuggestsTheFriendsOnThatDevice() throws Exception {
		int dialogs = served("GET /dialog/apprequests?");
		game.braggingFiltered("http://words.example", "http://words.example/icon.png", "Words", "caption", "description", "Beat 150!", FacebookDevice.ANDROID);
		await("onFBPublish:FBSendBrag");
		assertEquals(dialogs + 1, served("GET /dialog/apprequests?"));
		String dialog = null;
		for (String r : new ArrayList<String>(TestServer.requests()))
			if (r.startsWith("GET /dialog/apprequests?"))
				dialog = r;
		// Only friends on Android are suggested: 100003 (Android) and 100004 (both), with the
		// comma URL-encoded as %2C.
		assertTrue(dialog, dialog.contains("suggestions=100003%2C100004"));
	}

	@Test
	public void scoresListsFriendsHighToLowWithTheLoggedUserAndTheirPictures() throws Exception {
		// Clears cached pictures so the byte comparison below checks files written by this scores
		// call.
		File imgs = new File(Environment.getDataDirectory() + "/data/" + game.getPackageName() + "/imgs/");
		for (File f : imgs.exists() ? imgs.listFiles() : new File[0])
			f.delete();

		game.scores();
		// Four entries: three friends plus the logged user.
		await("onFBScores:4");

		String[] ids = new String[game.countUserScore()];
		int[] scores = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			FacebookUser user = game.getUserScoreAtIndex(i);
			ids[i] = user.getId();
			scores[i] = user.getScore();
			// Only 100001 may carry the logged-user flag; the id is the failure message.
			assertEquals(user.getId(), user.getId().equals("100001"), user.getIsLoggedUser());
			assertArrayEquals(Files.readAllBytes(new File("stubs/data/" + user.getId() + "/picture").toPath()),
					Files.readAllBytes(new File(imgs, user.getId() + ".jpg").toPath()));
		}
		// Sorted by score from high to low: 300, 220, 150, 90.
		assertArrayEquals(new String[] {"100002", "100004", "100001", "100003"}, ids);
		assertArrayEquals(new int[] {300, 220, 150, 90}, scores);
	}

	@Test
	public void getHighScoreReportsTheStoredScore() throws Exception {
		game.getHighScore();
		await("onFBGetHighScores:150");
	}

	@Test
	public void scoresAfterALoginWhoseUserIdRequestFailedListsTheFriends() throws Exception {
		// the user id request goes to no Graph server; the login is still reported
		String graph = System.clearProperty("facebook.graph.url");
		try {
			game.login();
			await("onFBPublish:FBLogin");
		} finally {
			// Restored in finally so later tests reach the Graph server again.
			System.setProperty("facebook.graph.url", graph);
		}

		game.scores();
		await("onFBScores:4");
		// With no user id known, no entry is marked as the logged user.
		for (int i = 0; i < game.countUserScore(); i++)
			assertFalse(game.getUserScoreAtIndex(i).getIsLoggedUser());
	}

	/** A game that starts with the one-argument onCreate, so without an event listener. */
	public static class GameWithoutListener extends FacebookManager {
		@Override
		protected String getAppPackage() {
			return getPackageName();
		}

		@Override
		protected String getFbAppId() {
			return "123";
		}

		@Override
		protected boolean isDebug() {
			return false;
		}
	}

	@Test
	public void offlineCallsWithoutAListenerReturn() throws Exception {
		GameWithoutListener plain = Robolectric.buildActivity(GameWithoutListener.class).setup().get();
		for (NetworkInfo network : ((ConnectivityManager) plain.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);

		plain.login();
		plain.publish("http://words.example", "http://words.example/icon.png", "Words", "caption", "description", "I made 150!");
		plain.publish(200);
		plain.bragging("http://words.example", "http://words.example/icon.png", "Words", "caption", "description", "Beat 150!");
		plain.braggingFiltered("http://words.example", "http://words.example/icon.png", "Words", "caption", "description", "Beat 150!", FacebookDevice.ANDROID);
		plain.scores();
		// Offline, scores fills nothing, so the list stays empty.
		assertEquals(0, plain.countUserScore());
	}
}
