package in.ubee.api.exception;

/**
 * The server could not be reached or gave an unusable answer.
 */
public class UbeeUnavailableException extends UbeeAPIException {
    public UbeeUnavailableException(String message) {
        super(message);
    }

    public UbeeUnavailableException(String message, Exception cause) {
        super(message, cause);
    }
}
