package in.ubee.api.exception;

/**
 * The application is not registered or authorised for the requested feature.
 */
public class UnauthorizedAccessException extends UbeeAPIException {
    public UnauthorizedAccessException(String message) {
        super(message);
    }

    public UnauthorizedAccessException(String message, Exception cause) {
        super(message, cause);
    }
}
