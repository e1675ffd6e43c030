package in.ubee.api.private_;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a floor SVG into a walkable-cell grid of at most 256 cells a side. The grid covers the
 * floor element (id floor.N, attributes m_x, m_y, m_w, m_h), or the root width and height when
 * there is none. The shapes of the hall and of the store elements are walkable, as
 * SvgElementLocator outlines them: a curve counts as a line to its end point, and transforms are
 * ignored.
 */
public final class FloorParser {
    private static final int GRID = 256;
    private static final Pattern FLOOR = Pattern.compile("floor\\.\\d+");

    private FloorParser() {
    }

    public static FloorData parse(InputStream svg) throws XmlPullParserException, IOException {
        SvgElement root = SvgParser.parse(svg);
        Map<String, String> a = root.getAttributes();
        float[] bounds = { 0, 0, SvgElementLocator.number(a.get("width")), SvgElementLocator.number(a.get("height")) };
        SvgElement floor = root.findElement(FLOOR);
        if (floor != null && floor.getAttributes().get("m_w") != null) {
            a = floor.getAttributes();
            bounds = new float[] { SvgElementLocator.number(a.get("m_x")), SvgElementLocator.number(a.get("m_y")),
                    SvgElementLocator.number(a.get("m_w")), SvgElementLocator.number(a.get("m_h")) };
        }
        List<float[]> shapes = new ArrayList<float[]>();
        addWalkable(root, false, shapes);
        return rasterize(bounds, shapes);
    }

    /**
     * Adds the outlines of the element and everything inside it, once it or one of the elements
     * around it is the hall or a store.
     */
    private static void addWalkable(SvgElement element, boolean walkable, List<float[]> shapes) {
        String id = element.getId();
        walkable |= id != null && (id.startsWith("store") || id.equals("hall"));
        if (walkable) {
            shapes.addAll(SvgElementLocator.shapeOutlines(element));
        }
        for (SvgElement child : element.getChildren()) {
            addWalkable(child, walkable, shapes);
        }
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
                    if (SvgElementLocator.contains(polygon, cx, cy)) cells[row * columns + column] = 1;
                }
            }
        }
        return new FloorData(bounds[0], bounds[1], cellSize, columns, rows, cells);
    }
}
