package in.ubee.api.exception;

/**
 * The navigation graph of the retail could not be loaded.
 */
public class RouteUnavailableException extends UbeeAPIException {
    public RouteUnavailableException(String message, Exception cause) {
        super(message, cause);
    }
}
