package in.ubee.resources.exception;

/**
 * The server denied the application access ("application.access_denied").
 */
public class AccessDeniedException extends UbeeException {
    public AccessDeniedException(String message) {
        super(message);
    }
}
