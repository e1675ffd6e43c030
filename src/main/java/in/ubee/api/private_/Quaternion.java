package in.ubee.api.private_;

import java.util.Locale;

/**
 * An immutable rotation quaternion (w, x, y, z) with the Hamilton product: the matrix of
 * a.multiply(b) is matrix(a) · matrix(b), so b is applied first. Every operation returns a new
 * quaternion.
 */
public class Quaternion {
    private final double w, x, y, z;

    private Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Quaternion identity() {
        return new Quaternion(1, 0, 0, 0);
    }

    /**
     * Rotation by the angle (radians, counter-clockwise seen from the axis tip) about the axis,
     * which need not be unit length. A zero axis gives the identity.
     */
    public static Quaternion fromAxisAngle(Vector3 axis, double angle) {
        double length = axis.length();
        if (length == 0) return identity();
        double s = Math.sin(angle / 2) / length;
        return new Quaternion(Math.cos(angle / 2), axis.getX() * s, axis.getY() * s, axis.getZ() * s);
    }

    /**
     * Rotation about the vector's direction by its length (radians).
     */
    public static Quaternion fromRotationVector(double x, double y, double z) {
        Vector3 v = Vector3.of(x, y, z);
        return fromAxisAngle(v, v.length());
    }

    /**
     * The quaternion of a rotation matrix; the inverse of toMatrix.
     */
    public static Quaternion fromMatrix(double[] m) {
        double trace = m[0] + m[4] + m[8];
        if (trace > 0) {
            double s = Math.sqrt(trace + 1) * 2;
            return new Quaternion(s / 4, (m[7] - m[5]) / s, (m[2] - m[6]) / s, (m[3] - m[1]) / s);
        } else if (m[0] > m[4] && m[0] > m[8]) {
            double s = Math.sqrt(1 + m[0] - m[4] - m[8]) * 2;
            return new Quaternion((m[7] - m[5]) / s, s / 4, (m[1] + m[3]) / s, (m[2] + m[6]) / s);
        } else if (m[4] > m[8]) {
            double s = Math.sqrt(1 + m[4] - m[0] - m[8]) * 2;
            return new Quaternion((m[2] - m[6]) / s, (m[1] + m[3]) / s, s / 4, (m[5] + m[7]) / s);
        } else {
            double s = Math.sqrt(1 + m[8] - m[0] - m[4]) * 2;
            return new Quaternion((m[3] - m[1]) / s, (m[2] + m[6]) / s, (m[5] + m[7]) / s, s / 4);
        }
    }

    public Quaternion multiply(Quaternion q) {
        return new Quaternion(
                w * q.w - x * q.x - y * q.y - z * q.z,
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w);
    }

    public Quaternion conjugate() {
        return new Quaternion(w, -x, -y, -z);
    }

    public Quaternion inverse() {
        double norm = w * w + x * x + y * y + z * z;
        return new Quaternion(w / norm, -x / norm, -y / norm, -z / norm);
    }

    /**
     * The same rotation axis with the angle multiplied by the factor.
     */
    public Quaternion scale(double factor) {
        double sign = w < 0 ? -1 : 1;
        double sinHalf = Math.sqrt(x * x + y * y + z * z);
        double angle = 2 * Math.atan2(sinHalf, sign * w);
        return fromAxisAngle(Vector3.of(sign * x, sign * y, sign * z), angle * factor);
    }

    /**
     * The rotation matrix (row-major): RotationUtil.rotateVector(q.toMatrix(), v) rotates v by q.
     */
    public double[] toMatrix() {
        double s = 2 / (w * w + x * x + y * y + z * z);
        return new double[] {
                1 - s * (y * y + z * z), s * (x * y - w * z), s * (x * z + w * y),
                s * (x * y + w * z), 1 - s * (x * x + z * z), s * (y * z - w * x),
                s * (x * z - w * y), s * (y * z + w * x), 1 - s * (x * x + y * y) };
    }

    /**
     * The z axis rotated by this quaternion. For an attitude that maps world vectors into the
     * device frame, this is "up" seen from the device.
     */
    public Vector3 gravityAxis() {
        return Vector3.of(2 * (x * z + w * y), 2 * (y * z - w * x), 1 - 2 * (x * x + y * y));
    }

    /**
     * The y axis rotated by this quaternion: "north" seen from the device, for such an attitude.
     */
    public Vector3 referenceAxis() {
        return Vector3.of(2 * (x * y - w * z), 1 - 2 * (x * x + z * z), 2 * (y * z + w * x));
    }

    public String describe() {
        double angle = 2 * Math.atan2(Math.sqrt(x * x + y * y + z * z), w);
        return String.format(Locale.US, "[w=%.4f x=%.4f y=%.4f z=%.4f, %.2f deg]", w, x, y, z, Math.toDegrees(angle));
    }

    /**
     * Hands the quaternion back once its user is done with it; nothing is pooled.
     */
    public void recycle() {
    }
}
