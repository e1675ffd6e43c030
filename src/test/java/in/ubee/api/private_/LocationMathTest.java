package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocationMathTest {
    private static final Vector3 X = Vector3.of(1, 0, 0), Y = Vector3.of(0, 1, 0), Z = Vector3.of(0, 0, 1);

    private static void assertVector(double x, double y, double z, Vector3 v) {
        assertEquals(x, v.getX(), 1e-6);
        assertEquals(y, v.getY(), 1e-6);
        assertEquals(z, v.getZ(), 1e-6);
    }

    private static Vector3 rotate(Quaternion q, Vector3 v) {
        return RotationUtil.rotateVector(q.toMatrix(), v);
    }

    @Test
    public void vectorsAndQuaternionsRotateAsTheRightHandRuleSays() {
        assertVector(0, 0, 1, X.cross(Y));
        Vector2 v = new Vector2(1, 0).rotate(Math.PI / 2);
        assertEquals(0, v.getX(), 1e-9);
        assertEquals(1, v.getY(), 1e-9);

        Quaternion aboutZ = Quaternion.fromAxisAngle(Z, Math.PI / 2), aboutX = Quaternion.fromAxisAngle(X, Math.PI / 2);
        assertVector(0, 1, 0, rotate(aboutZ, X));
        // a.multiply(b) turns by b first: x -> y about z, then y -> z about x.
        assertVector(0, 0, 1, rotate(aboutX.multiply(aboutZ), X));
        assertVector(1, 0, 0, rotate(aboutZ.inverse().multiply(aboutZ), X));
        assertVector(1, 0, 0, rotate(aboutZ.conjugate(), Y));
        assertVector(Math.sqrt(0.5), Math.sqrt(0.5), 0, rotate(aboutZ.scale(0.5), X));
        assertVector(0, 1, 0, rotate(Quaternion.fromRotationVector(0, 0, Math.PI / 2), X));
        Quaternion both = aboutX.multiply(aboutZ);
        assertVector(0, 0, 1, rotate(Quaternion.fromMatrix(both.toMatrix()), X));
        assertVector(0, 1, 0, rotate(Quaternion.fromMatrix(RotationUtil.buildMatrix(Y, Z, X)), X));
        assertVector(0, -1, 0, aboutX.gravityAxis());
        assertVector(-1, 0, 0, aboutZ.referenceAxis());
    }

    @Test
    public void theOrientationFilterGivesTheHeadingOfTheDevicesTop() {
        // Flat, top toward east: gravity reads up, the field points to north (-x) and down.
        OrientationFilter filter = new OrientationFilter();
        filter.initialize(Vector3.of(0, 0, 9.81), Vector3.of(-22, 0, -15));
        assertVector(1, 0, 0, filter.globalize(Y));
        assertVector(0, 0, 1, filter.globalize(Z));

        // Upright, screen toward south: the top points up, the screen's back (-z) north.
        filter.initialize(Vector3.of(0, 9.81, 0), Vector3.of(0, -15, -22));
        assertVector(0, 0, 1, filter.globalize(Y));
        assertVector(0, 1, 0, filter.globalize(Vector3.of(0, 0, -1)));

        // Turning left (counter-clockwise about z) at 1 rad/s for 0.4 s, flat and top toward north.
        filter.reset();
        filter.initialize(Vector3.of(0, 0, 9.81), Vector3.of(0, 22, -15));
        for (int i = 0; i <= 20; i++) filter.onSample(new SensorEvent(4, 0, 0, 1, 10 + i * 0.02));
        assertVector(-Math.sin(0.4), Math.cos(0.4), 0, filter.globalize(Y));
    }
}
