package in.ubee.api.private_;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an SVG document into a tree of {@link SvgElement}s.
 */
public final class SvgParser {

    private SvgParser() {
    }

    /**
     * Parses the whole stream: every element with its attributes (names as written, prefixes
     * included), its child elements and its text.
     *
     * @param stream the SVG document
     * @return the root element
     */
    public static SvgElement parse(InputStream stream) throws XmlPullParserException, IOException {
        if (stream == null) {
            throw new IOException("There is no SVG stream to parse");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        SvgElement root = null;
        SvgElement current = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                SvgElement element = new SvgElement(parser.getName(), current);
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (current == null) {
                    root = element;
                } else {
                    current.addChild(element);
                }
                current = element;
            } else if (event == XmlPullParser.END_TAG) {
                current = current.getParent();
            } else if (event == XmlPullParser.TEXT && current != null) {
                current.addText(parser.getText());
            }
        }
        return root;
    }
}
