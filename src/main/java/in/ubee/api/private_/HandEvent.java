package in.ubee.api.private_;

/**
 * One gesture (step) found by HandGestureDetector. The movement starts at zero; SensorFusion sets
 * it to one step along the heading, in metres (x east, y north), and its user resets it.
 */
public class HandEvent {
    private final ConfigProto.EventType type;
    private final double tilt, startSec, durationSec, maxAccel, minAccel, meanAbsAccel, meanRotZ;
    private final Vector2 movement = new Vector2(0, 0);

    public HandEvent(ConfigProto.EventType type, double tilt, double startSec, double durationSec,
                     double maxAccel, double minAccel, double meanAbsAccel, double meanRotZ) {
        this.type = type;
        this.tilt = tilt;
        this.startSec = startSec;
        this.durationSec = durationSec;
        this.maxAccel = maxAccel;
        this.minAccel = minAccel;
        this.meanAbsAccel = meanAbsAccel;
        this.meanRotZ = meanRotZ;
    }

    public Vector2 getMovement() {
        return movement;
    }
}
