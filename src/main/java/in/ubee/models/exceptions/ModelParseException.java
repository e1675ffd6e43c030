package in.ubee.models.exceptions;

/**
 * A model (such as a map SVG) could not be parsed from its source.
 */
public class ModelParseException extends ModelException {
    public ModelParseException(String message) {
        super(message);
    }

    public ModelParseException(String message, Exception cause) {
        super(message, cause);
    }
}
