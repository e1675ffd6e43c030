package in.ubee.api.private_;

import android.hardware.Sensor;

import in.ubee.models.Position;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Heading and step source of IndoorLocationManager. MotionSensor feeds it accelerometer, magnetic
 * field and gyroscope samples; an OrientationFilter turns them into the heading and a
 * HandGestureDetector into steps. Each step reaches the listeners with its movement set to one
 * step length along the current heading.
 */
public class SensorFusion implements GestureListener {
    /**
     * Metres covered by one step.
     */
    private static final double STEP_LENGTH = 0.7;

    private final OrientationFilter orientationFilter = new OrientationFilter();
    private final HandGestureDetector gestureDetector = new HandGestureDetector(this);
    private final List<GestureListener> listeners = new CopyOnWriteArrayList<GestureListener>();
    private Vector3 lastUp;

    /**
     * Coordinates, when the position has them, give the magnetic declination.
     */
    public void setPosition(Position position) {
        if (position != null && position.hasCoordinates()) {
            orientationFilter.setLocation(position.getLat(), position.getLng(), 0);
        }
    }

    public void addListener(GestureListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(GestureListener listener) {
        listeners.remove(listener);
    }

    /**
     * Running while someone listens.
     */
    public boolean isScanning() {
        return !listeners.isEmpty();
    }

    /**
     * Drops the orientation and gesture state; the next start begins afresh.
     */
    public void stop() {
        orientationFilter.reset();
        gestureDetector.reset();
        lastUp = null;
    }

    /**
     * The direction of the device's top edge, in radians clockwise from true north (east is π/2).
     */
    public double getHeading() {
        Vector3 top = Vector3.of(0, 1, 0);
        Vector3 world = orientationFilter.globalize(top);
        return Math.atan2(world.getX(), world.getY());
    }

    public void onSample(SensorEvent event) {
        orientationFilter.onSample(event);
        if (event.getSensorType() == Sensor.TYPE_ACCELEROMETER) {
            Vector3 accel = Vector3.of(event.getX(), event.getY(), event.getZ());
            Vector3 up = accel.normalized();
            if (lastUp != null) gestureDetector.onTilt(up.subtract(lastUp));
            lastUp = up;
            gestureDetector.onAngle(event.getTimestamp() * 1000.0, getHeading());
            gestureDetector.onSample(event.getTimestamp(), accel);
        } else if (event.getSensorType() == Sensor.TYPE_GYROSCOPE) {
            gestureDetector.onRotationRate(event.getZ());
        }
    }

    public void onStatus(StatusEvent status) {
        gestureDetector.onStatus(status);
    }

    @Override
    public void onHandEvent(HandEvent event) {
        Vector2 movement = event.getMovement();
        movement.setY(STEP_LENGTH);
        movement.rotate(-getHeading());
        for (GestureListener listener : listeners) listener.onHandEvent(event);
    }
}
