package in.ubee.api.exception;

/**
 * The maps of the retail could not be loaded.
 */
public class RetailMapsUnavailableException extends UbeeAPIException {
    public RetailMapsUnavailableException(String message) {
        super(message);
    }
}
