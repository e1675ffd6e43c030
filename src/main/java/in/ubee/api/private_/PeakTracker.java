package in.ubee.api.private_;

/**
 * Follows the accelerometer for HandGestureDetector: the magnitude and time of the latest sample,
 * and the gyro peak (largest absolute rotation rate) seen since the sample before it.
 */
public class PeakTracker {
    private static volatile double currentGyro;
    private static volatile double gyroPeak;

    private double magnitude;
    private long timeMillis;
    private double peakValue;

    public void update(float x, float y, float z, long timeMillis) {
        this.magnitude = Math.sqrt(x * x + y * y + z * z);
        this.timeMillis = timeMillis;
        this.peakValue = gyroPeak;
        gyroPeak = 0;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public double getPeakValue() {
        return peakValue;
    }

    /**
     * The latest rotation rate (rad/s), as given to setCurrentGyro.
     */
    public static double getCurrentGyro() {
        return currentGyro;
    }

    static void setCurrentGyro(double rate) {
        currentGyro = rate;
        gyroPeak = Math.max(gyroPeak, Math.abs(rate));
    }
}
