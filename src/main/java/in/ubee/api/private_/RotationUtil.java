package in.ubee.api.private_;

/**
 * 3x3 rotation matrices as double[9] in row-major order.
 */
public final class RotationUtil {
    private RotationUtil() {
    }

    /**
     * The matrix whose columns are x, y and z, so it maps the unit axes onto them. With the
     * world's east, north and up axes given in device coordinates it maps world vectors into the
     * device frame.
     */
    public static double[] buildMatrix(Vector3 x, Vector3 y, Vector3 z) {
        return new double[] {
                x.getX(), y.getX(), z.getX(),
                x.getY(), y.getY(), z.getY(),
                x.getZ(), y.getZ(), z.getZ() };
    }

    /**
     * Returns matrix · v.
     */
    public static Vector3 rotateVector(double[] m, Vector3 v) {
        return Vector3.of(
                m[0] * v.getX() + m[1] * v.getY() + m[2] * v.getZ(),
                m[3] * v.getX() + m[4] * v.getY() + m[5] * v.getZ(),
                m[6] * v.getX() + m[7] * v.getY() + m[8] * v.getZ());
    }

    /**
     * Hands a matrix back once its user is done with it; nothing is pooled.
     */
    public static void recycleMatrix(double[] matrix) {
    }
}
