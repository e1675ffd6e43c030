package in.ubee.api.private_;

/**
 * Receives motion data from SensorFusion.
 */
public interface SensorListener {
    /**
     * @param sampleTime seconds
     * @param accel acceleration in the device frame, gravity included (m/s²)
     */
    void onSample(double sampleTime, Vector3 accel);

    void onStatus(StatusEvent status);

    /**
     * @param mSec milliseconds
     * @param tSum heading in radians
     */
    void onAngle(double mSec, double tSum);

    /**
     * @param rotZ rotation rate about the device z axis (rad/s)
     */
    void onRotationRate(double rotZ);

    /**
     * @param t change of the device's up direction since the previous sample
     */
    void onTilt(Vector3 t);
}
