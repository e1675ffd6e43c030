package in.ubee.api.private_;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One element of a parsed SVG document (see {@link SvgParser}), with its attributes, child
 * elements and text, which can be written back out as SVG source.
 */
public class SvgElement {

    private final String name;
    private final SvgElement parent;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<SvgElement> children = new ArrayList<SvgElement>();
    /**
     * Child elements and text in document order, for writing the element back out.
     */
    private final List<Object> content = new ArrayList<Object>();

    SvgElement(String name, SvgElement parent) {
        this.name = name;
        this.parent = parent;
    }

    void addChild(SvgElement child) {
        children.add(child);
        content.add(child);
    }

    void addText(String text) {
        content.add(text);
    }

    public String getName() {
        return name;
    }

    public SvgElement getParent() {
        return parent;
    }

    public String getId() {
        return attributes.get("id");
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * The child elements, in document order (text left out).
     */
    public List<SvgElement> getChildren() {
        return children;
    }

    /**
     * Depth-first search, this element first, for an element whose whole id matches the pattern.
     *
     * @return the first match, or null
     */
    public SvgElement findElement(Pattern idPattern) {
        String id = getId();
        if (id != null && idPattern.matcher(id).matches()) {
            return this;
        }
        for (SvgElement child : children) {
            SvgElement found = child.findElement(idPattern);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search, this element first, for the element with the given id.
     *
     * @return the element, or null (also for a null id)
     */
    public SvgElement findElementById(String id) {
        if (id != null && id.equals(getId())) {
            return this;
        }
        for (SvgElement child : children) {
            SvgElement found = child.findElementById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * This element and everything inside it, as SVG source.
     */
    public String getSvgSource() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    /**
     * A whole SVG document holding only the element with the given id: its ancestors up to this
     * element keep their attributes (size, transforms, styles) and their defs and style children,
     * so the element renders where and as it does in the full document.
     *
     * @throws SvgParseException if no element has that id
     */
    public String getElementSvgSource(String id) throws SvgParseException {
        SvgElement target = findElementById(id);
        if (target == null) {
            throw new SvgParseException("The SVG has no element with id " + id);
        }
        List<SvgElement> ancestors = new ArrayList<SvgElement>();
        for (SvgElement e = target; e != this; ) {
            e = e.parent;
            ancestors.add(e);
        }
        StringBuilder out = new StringBuilder();
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            SvgElement ancestor = ancestors.get(i);
            ancestor.writeStartTag(out);
            for (SvgElement child : ancestor.children) {
                if ("defs".equals(child.name) || "style".equals(child.name)) {
                    child.write(out);
                }
            }
        }
        target.write(out);
        for (SvgElement ancestor : ancestors) {
            out.append("</").append(ancestor.name).append('>');
        }
        return out.toString();
    }

    private void writeStartTag(StringBuilder out) {
        out.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        out.append('>');
    }

    private void write(StringBuilder out) {
        writeStartTag(out);
        for (Object part : content) {
            if (part instanceof SvgElement) {
                ((SvgElement) part).write(out);
            } else {
                out.append(escape((String) part));
            }
        }
        out.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
