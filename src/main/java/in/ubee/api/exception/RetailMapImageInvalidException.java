package in.ubee.api.exception;

/**
 * The retail map image is missing or could not be read.
 */
public class RetailMapImageInvalidException extends UbeeAPIException {
    public RetailMapImageInvalidException(String message) {
        super(message);
    }

    public RetailMapImageInvalidException(String message, Exception cause) {
        super(message, cause);
    }
}
