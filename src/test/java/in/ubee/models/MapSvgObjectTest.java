/*
 * Parses a 300x200 SVG built inline into a MapSvgObject and checks findStoreAt hit tests against
 * rects, polygons, a path with a hole, and nested groups. It also checks that a document with no
 * floor group is refused with ModelParseException.
 */
package in.ubee.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.PointF;

import in.ubee.models.exceptions.ModelParseException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSvgObjectTest {

    /**
     * Wraps the given markup in a root svg element so each test supplies only the floor content.
     */
    private static MapSvgObject svg(String floor) throws ModelParseException {
        String source = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300px\" height=\"200px\">" + floor + "</svg>";
        return new MapSvgObject(new ByteArrayInputStream(source.getBytes()));
    }

    @Test
    public void theStoreShapeAtAPointIsFound() throws Exception {
        MapSvgObject map = svg("<g id=\"floor.0\" m_x=\"0\" m_y=\"0\" m_w=\"300\" m_h=\"200\"><g id=\"stores\">"
                + "<rect id=\"store1\" x=\"10\" y=\"10\" width=\"50\" height=\"40\"/>"
                + "<polygon id=\"store2\" points=\"100,10 150,10 125,60\"/>"
                + "<path id=\"store3\" d=\"M200 10 h80 v80 h-80 z m20 20 h40 v40 h-40 z\"/>"
                + "<g id=\"store4\"><rect x=\"10\" y=\"100\" width=\"50\" height=\"50\"/><g id=\"store5\"><rect x=\"30\" y=\"120\" width=\"10\" height=\"10\"/></g></g>"
                + "</g><rect id=\"hall\" x=\"0\" y=\"0\" width=\"300\" height=\"200\"/></g>");
        assertEquals("store1", map.findStoreAt(new PointF(30, 30)));
        assertEquals("store2", map.findStoreAt(new PointF(125, 30)));
        // At y=50 the triangle spans x 120 to 130, so (105,50) lies outside it.
        assertNull(map.findStoreAt(new PointF(105, 50)));
        assertEquals("store3", map.findStoreAt(new PointF(205, 15)));
        // (240,50) is inside store3's inner square, from 220 to 260 and 30 to 70, which is cut out
        // as a hole.
        assertNull(map.findStoreAt(new PointF(240, 50)));
        assertEquals("store4", map.findStoreAt(new PointF(15, 105)));
        // The point is inside both store4 and the nested store5, and the inner id is returned.
        assertEquals("store5", map.findStoreAt(new PointF(35, 125)));
        // (150,150) is covered only by the hall rect, which is outside the stores group, so no
        // store is found.
        assertNull(map.findStoreAt(new PointF(150, 150)));
    }

    @Test
    public void anSvgWithoutAFloorIsRefused() {
        try {
            svg("<g id=\"stores\"/>");
            fail("no floor was accepted");
        } catch (ModelParseException expected) {
        }
    }
}
