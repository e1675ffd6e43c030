package in.ubee.models.exceptions;

/**
 * The retail map does not exist or is not available to the application.
 */
public class InvalidRetailMapException extends RetailMapException {

    private final String retailMapId;

    /**
     * @param retailMapId id of the retail map, or null when the error string does not carry it
     */
    public InvalidRetailMapException(String message, String retailMapId) {
        super(message);
        this.retailMapId = retailMapId;
    }

    public String getRetailMapId() {
        return retailMapId;
    }
}
