package in.ubee.models.exceptions;

/**
 * A JSON object could not be mapped to or from a model.
 */
public class InvalidMappingException extends ModelException {
    public InvalidMappingException(String message) {
        super(message);
    }

    public InvalidMappingException(String message, Exception cause) {
        super(message, cause);
    }
}
