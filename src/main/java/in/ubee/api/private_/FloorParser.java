package in.ubee.api.private_;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a floor SVG into a walkable-cell grid of at most 256 cells a side. The grid covers the
 * floor element (id floor.N, attributes m_x, m_y, m_w, m_h), or the root width and height when
 * there is none. The rect, polygon, polyline and path shapes of the hall and of the store
 * elements are walkable; a curve counts as a line to its end point, and transforms are ignored.
 */
public final class FloorParser {
    private static final int GRID = 256;
    private static final Pattern FLOOR = Pattern.compile("floor\\.\\d+");
    private static final String NUMBER = "[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?";
    private static final Pattern NUMBERS = Pattern.compile(NUMBER);
    private static final Pattern PATH_TOKENS = Pattern.compile("[A-Za-z]|" + NUMBER);
    /** Path commands and how many numbers each takes. */
    private static final String COMMANDS = "MLTHVCSQA";
    private static final int[] ARGUMENTS = { 2, 2, 2, 1, 1, 6, 4, 4, 7 };

    private FloorParser() {
    }

    public static FloorData parse(InputStream svg) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(svg, null);
        float[] bounds = null;
        List<float[]> shapes = new ArrayList<float[]>();
        int walkableDepth = Integer.MAX_VALUE;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && parser.getDepth() == walkableDepth) walkableDepth = Integer.MAX_VALUE;
            if (event != XmlPullParser.START_TAG) continue;
            String id = parser.getAttributeValue(null, "id");
            if (bounds == null && parser.getName().equals("svg")) {
                bounds = new float[] { 0, 0, number(parser, "width"), number(parser, "height") };
            }
            if (id != null && FLOOR.matcher(id).matches() && parser.getAttributeValue(null, "m_w") != null) {
                bounds = new float[] { number(parser, "m_x"), number(parser, "m_y"), number(parser, "m_w"), number(parser, "m_h") };
            }
            if (id != null && (id.startsWith("store") || id.equals("hall"))) walkableDepth = Math.min(walkableDepth, parser.getDepth());
            if (parser.getDepth() >= walkableDepth) addShape(parser, shapes);
        }
        return rasterize(bounds != null ? bounds : new float[4], shapes);
    }

    private static float number(XmlPullParser parser, String attribute) {
        String value = parser.getAttributeValue(null, attribute);
        Matcher matcher = NUMBERS.matcher(String.valueOf(value));
        return matcher.find() ? Float.parseFloat(matcher.group()) : 0;
    }

    private static void addShape(XmlPullParser parser, List<float[]> shapes) {
        String name = parser.getName();
        if (name.equals("rect")) {
            float x = number(parser, "x"), y = number(parser, "y");
            float right = x + number(parser, "width"), bottom = y + number(parser, "height");
            shapes.add(new float[] { x, y, right, y, right, bottom, x, bottom });
        } else if (name.equals("polygon") || name.equals("polyline")) {
            List<Float> points = new ArrayList<Float>();
            Matcher matcher = NUMBERS.matcher(String.valueOf(parser.getAttributeValue(null, "points")));
            while (matcher.find()) points.add(Float.parseFloat(matcher.group()));
            close(points, shapes);
        } else if (name.equals("path")) {
            addPath(parser.getAttributeValue(null, "d"), shapes);
        }
    }

    private static void addPath(String d, List<float[]> shapes) {
        List<String> tokens = new ArrayList<String>();
        Matcher matcher = PATH_TOKENS.matcher(String.valueOf(d));
        while (matcher.find()) tokens.add(matcher.group());
        List<Float> points = new ArrayList<Float>();
        char command = 'M';
        float x = 0, y = 0, startX = 0, startY = 0;
        int i = 0;
        while (i < tokens.size()) {
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                command = tokens.get(i++).charAt(0);
                if (Character.toUpperCase(command) == 'Z') {
                    close(points, shapes);
                    x = startX;
                    y = startY;
                    continue;
                }
            }
            char upper = Character.toUpperCase(command);
            int count = COMMANDS.indexOf(upper) < 0 ? 0 : ARGUMENTS[COMMANDS.indexOf(upper)];
            if (count == 0 || i + count > tokens.size()) break;
            float[] a = new float[count];
            for (int k = 0; k < count; k++) a[k] = Float.parseFloat(tokens.get(i++));
            boolean relative = command != upper;
            if (upper == 'H') {
                x = relative ? x + a[0] : a[0];
            } else if (upper == 'V') {
                y = relative ? y + a[0] : a[0];
            } else {
                x = relative ? x + a[count - 2] : a[count - 2];
                y = relative ? y + a[count - 1] : a[count - 1];
            }
            if (upper == 'M') {
                close(points, shapes);
                startX = x;
                startY = y;
                command = relative ? 'l' : 'L';
            }
            points.add(x);
            points.add(y);
        }
        close(points, shapes);
    }

    /**
     * Adds the points gathered so far as a polygon, if they make one, and clears them.
     */
    private static void close(List<Float> points, List<float[]> shapes) {
        if (points.size() >= 6) {
            float[] polygon = new float[points.size() & ~1];
            for (int k = 0; k < polygon.length; k++) polygon[k] = points.get(k);
            shapes.add(polygon);
        }
        points.clear();
    }

    private static FloorData rasterize(float[] bounds, List<float[]> shapes) {
        float cellSize = Math.max(bounds[2], bounds[3]) / GRID;
        int columns = (int) Math.ceil(bounds[2] / cellSize), rows = (int) Math.ceil(bounds[3] / cellSize);
        byte[] cells = new byte[Math.max(0, columns * rows)];
        for (float[] polygon : shapes) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int k = 0; k < polygon.length; k += 2) {
                minX = Math.min(minX, polygon[k]);
                maxX = Math.max(maxX, polygon[k]);
                minY = Math.min(minY, polygon[k + 1]);
                maxY = Math.max(maxY, polygon[k + 1]);
            }
            int firstColumn = Math.max(0, (int) ((minX - bounds[0]) / cellSize)), lastColumn = Math.min(columns - 1, (int) ((maxX - bounds[0]) / cellSize));
            int firstRow = Math.max(0, (int) ((minY - bounds[1]) / cellSize)), lastRow = Math.min(rows - 1, (int) ((maxY - bounds[1]) / cellSize));
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    float cx = bounds[0] + (column + 0.5f) * cellSize, cy = bounds[1] + (row + 0.5f) * cellSize;
                    if (contains(polygon, cx, cy)) cells[row * columns + column] = 1;
                }
            }
        }
        return new FloorData(bounds[0], bounds[1], cellSize, columns, rows, cells);
    }

    /**
     * Even-odd test of a point against a closed polygon of x, y pairs.
     */
    private static boolean contains(float[] polygon, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 2; i < polygon.length; j = i, i += 2) {
            if ((polygon[i + 1] > y) != (polygon[j + 1] > y)
                    && x < (polygon[j] - polygon[i]) * (y - polygon[i + 1]) / (polygon[j + 1] - polygon[i + 1]) + polygon[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
