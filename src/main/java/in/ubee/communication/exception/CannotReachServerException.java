package in.ubee.communication.exception;

/**
 * The request failed (I/O error or an HTTP status other than 401 and 404).
 */
public class CannotReachServerException extends NetworkException {
    public CannotReachServerException(String message, Exception cause) {
        super(message, cause);
    }
}
