package in.ubee.api.private_;

/**
 * A change of a sensor's accuracy (android SensorManager.SENSOR_STATUS_* values).
 */
public class StatusEvent {
    private final int sensorType;
    private final int accuracy;

    public StatusEvent(int sensorType, int accuracy) {
        this.sensorType = sensorType;
        this.accuracy = accuracy;
    }
}
