/*
 * Drives a position from a retail that needs crowdsourcing through the service messenger, then
 * watches the register intents and the wake lock. The first such position should start a
 * CROWD_SOURCING registration with a held wake lock. Eleven minutes of looper time should end the
 * session with an unregister and release the lock. A second such position sent right away should
 * start no new registration.
 */
package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import in.ubee.api.location.LocationRig;
import in.ubee.api.location.LocationServiceMessenger;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CrowdSourcingListenerTest {

    private LocationRig rig;

    @After
    public void tearDown() throws Exception {
        rig.finish();
    }

    @Test
    public void aRetailThatNeedsCrowdSourcingMakesTheServiceTrackUntilTheTimeout() throws Exception {
        rig = new LocationRig();
        // WAKE_LOCK is granted before init, so the SDK runs with the permission a wake lock needs.
        shadowOf(rig.app).grantPermissions(Manifest.permission.WAKE_LOCK);
        rig.initUbee();
        rig.idle();
        Position needing = new Position(new JSONObject("{\"x\":200,\"y\":150,\"z\":0,\"precision\":18,\"retail_id\":\"1\",\"needs_crowdsourcing\":true}"));
        LocationServiceMessenger service = new LocationServiceMessenger();

        service.sendLocation(rig.app, needing, new TrackingStateMap());
        rig.idle();
        assertEquals(Arrays.asList(AccuracyMode.CROWD_SOURCING), rig.registrations());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The session ends after its timeout; the next one waits for the interval (a day).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        rig.idle();
        assertEquals(Arrays.asList(AccuracyMode.CROWD_SOURCING, null), rig.registrations());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.sendLocation(rig.app, needing, new TrackingStateMap());
        rig.idle();
        // There are still two entries, the register and the unregister, so no new session was
        // requested.
        assertEquals(2, rig.registrations().size());
    }
}
