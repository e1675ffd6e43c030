package in.ubee.communication.exception;

/**
 * HTTP 401, or an expired access token: the caller authenticates again.
 */
public class UnauthorizedException extends NetworkException {
    public UnauthorizedException(String message) {
        super(message);
    }

    public UnauthorizedException(String message, Exception cause) {
        super(message, cause);
    }
}
