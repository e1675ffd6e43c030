/*
 * Checks the rules that decide when and how the SDK locates. The broadcast receiver keeps
 * listeners and asks the service for the most demanding active mode, sending again only when that
 * mode changes; each position reaches every listener. LocateChecker times scans, GPS requests and
 * the failure pause from its static timestamps, which the age helper moves back by reflection. The
 * particle filter combines a start position, a step and two Wi-Fi fixes. A new LocationRig is made
 * before each test and finished after it, so the static counters start from zero.
 */
package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import in.ubee.api.location.LocationCallback;
import in.ubee.api.location.LocationRig;
import in.ubee.api.location.LocationServiceMessenger;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
    private LocationRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LocationRig();
    }

    @After
    public void tearDown() throws Exception {
        rig.finish();
    }

    /**
     * A listener with a fixed mode that records every position it hears. Its mode is what the
     * receiver weighs when it picks a registration.
     */
    static class Listener implements LocationCallback {
        final AccuracyMode mode;
        final List<Position> positions = new ArrayList<Position>();

        Listener(AccuracyMode mode) {
            this.mode = mode;
        }

        public AccuracyMode getAccuracy() {
            return mode;
        }

        public Bundle getExtras() {
            return null;
        }

        public void onLocationUpdate(Position position, TrackingStateMap states) {
            positions.add(position);
        }
    }

    /** The mode the receiver asked the service for: "MODE", "unregister" or "". */
    private String sent() {
        String sent = "";
        // idle runs the looper and drains the startService intents. A register intent without a
        // type is reported as unregister.
        for (Intent intent : rig.idle()) {
            if (intent.hasExtra("service.location.register")) {
                sent += intent.hasExtra("service.location.register_type")
                        ? String.valueOf(intent.getSerializableExtra("service.location.register_type"))
                        : "unregister";
            }
        }
        return sent;
    }

    @Test
    public void theServiceFollowsTheMostDemandingActiveListenerAndEveryListenerHearsIt() throws Exception {
        LocationBroadcastReceiver receiver = LocationBroadcastReceiver.getInstance(rig.app);
        receiver.register();
        // Only senders that hold the app's signature permission reach the receiver.
        String permission = "com.meltetra.words.permission.LOCATION";
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, rig.app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
        // Among the app's registered receivers, only this receiver's entries are kept, and they
        // must require exactly that one permission.
        assertEquals(Collections.singletonList(permission), shadowOf(rig.app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == receiver).map(wrapper -> wrapper.broadcastPermission).collect(Collectors.toList()));
        Listener coarse = new Listener(AccuracyMode.COARSE), tracking = new Listener(AccuracyMode.SMART_TRACKING),
                fine = new Listener(AccuracyMode.FINE);
        receiver.addListener(coarse, LocationBroadcastReceiver.ListenerState.ACTIVE);
        assertEquals("COARSE", sent());
        // A passive listener does not change the requested mode, even at FINE, so nothing is sent.
        receiver.addListener(fine, LocationBroadcastReceiver.ListenerState.PASSIVE);
        assertEquals("", sent());
        // SMART_TRACKING outranks COARSE among the active listeners, so a new register goes out.
        receiver.addListener(tracking, LocationBroadcastReceiver.ListenerState.ACTIVE);
        assertEquals("SMART_TRACKING", sent());
        // Adding coarse again leaves the highest active mode unchanged, so no intent is sent.
        receiver.addListener(coarse, LocationBroadcastReceiver.ListenerState.ACTIVE);
        assertEquals("", sent());

        Position position = new Position(new JSONObject("{\"x\":1,\"y\":2,\"precision\":9,\"retail_id\":\"1\"}"));
        new LocationServiceMessenger().sendLocation(rig.app, position, new TrackingStateMap());
        // Called only to run the looper so the position is delivered; the returned string is not
        // checked.
        sent();
        // Passive listeners hear positions too: each of the three received exactly this one
        // position.
        for (Listener listener : new Listener[] { coarse, tracking, fine }) assertEquals(Collections.singletonList(position), listener.positions);

        receiver.removeListener(tracking);
        // With tracking gone, coarse is the most demanding active listener again, so COARSE is
        // sent again. Removing coarse leaves only the passive fine listener, which leads to an
        // unregister.
        assertEquals("COARSE", sent());
        receiver.removeListener(coarse);
        assertEquals("unregister", sent());
        // max ranks FINE above CROWD_SOURCING, and it gives null when both arguments are null.
        assertEquals(AccuracyMode.FINE, AccuracyMode.max(AccuracyMode.FINE, AccuracyMode.CROWD_SOURCING));
        assertNull(AccuracyMode.max(null, null));
    }

    @Test
    public void positionsThatAreEqualHaveTheSameHashCode() throws Exception {
        Position position = new Position(new JSONObject("{\"x\":3,\"y\":2,\"precision\":12,\"retail_id\":\"1\"}"));
        Position near = new Position(new JSONObject("{\"x\":3.5,\"y\":2,\"precision\":20,\"retail_id\":\"1\"}"));
        // The two differ by 0.5 in x and also in precision, yet they compare equal, so their hash
        // codes must match too.
        assertEquals(position, near);
        assertEquals(position.hashCode(), near.hashCode());
    }

    /**
     * Builds a report with one Wi-Fi measure, a GPS fix of 20 m accuracy, both, or neither.
     */
    private static ScanReport report(boolean wifi, boolean gps) throws Exception {
        ScanReport report = new ScanReport();
        if (wifi) report.replaceMeasures(Collections.singletonList(ShadowScanResult.newInstance("mall", "00:11", "", -60, 2412)));
        if (gps) {
            report.setLat(-23.5);
            report.setLng(-46.6);
            report.setAccuracy(20f);
        }
        return report;
    }

    /**
     * Moves a static LocateChecker timestamp back by millis, so the last event looks that much
     * older without any waiting.
     */
    private static void age(String field, long millis) throws Exception {
        Field time = LocateChecker.class.getDeclaredField(field);
        time.setAccessible(true);
        time.setLong(null, time.getLong(null) - millis);
    }

    @Test
    public void locateCheckerDecisions() throws Exception {
        // now is read once, and the times passed below are offsets from it.
        long now = System.currentTimeMillis(), minute = 60 * 1000;

        // Scans: coarse every 5 min, the other modes every 10 s.
        assertEquals(5 * minute, LocateChecker.getScanInterval(rig.app, AccuracyMode.COARSE));
        for (AccuracyMode mode : new AccuracyMode[] { AccuracyMode.CROWD_SOURCING, AccuracyMode.SMART_TRACKING, AccuracyMode.FINE }) {
            assertEquals(10000, LocateChecker.getScanInterval(rig.app, mode));
            // 11 s ago is past the 10 s interval, so each of these three modes is due.
            assertTrue(LocateChecker.isTimeToLocate(rig.app, mode, now - 11000));
        }
        // A locate one minute ago is too soon for COARSE.
        assertFalse(LocateChecker.isTimeToLocate(rig.app, AccuracyMode.COARSE, now - minute));
        assertTrue(LocateChecker.isTimeToLocate(rig.app, AccuracyMode.COARSE, now - 4 * minute));

        // GPS is asked for when no scan brought a fix within 30 min.
        assertTrue(LocateChecker.isScanDue(rig.app));
        LocateChecker.checkReport(report(true, true), new TrackingStateMap());
        assertFalse(LocateChecker.isScanDue(rig.app));
        age("lastGpsFixTime", 31 * minute);
        assertTrue(LocateChecker.isScanDue(rig.app));

        // Seven locates in a row without a location pause locating for an hour.
        for (int i = 0; i < 7; i++) {
            assertTrue(LocateChecker.isLocateEnabled(rig.app));
            // Null and an empty Position alternate, and the seven calls together bring on the
            // pause.
            LocateChecker.checkPosition(i % 2 == 0 ? null : new Position(), new TrackingStateMap());
        }
        // While paused, even FINE with its last locate four minutes back is not due. Aging
        // lastFailureTime past the hour lifts the pause.
        assertFalse(LocateChecker.isTimeToLocate(rig.app, AccuracyMode.FINE, now - 4 * minute));
        age("lastFailureTime", 61 * minute);
        assertTrue(LocateChecker.isLocateEnabled(rig.app));

        // New kinds of data are located at once.
        assertTrue(LocateChecker.shouldLocate(report(false, true), null, null, null));
        assertTrue(LocateChecker.shouldLocate(report(true, false), null, report(false, true), null));
        assertTrue(LocateChecker.shouldLocate(report(true, true), null, report(true, false), null));
        assertFalse(LocateChecker.shouldLocate(report(true, false), null, report(true, true), null));
    }

    @Test
    public void theParticleFilterEstimateFollowsStepsAndThenRepeatedWifiFixes() throws Exception {
        MapProperties properties = new MapProperties();
        // Map properties with map_scale 2 and rotation 0, loaded for retail id 1.
        properties.loadFromJson(new JSONObject("{\"map_scale\":2,\"rotation\":0}"), "1");
        final List<Position3D> estimates = Collections.synchronizedList(new ArrayList<Position3D>());
        // The override copies each estimate the filter reports. The list is synchronized because
        // the filter's worker, started below, may add to it from another thread.
        RealTimeLocator locator = new RealTimeLocator(rig.app, properties, null) {
            @Override
            public void resetMovementOrigin(Position3D estimate) {
                estimates.add(new Position3D(estimate.getX(), estimate.getY(), estimate.getFloor()));
            }
        };
        ParticleFilter filter = new ParticleFilter(properties, rig.app, locator);
        filter.startWorker();
        // Four inputs, each expected to produce one estimate: the start at 100,100, a 10-unit step
        // along x, then the same far fix twice.
        filter.updateWithBitmap(new Position3D(100, 100, 0), 0, "1", false);
        filter.moveParticles(new Vector2(10, 0));
        filter.updateWithWifi(new Position3D(250, 100, 0), 0);
        filter.updateWithWifi(new Position3D(250, 100, 0), 0);
        // runUntil also runs the main looper while it waits for the four estimates.
        rig.runUntil("four estimates", () -> estimates.size() == 4);
        filter.stopWorker();

        assertEquals(100, estimates.get(0).getX(), 1);
        // The step moves x from 100 to 110 and leaves y at 100.
        assertEquals(110, estimates.get(1).getX(), 1);
        assertEquals(100, estimates.get(1).getY(), 1);
        // One far fix only nudges the walked estimate; a second one moves it there.
        assertTrue(estimates.get(2).getX() < 130);
        // After the second fix the estimate lies within 3 units of 250,100.
        assertEquals(250, estimates.get(3).getX(), 3);
        assertEquals(100, estimates.get(3).getY(), 3);
    }
}
