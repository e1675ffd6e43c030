package in.ubee.api.private_;

/**
 * One sensor sample. The type uses the android Sensor numbers: 1 accelerometer, 2 magnetic
 * field, 4 gyroscope.
 */
public class SensorEvent {
    private final int sensorType;
    private final double x, y, z;
    private final double timestamp;

    /**
     * @param timestamp seconds
     */
    public SensorEvent(int sensorType, double x, double y, double z, double timestamp) {
        this.sensorType = sensorType;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    public int getSensorType() {
        return sensorType;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * @return seconds
     */
    public double getTimestamp() {
        return timestamp;
    }
}
