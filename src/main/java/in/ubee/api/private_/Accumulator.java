package in.ubee.api.private_;

/**
 * Takes a HandGestureDetector's input stream. Only the rotation rate is needed further on: it
 * becomes PeakTracker's current gyro value and peak. Samples and headings are taken and not kept,
 * as nothing reads them.
 */
public class Accumulator {

    public Accumulator(HandGestureDetector detector) {
    }

    public void addSample(double sampleTime, double magnitude) {
    }

    public void addAngle(double timeMillis, double angle) {
    }

    public void addRotation(double rotZ) {
        PeakTracker.setCurrentGyro(rotZ);
    }
}
