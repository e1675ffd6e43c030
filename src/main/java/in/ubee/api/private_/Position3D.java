package in.ubee.api.private_;

/**
 * A mutable point on a floor, in map units.
 */
public class Position3D {
    private float x, y;
    private int floor;

    public Position3D(float x, float y, int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    /**
     * Moves this point by the vector and returns it.
     */
    public Position3D translate(Vector2 v) {
        x += v.getX();
        y += v.getY();
        return this;
    }

    /**
     * Squared distance to (x, y) in real units: map units divided by the map scale (the unit
     * that MapProperties.scaleByMapScale converts from).
     */
    public double distanceSquared(float x, float y, float mapScale) {
        double dx = (this.x - x) / mapScale, dy = (this.y - y) / mapScale;
        return dx * dx + dy * dy;
    }
}
