package in.ubee.api.private_;

import java.io.IOException;

/**
 * Thrown when an SVG source cannot be rendered, or an element asked for is not in the document.
 */
public class SvgParseException extends IOException {

    private static final long serialVersionUID = 4185297631950278512L;

    public SvgParseException(String message) {
        super(message);
    }

    public SvgParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
