package in.ubee.api.private_;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds which element of an SVG tree lies at a point. The outlines of rect, polygon, polyline and
 * path elements are tested with the even-odd rule; curves and arcs count as straight lines to
 * their end points, and transforms are not applied, so points are in the user space of the
 * element the locator was made from.
 */
public class SvgElementLocator {

    private static final String NUMBER = "[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?";
    private static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER);
    private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|" + NUMBER);

    private final SvgElement root;
    /**
     * Outlines of each element already tested, each one a closed polygon {x0, y0, x1, y1, ...}.
     */
    private final Map<SvgElement, List<float[]>> outlines = new IdentityHashMap<SvgElement, List<float[]>>();

    private SvgElementLocator(SvgElement root) {
        this.root = root;
    }

    public static SvgElementLocator fromElement(SvgElement element) {
        return new SvgElementLocator(element);
    }

    /**
     * Returns the id of the deepest element whose id matches {@code idPattern} and whose shape, or
     * a shape inside it, holds the point. Elements drawn later (on top) are tried first. Elements
     * whose id matches {@code excludedPattern} (the hall) are skipped with everything inside them.
     *
     * @return the id, or null when no such element is at the point
     */
    public String findElementIdAt(PointF point, Pattern idPattern, Pattern excludedPattern) {
        String id = find(root, point.x, point.y, idPattern, excludedPattern);
        return id == null || id.length() == 0 ? null : id;
    }

    /**
     * @return the matching id found, "" when only shapes without a matching id hold the point, or
     *         null when nothing in the element holds it
     */
    private String find(SvgElement element, float x, float y, Pattern idPattern, Pattern excludedPattern) {
        String id = element.getId();
        if (id != null && excludedPattern.matcher(id).matches()) {
            return null;
        }
        boolean hit = false;
        List<SvgElement> children = element.getChildren();
        for (int i = children.size() - 1; i >= 0; i--) {
            String found = find(children.get(i), x, y, idPattern, excludedPattern);
            if (found != null && found.length() > 0) {
                return found;
            }
            hit |= found != null;
        }
        if (!hit) {
            hit = contains(outlinesOf(element), x, y);
        }
        if (!hit) {
            return null;
        }
        return id != null && idPattern.matcher(id).matches() ? id : "";
    }

    private List<float[]> outlinesOf(SvgElement element) {
        List<float[]> result = outlines.get(element);
        if (result == null) {
            result = shapeOutlines(element);
            outlines.put(element, result);
        }
        return result;
    }

    /**
     * The outlines of the element's own shape (rect, polygon, polyline or path), each a closed
     * polygon {x0, y0, x1, y1, ...}; none for other elements.
     */
    static List<float[]> shapeOutlines(SvgElement element) {
        List<float[]> result = new ArrayList<float[]>();
        Map<String, String> a = element.getAttributes();
        String name = element.getName();
        if ("rect".equals(name)) {
            float x = number(a.get("x")), y = number(a.get("y"));
            float w = number(a.get("width")), h = number(a.get("height"));
            result.add(new float[] { x, y, x + w, y, x + w, y + h, x, y + h });
        } else if (("polygon".equals(name) || "polyline".equals(name)) && a.containsKey("points")) {
            List<Float> points = new ArrayList<Float>();
            Matcher m = NUMBER_PATTERN.matcher(a.get("points"));
            while (m.find()) {
                points.add(Float.parseFloat(m.group()));
            }
            result.add(toArray(points.subList(0, points.size() & ~1)));
        } else if ("path".equals(name) && a.containsKey("d")) {
            parsePath(a.get("d"), result);
        }
        return result;
    }

    /**
     * Splits path data into one outline per subpath (commands M L H V C S Q T A Z, absolute and
     * relative).
     */
    private static void parsePath(String d, List<float[]> result) {
        List<String> tokens = new ArrayList<String>();
        Matcher m = PATH_TOKEN.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        List<Float> points = new ArrayList<Float>();
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 'M';
        int i = 0;
        while (i < tokens.size()) {
            char c = tokens.get(i).charAt(0);
            if (Character.isLetter(c)) {
                command = c;
                i++;
                if (c == 'Z' || c == 'z') {
                    x = startX;
                    y = startY;
                }
                continue;
            }
            float baseX = Character.isLowerCase(command) ? x : 0;
            float baseY = Character.isLowerCase(command) ? y : 0;
            // Number of values taken by each command, and which two hold its end point.
            int count;
            switch (Character.toUpperCase(command)) {
                case 'M': case 'L': case 'T': count = 2; break;
                case 'H': case 'V': count = 1; break;
                case 'S': case 'Q': count = 4; break;
                case 'C': count = 6; break;
                case 'A': count = 7; break;
                default: return;
            }
            if (i + count > tokens.size()) {
                break;
            }
            char upper = Character.toUpperCase(command);
            if (upper == 'H') {
                x = baseX + Float.parseFloat(tokens.get(i));
            } else if (upper == 'V') {
                y = baseY + Float.parseFloat(tokens.get(i));
            } else {
                x = baseX + Float.parseFloat(tokens.get(i + count - 2));
                y = baseY + Float.parseFloat(tokens.get(i + count - 1));
            }
            i += count;
            if (upper == 'M') {
                if (points.size() > 0) {
                    result.add(toArray(points));
                    points.clear();
                }
                startX = x;
                startY = y;
                // Further coordinate pairs after a move are lines.
                command = command == 'M' ? 'L' : 'l';
            }
            points.add(x);
            points.add(y);
        }
        if (points.size() > 0) {
            result.add(toArray(points));
        }
    }

    private static boolean contains(List<float[]> shapes, float x, float y) {
        boolean inside = false;
        for (float[] p : shapes) {
            inside ^= contains(p, x, y);
        }
        return inside;
    }

    /**
     * Even-odd test of a point against one closed polygon {x0, y0, x1, y1, ...}.
     */
    static boolean contains(float[] p, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
            if ((p[i + 1] > y) != (p[j + 1] > y)
                    && x < (p[j] - p[i]) * (y - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The first number in the value, without its unit; 0 when there is none.
     */
    static float number(String value) {
        if (value == null) {
            return 0F;
        }
        Matcher m = NUMBER_PATTERN.matcher(value);
        return m.find() ? Float.parseFloat(m.group()) : 0F;
    }

    private static float[] toArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
