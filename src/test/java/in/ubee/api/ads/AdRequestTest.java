/*
 * Saves a default user profile and a default AdRequest, loads a small banner, and reads the sent
 * ad request to check that both were applied. The live threads are recorded before the load, so
 * the request's new pool threads can be told apart and awaited until they end. Finally both
 * defaults are cleared and must fall back to no profile, no development flag and an empty profile.
 */
package in.ubee.api.ads;

import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.ubee.android.view.AdvertisementView;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's targeting: a saved user profile and default request go out with the ad requests
 * until they are cleared, and an answered request leaves none of its threads running.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    @Test
    public void savedDefaultsAreSentWithTheAdRequestUntilCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UbeeTestSupport.init(app);
        // Threads already alive here are excluded, so any pool- thread found later belongs to the
        // ad request.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        new UserProfile(30, UserProfile.Gender.FEMALE).saveAsDefaultUserProfile(app);
        Category games = new Category();
        games.setId("games");
        // The request takes the profile as read back from the saved default, not the object built
        // on the line above.
        AdRequest request = new AdRequest().setUserProfile(UserProfile.defaultProfile(app));
        request.setCategories(Collections.singletonList(games));
        request.setDevelopmentEnabled(true);
        // The view below is never given a request of its own, so it must use this saved default.
        request.saveAsDefaultRequest(app);

        final List<Object> events = new ArrayList<Object>();
        AdView view = new AdvertisementView(app);
        view.setType(AdType.DISPLAY_BANNER_SMALL);
        view.setAdListener(new AdViewListener() {
            public void onAdViewReady(AdView v) { events.add("ready"); }
            public void onAdError(AdView v, AdError e) { events.add(e); }
            public void onAdLeftApplication(AdView v) { }
        });
        view.loadAd();
        await("ad answered", () -> !events.isEmpty());
        assertEquals("ready", events.get(0));
        String sent = requests("GET /api/v1/ad_for").get(0);
        // Age 30 and FEMALE go out as age=30 and gender=feminine.
        assertTrue(sent, sent.contains("&age=30&gender=feminine&"));
        // The category ids are sent as a URL-encoded JSON array, here ["games"].
        assertTrue(sent, sent.contains("&dev=true&categories=%5B%22games%22%5D"));
        // The answered request leaves none of its threads running.
        await("request's threads ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));

        AdRequest.clearDefaultRequest(app);
        UserProfile.clearDefaultUserProfile(app);
        assertNull(AdRequest.defaultRequest(app).getUserProfile());
        assertFalse(AdRequest.defaultRequest(app).isDevelopmentEnabled());
        // With the default cleared, the profile equals one of age 0 and UNDEFINED gender.
        assertEquals(new UserProfile(0, UserProfile.Gender.UNDEFINED), UserProfile.defaultProfile(app));
    }
}
