package in.ubee.api.private_;

/**
 * A 2D vector. rotate, multiply and divide change this vector and return it; add and
 * subtract return a new vector.
 */
public class Vector2 {
    private double x, y;

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static Vector2 of(double x, double y) {
        return new Vector2(x, y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * Rotates counter-clockwise by the angle (radians): (1, 0) rotated by π/2 becomes (0, 1).
     */
    public Vector2 rotate(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double rx = x * cos - y * sin;
        y = x * sin + y * cos;
        x = rx;
        return this;
    }

    public Vector2 multiply(double factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public Vector2 divide(double divisor) {
        x /= divisor;
        y /= divisor;
        return this;
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(x + v.x, y + v.y);
    }

    public Vector2 subtract(Vector2 v) {
        return new Vector2(x - v.x, y - v.y);
    }

    public double length() {
        return Math.hypot(x, y);
    }

    public double getMagnitude() {
        return length();
    }

    public void reset() {
        x = 0;
        y = 0;
    }

    /**
     * Hands the vector back once its user is done with it; nothing is pooled, the garbage
     * collector reclaims it.
     */
    public void recycle() {
    }
}
