/*
 * Checks the location-driven notification ad. setUp enables it with a request for a one-hour
 * minimum interval, a star icon, sound and vibration. A position sent through
 * LocationServiceMessenger leads to an ad_for request and a notification posted under id 8233. Its
 * content intent starts AdActivity, which forwards to the landing URL. The second test covers the
 * interval, a replaced request taking effect, and disabling, which leaves no alarm scheduled.
 */
package in.ubee.api.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static in.ubee.api.UbeeTestSupport.await;
import static in.ubee.api.UbeeTestSupport.requests;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeTestSupport;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.location.LocationServiceMessenger;
import in.ubee.models.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {
    /**
     * One hour in milliseconds, used as the minimum interval between notification ads.
     */
    private static final long HOUR = 3600 * 1000L;

    private Application app;
    private NotificationManager notifications;
    private String server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A normal permission that the manifest asks for: granted at install on a device.
        shadowOf(app).grantPermissions(android.Manifest.permission.VIBRATE);
        server = UbeeTestSupport.init(app);
        NotificationAdRequest request = new NotificationAdRequest();
        request.setMinimumNotificationInterval(HOUR);
        request.setNotificationIconResourceId(android.R.drawable.star_on);
        request.setSoundEnabled(true);
        request.setVibrationEnabled(true);
        Ubee.setNotificationAdRequest(app, request);
        Ubee.setNotificationAdEnabled(app, true);
        // Idles the main looper so that anything enabling posted has run before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationPostsTheAdNotificationAndATapOpensTheAd() throws Exception {
        assertTrue(Ubee.isNotificationAdEnabled(app));
        // Counts taken before the location, so the later checks compare differences and requests
        // made earlier in the run don't matter.
        int images = requests("GET /images/notification_small.png").size();
        int views = requests("GET /track/view?ad=notification_small").size();
        Notification n = locationGivesNotification();
        assertEquals("Words: daily challenge", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new word puzzle is waiting. Tap to play today's challenge.",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.star_on, n.icon);
        // Sound and vibration enabled in the request appear as both default flags on the
        // notification.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals(images + 1, requests("GET /images/notification_small.png").size());
        await("impression", () -> requests("GET /track/view?ad=notification_small").size() == views + 1);

        // Sending the content intent and idling starts AdActivity from the application context,
        // not from an activity.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), click.getComponent().getClassName());
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, click).setup().get();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(server + "/landing/notification_small", landing.getDataString());
    }

    @Test
    public void noSecondNotificationInsideTheIntervalAndNoneOnceDisabled() throws Exception {
        // A report without a position (the location service's failure report) blocks nothing.
        new LocationServiceMessenger().sendLocation(app, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // fireAlarm sends the next scheduled alarm's PendingIntent; with no alarm scheduled,
        // peekNextScheduledAlarm returns null and the call throws, so each call also shows an
        // alarm exists.
        fireAlarm();
        locationGivesNotification();
        notifications.cancelAll();
        // Baseline count of notification ad requests after the first notification.
        int requests = adRequests();

        // The alarm re-arms the listener, which gets the last location; inside the interval
        // neither it nor a new location gives a request.
        fireAlarm();
        sendLocation();
        assertEquals(requests, adRequests());
        // With the notification cancelled above, an empty slot under id 8233 shows nothing new was
        // posted inside the interval.
        assertNull(shadowOf(notifications).getNotification(8233));

        // Once the interval has passed (here: shrunk to nothing), the next location gives an ad.
        NotificationAdRequest request = new NotificationAdRequest();
        // Only the zero interval is set on this new request.
        request.setMinimumNotificationInterval(0);
        Ubee.setNotificationAdRequest(app, request);
        fireAlarm();
        locationGivesNotification();
        assertEquals(requests + 1, adRequests());

        Ubee.setNotificationAdEnabled(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Ubee.isNotificationAdEnabled(app));
        // Disabling must leave no alarm, both by the SDK's own check and in the platform's
        // scheduled alarms.
        assertFalse(NotificationAlarmScheduler.isAlarmScheduled(app));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    private void sendLocation() {
        new LocationServiceMessenger().sendLocation(app, new Position().setLat(-23.56).setLng(-46.64), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification locationGivesNotification() throws Exception {
        sendLocation();
        // Polls until a notification exists under id 8233, the id every lookup here uses.
        await("notification ad posted", () -> shadowOf(notifications).getNotification(8233) != null);
        return shadowOf(notifications).getNotification(8233);
    }

    private void fireAlarm() throws Exception {
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private int adRequests() {
        // Counts the ad_for requests whose type is notification_small; mapping each match to 1 and
        // summing is a count of the filtered list.
        return requests("GET /api/v1/ad_for?").stream().filter(r -> r.contains("&type=notification_small&"))
                .mapToInt(r -> 1).sum();
    }
}
