package in.ubee.api.private_;

/**
 * First-order low-pass filter of a vector stream: each sample moves the value by
 * dt / (RC + dt) of the difference, with RC = 1 / (2π · cutoff).
 */
public class LowPassFilter {
    private final double timeConstant;
    private Vector3 value;
    private double lastTime;

    public LowPassFilter(double cutoffHz) {
        this.timeConstant = 1 / (2 * Math.PI * cutoffHz);
    }

    /**
     * @param time seconds; the first sample becomes the value
     */
    public void update(Vector3 sample, double time) {
        if (value == null) {
            value = Vector3.of(sample.getX(), sample.getY(), sample.getZ());
        } else {
            double dt = Math.max(0, time - lastTime);
            double alpha = dt / (timeConstant + dt);
            value = Vector3.of(value.getX() + alpha * (sample.getX() - value.getX()),
                    value.getY() + alpha * (sample.getY() - value.getY()),
                    value.getZ() + alpha * (sample.getZ() - value.getZ()));
        }
        lastTime = time;
    }

    /**
     * The filtered value, null before the first sample.
     */
    public Vector3 getValue() {
        return value;
    }
}
