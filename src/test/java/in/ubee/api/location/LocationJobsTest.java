/*
 * Checks the location pipeline under Robolectric. A LocationRig starts the SDK, sets fake Wi-Fi
 * scan results and runs the main looper until a condition holds. The first two tests go through
 * the public Ubee calls and compare the accuracy registrations the service received, where null
 * marks an unregistration. The next two drive LocationServiceManager directly on a
 * BackgroundWorker and count how many positions its rate limit lets out. The last reports goals
 * and checks which ones are reached.
 */
package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeClient;
import in.ubee.api.models.Location;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.BackgroundWorker;
import in.ubee.models.Position;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * Built fresh in setUp for each test and finished in tearDown.
     */
    private LocationRig rig;

    /**
     * Records every position and every error a listener receives, in arrival order.
     */
    static class Recorder implements OnLocationListener {
        final List<Location> locations = new ArrayList<Location>();
        final List<LocationError> errors = new ArrayList<LocationError>();

        public void onLocationChanged(Location location) {
            locations.add(location);
        }

        public void onError(LocationError error) {
            errors.add(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new LocationRig();
        rig.initUbee();
    }

    @After
    public void tearDown() throws Exception {
        rig.finish();
    }

    @Test
    public void aOneShotRequestGetsThePositionOrUnavailable() throws Exception {
        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager platform = (LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off and no Wi-Fi access points there is nothing to locate
        // from, so the request ends in a single UNAVAILABLE error.
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        rig.wifi(0);
        final Recorder nothing = new Recorder();
        Ubee.requestLocation(rig.app, nothing);
        rig.runUntil("an error", () -> !nothing.errors.isEmpty());
        assertEquals(Arrays.asList(LocationError.UNAVAILABLE), nothing.errors);

        Thread.sleep(600); // the service sends at most one position per 500 ms
        // Three access points and a recent network fix let the next request go through POST
        // /v2/location/locate and resolve to retail 1 at x 200, y 150, floor 0, keeping the fix's
        // latitude and longitude.
        rig.wifi(3);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.5614);
        fix.setLongitude(-46.6559);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf(platform).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        final Recorder located = new Recorder();
        Ubee.requestLocation(rig.app, located);
        rig.runUntil("a location", () -> !located.locations.isEmpty());
        Location location = located.locations.get(0);
        assertEquals("1", location.getRetailId());
        assertEquals(200, location.getX(), 0.01);
        assertEquals(150, location.getY(), 0.01);
        assertEquals(0, (int) location.getFloor());
        assertEquals(-23.5614, location.getLatitude(), 1e-9);
        assertEquals(-46.6559, location.getLongitude(), 1e-9);
        assertTrue(TestServer.requests().contains("POST /v2/location/locate"));
        // Each one-shot request registers COARSE and then unregisters, so two requests give two
        // pairs; the listener that failed gets no later position.
        assertEquals(Arrays.asList(AccuracyMode.COARSE, null, AccuracyMode.COARSE, null), rig.registrations());
        assertTrue(nothing.locations.isEmpty());
        assertEquals(1, located.locations.size());
    }

    @Test
    public void aCallbackGetsEachNewPositionUntilUnregisteredThenTheServiceStops() throws Exception {
        rig.wifi(3);
        final Recorder once = new Recorder();
        Ubee.requestLocation(rig.app, once);
        rig.runUntil("a location", () -> !once.locations.isEmpty());

        // The last position is known: callbacks get it at once, and stay registered.
        final Recorder callback = new Recorder(), other = new Recorder();
        Ubee.registerLocationCallback(rig.app, callback);
        Ubee.registerLocationCallback(rig.app, other);
        assertEquals(1, callback.locations.size());
        // Both callbacks together add only one registration, the third in the list.
        rig.runUntil("the registration", () -> rig.registrations().size() == 3);
        Ubee.unregisterLocationCallback(rig.app, other);

        // A fix asked for elsewhere reaches the callback still registered.
        final int known = callback.locations.size();
        Thread.sleep(600);
        // Once the 500 ms limit has passed, a maps request produces a fresh position, and the
        // callback that is still registered receives it.
        Ubee.requestLocationOnMaps(rig.app, new Recorder());
        rig.runUntil("a new location", () -> callback.locations.size() == known + 1);

        Ubee.unregisterLocationCallback(rig.app, callback);
        // Removing the last callback adds the fourth registration, null; the clock then moves 10
        // seconds on each check until the service stops itself.
        rig.runUntil("the unregistration", () -> rig.registrations().size() == 4);
        rig.runUntil("the service to stop itself", () -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            return shadowOf(rig.service()).isStoppedBySelf();
        });
        assertEquals(Arrays.asList(AccuracyMode.COARSE, null, AccuracyMode.COARSE, null), rig.registrations());
        assertEquals(known + 1, callback.locations.size());
        // The ScanThread and LocateThread threads must end within two seconds of the service
        // stopping.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ScanThread") || thread.getName().equals("LocateThread")) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void positionsGoOutAtMostEvery500MillisecondsOr100WhenFine() throws Exception {
        shadowOf((WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE)).setStartScanSucceeds(true);
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        LocationService service = controller.get();
        BackgroundWorker worker = new BackgroundWorker("dispatch", null);
        worker.start();
        final List<Position> sent = Collections.synchronizedList(new ArrayList<Position>());
        LocationServiceManager manager = new LocationServiceManager(service, worker);
        manager.setLocationType(AccuracyMode.COARSE);
        // The listener records each position the manager sends out past its rate limit.
        manager.start(service, (context, location, states) -> sent.add(location));
        Position position = new Position();
        // Back-to-back positions in COARSE send only the first; after 550 ms the third goes out;
        // FINE then shortens the limit to 100 ms, so after 150 ms the fourth goes out but the
        // fifth, right after it, does not, giving 3.
        manager.handleLocation(position, null);
        manager.handleLocation(position, null);
        Thread.sleep(550);
        manager.handleLocation(position, null);
        manager.setLocationType(AccuracyMode.FINE);
        Thread.sleep(150);
        manager.handleLocation(position, null);
        manager.handleLocation(position, null);
        manager.stop();
        worker.quit();
        controller.destroy();
        assertEquals(3, sent.size());
    }

    @Test
    public void smartTrackingWithoutGoalsGoesOnSendingPositionsInTheSameRetail() throws Exception {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        LocationService service = controller.get();
        BackgroundWorker worker = new BackgroundWorker("dispatch", null);
        worker.start();
        final List<Position> sent = Collections.synchronizedList(new ArrayList<Position>());
        LocationServiceManager manager = new LocationServiceManager(service, worker);
        manager.setLocationType(AccuracyMode.SMART_TRACKING);
        manager.start(service, (context, location, states) -> sent.add(location));
        // A position in retail 1, with no goals set.
        Position position = new Position(new JSONObject("{\"x\":200,\"y\":150,\"precision\":18,\"retail_id\":\"1\"}"));
        // In SMART_TRACKING without goals, both positions, 550 ms apart, go out.
        manager.handleLocation(position, null);
        Thread.sleep(550);
        manager.handleLocation(position, null);
        manager.stop();
        worker.quit();
        controller.destroy();
        assertEquals(2, sent.size());
    }

    @Test
    public void goalsAreReachedByAPositionNearThemInTheirRetail() throws Exception {
        rig.wifi(3);
        final List<String> reached = new ArrayList<String>();
        UbeeClient client = UbeeClient.getInstance(rig.app);
        String[][] goals = { { "east", "1", "250", "150" }, { "north", "1", "200", "100" },
                { "far", "1", "400", "300" }, { "elsewhere", "2", "200", "150" } };
        for (final String[] goal : goals) {
            // Each goal is a location in a retail with x and y, and its listener records the
            // goal's name once it is reached.
            client.reportLocation(rig.app, new Location(Float.parseFloat(goal[2]), Float.parseFloat(goal[3]), 0, null, 0, goal[1], null, null),
                    new OnGoalReachedListener() {
                        public void onGoalReached(Location location) {
                            reached.add(goal[0]);
                        }
                    });
        }
        rig.runUntil("the first goal", () -> !reached.isEmpty());
        // From x 200, y 150 in retail 1, east and north, each 50 units away, are reached; far, 250
        // units away, and elsewhere, in retail 2, are not. Both reached goals are in the list as
        // soon as the first appears.
        assertEquals(Arrays.asList("east", "north"), reached);
        // Reporting goals registers the service once, in SMART_TRACKING.
        assertEquals(Arrays.asList(AccuracyMode.SMART_TRACKING), rig.registrations());
        // The second intent sent to the service carries all four goals as JSON, whatever their
        // distance.
        assertEquals(4, Location.parseListFromJSON(new JSONObject(rig.serviceIntents.get(1)
                .getStringExtra("service.location.extras_location_goals"))).size());
    }
}
