package in.ubee.resources.exception;

/**
 * The "errors" entry of a response does not follow the error protocol.
 */
public class InvalidErrorMessageException extends UbeeException {
    public InvalidErrorMessageException(String message) {
        super(message);
    }
}
