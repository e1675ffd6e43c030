package in.ubee.models.exceptions;

/**
 * The server has no image for the retail map ("retail.map.missing").
 */
public class RetailMapImageMissingException extends GeneralErrorHandler {
    public RetailMapImageMissingException(String message) {
        super(message);
    }
}
