/*
 * Runs AdvertisementFeedAdapter against the feed endpoint, with a listener that records each
 * loaded page number, or unavailable, in events. The first test pages through two pages of three
 * ads each and then checks a type that has no feed. The second test binds one row view to several
 * positions in turn. It checks that the impression and the click follow the ad now bound, not the
 * one shown before.
 */
package in.ubee.api.ads;

import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.android.view.AdvertisementView;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.models.AdModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The native feed pages ads from the feed endpoint into its item views.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementFeedAdapterTest {
    /**
     * Shared across every feed made in one test, so each await counts the total number of events
     * rather than the events of one feed.
     */
    private final List<Object> events = new ArrayList<Object>();

    private AdvertisementFeedAdapter feed(Activity activity, AdType type) {
        // Construction alone starts the fetch of page 1: the tests await page 1 without calling
        // fetchNextPage.
        AdvertisementFeedAdapter feed = new AdvertisementFeedAdapter(activity, type, R.layout.ub_native_list_item_small);
        feed.setAdFeedListener(new AdFeedListener() {
            public void onPageLoaded(int page) { events.add(page); }
            public void onAdvertisementUnavailable() { events.add("unavailable"); }
        });
        return feed;
    }

    @Test
    public void feedPagesAdsIntoItsItemViewsOrSaysNoneAreAvailable() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UbeeTestSupport.init(activity.getApplication());
        AdvertisementFeedAdapter feed = feed(activity, AdType.NATIVE_SMALL);
        await("page 1", () -> events.size() == 1);
        assertEquals(1, events.get(0));
        // Each page adds three items, giving 3 after page 1 and 6 after page 2.
        assertEquals(3, feed.getCount());

        AdvertisementView row = new AdvertisementView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ubAdType, "native_small").build());
        // getView must fill and return the passed convertView rather than inflate a new row;
        // position 1 holds the ad titled Crossword club.
        assertTrue(row == feed.getView(1, row, new FrameLayout(activity)));
        assertEquals("Crossword club", ((TextView) row.findViewById(R.id.ub_title)).getText().toString());

        feed.fetchNextPage();
        await("page 2", () -> events.size() == 2);
        assertEquals(2, events.get(1));
        assertEquals(6, feed.getCount());
        // The second feed request asks for page 2 of the native_small_list type, with limit 10.
        assertTrue(requests("GET /api/v1/feed").get(1).contains("&type=native_small_list&page=2&limit=10&"));

        // The stand-in has no display_tile feed: its "errors" body says no ad is available.
        feed(activity, AdType.DISPLAY_TILE);
        await("no ads", () -> events.size() == 3);
        assertEquals("unavailable", events.get(2));
    }

    @Test
    public void aReusedRowOpensAndCountsTheAdThatItNowShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UbeeTestSupport.init(activity.getApplication());
        AdvertisementFeedAdapter feed = feed(activity, AdType.NATIVE_SMALL);
        await("page 1", () -> events.size() == 1);
        AdvertisementView row = new AdvertisementView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ubAdType, "native_small").build());
        activity.setContentView(row);

        // Positions 0 and 2 hold the ads named feed1 and feed3, so the ad name is the position
        // plus one; the same row is bound to each in turn.
        for (int position : new int[] {0, 2}) {
            String ad = "feed" + (position + 1);
            feed.getView(position, row, new FrameLayout(activity));
            await("impression of " + ad, () -> requests("GET /track/view?ad=" + ad).size() == 1);
            row.performClick();
            // The started activity's advertisement extra must be the ad just bound, checked
            // through its click URL.
            AdModel opened = (AdModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("advertisement");
            assertTrue(opened.getClickUrl(), opened.getClickUrl().endsWith("/landing/" + ad));
            // A list binds a shown row again on notifyDataSetChanged: the same ad is not counted twice.
            feed.getView(position, row, new FrameLayout(activity));
            // Idling the main looper lets any work posted by the rebinding run before the next
            // position or the final count.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // feed3's impression went out after any second one of feed1.
        assertEquals(1, requests("GET /track/view?ad=feed1").size());
    }
}
