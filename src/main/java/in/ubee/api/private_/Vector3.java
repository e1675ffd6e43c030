package in.ubee.api.private_;

/**
 * An immutable 3D vector; every operation returns a new vector.
 */
public class Vector3 {
    private final double x, y, z;

    private Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 of(double x, double y, double z) {
        return new Vector3(x, y, z);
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

    public double length() {
        return Math.sqrt(dot(this));
    }

    public double dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * The unit vector along this one (NaN components for the zero vector).
     */
    public Vector3 normalized() {
        double length = length();
        return new Vector3(x / length, y / length, z / length);
    }

    public Vector3 subtract(Vector3 v) {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    /**
     * Right-handed cross product: x × y = z.
     */
    public Vector3 cross(Vector3 v) {
        return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /**
     * Hands the vector back once its user is done with it; nothing is pooled, the garbage
     * collector reclaims it.
     */
    public void recycle() {
    }
}
