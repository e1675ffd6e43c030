package in.ubee.models.exceptions;

/**
 * The server has no image for the retail map ("retail.map.missing").
 */
public class RetailMapImageMissingException extends RetailMapException {
    public RetailMapImageMissingException(String message) {
        super(message);
    }
}
