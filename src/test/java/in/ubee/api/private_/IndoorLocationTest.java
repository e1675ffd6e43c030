/*
 * Runs indoor positioning end to end against the test server. After a first Wi-Fi fix, simulated
 * accelerometer and compass samples for six steps should move the position and set its angle, and
 * the navigation data and map image for retail 1 should be fetched. Both sensors are faked through
 * Robolectric's sensor shadow and fed at 50 Hz from one nanosecond clock. A second location
 * request then yields the newest position, which is compared with the spot at 200,150 and with the
 * expected heading.
 */
package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import in.ubee.api.Ubee;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.LocationRig;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class IndoorLocationTest {
    private LocationRig rig;
    /**
     * Events sent through this shadow reach the listeners the SDK registered with the sensor
     * manager.
     */
    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    /**
     * Sensor time in nanoseconds, starting at 10 s. Each sample moves it on by 20 ms, which gives
     * 50 samples per second.
     */
    private long nanos = 10_000_000_000L;

    @After
    public void tearDown() throws Exception {
        rig.finish();
    }

    /** One accelerometer sample (flat, gravity plus the extra along z) and one compass sample. */
    private void sample(double extra, float... field) {
        // Both events carry the same timestamp; nanos advances only after the pair is sent.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { 0, 0, (float) (9.81 + extra) }).setTimestamp(nanos).build(), accelerometer);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(field).setTimestamp(nanos).build(), magnetometer);
        nanos += 20_000_000L;
    }

    /**
     * Collects every location into the given list and ignores errors.
     */
    private static OnLocationListener recorder(final List<Location> locations) {
        return new OnLocationListener() {
            public void onLocationChanged(Location location) {
                locations.add(location);
            }

            public void onError(LocationError error) {
            }
        };
    }

    @Test
    public void insideARetailPositionsFollowTheStepsAndCarryTheHeading() throws Exception {
        rig = new LocationRig();
        sensors = shadowOf((SensorManager) rig.app.getSystemService(Context.SENSOR_SERVICE));
        // Both sensors are added before initUbee and before any location request.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        rig.initUbee();
        // Three access points make the Wi-Fi scans start successfully; with none, the scan would
        // fail at once.
        rig.wifi(3);
        final List<Location> positions = new ArrayList<Location>();
        Ubee.registerLocationCallback(rig.app, recorder(positions));
        rig.runUntil("the first position", () -> !positions.isEmpty());

        // The phone lies flat, its top toward magnetic east (north is its -x side); six steps.
        float[] east = { -22, 0, -15 };
        // Twenty still samples, 0.4 s, come before the first step.
        for (int i = 0; i < 20; i++) sample(0, east);
        for (int step = 0; step < 6; step++) {
            // Each step is a swing of +1, +2, -1 and -0.6 m/s² over gravity followed by 14 still
            // samples. That is 20 samples, or 0.4 s, per step and 2.4 s for all six.
            for (double extra : new double[] { 1, 2, -1, -0.6, 0, 0 }) sample(extra, east);
            for (int i = 0; i < 14; i++) sample(0, east);
        }

        // The next Wi-Fi fix is the same spot; the position has moved on with the steps.
        final int known = positions.size();
        Thread.sleep(800);
        Ubee.requestLocationOnMaps(rig.app, recorder(new ArrayList<Location>()));
        rig.runUntil("the next position", () -> positions.size() > known);
        List<String> served = Arrays.asList(TestServer.requests().toArray(new String[0]));
        assertTrue(served.contains("GET /api/v1/retails/1/navigation_data"));
        assertTrue(served.stream().anyMatch(request -> request.startsWith("GET /api/v1/retails/1/retail_maps/m0/image/svg")));
        Location moved = positions.get(known);
        // The compass gives magnetic east. Adding the local declination at the test coordinates,
        // for the current time, turns it into true east.
        double declination = Math.toRadians(new GeomagneticField(-23.5614f, -46.6559f, 0, System.currentTimeMillis()).getDeclination());
        // Headings are measured from north toward east, so east is π/2 before the declination is
        // added.
        double heading = Math.PI / 2 + declination;
        assertEquals(heading - Math.toRadians(30), moved.getAngle(), 0.02);
        // Offsets of the new position from the spot at 200,150, in map units.
        double dx = moved.getX() - 200, dy = moved.getY() - 150;
        // More than one map unit of movement shows that the steps were applied.
        assertTrue("moved " + dx + ", " + dy, Math.hypot(dx, dy) > 1);
        // Map y grows southward and the map is turned 30 degrees: the walk shows at heading - 30.
        assertEquals(heading - Math.toRadians(30), Math.atan2(dx, -dy), 0.2);
    }
}
