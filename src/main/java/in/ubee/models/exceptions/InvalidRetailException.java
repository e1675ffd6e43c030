package in.ubee.models.exceptions;

/**
 * The retail does not exist or is not available to the application.
 */
public class InvalidRetailException extends RetailException {

    private final String retailId;

    /**
     * @param retailId id of the retail, or null when the error string does not carry it
     */
    public InvalidRetailException(String message, String retailId) {
        super(message);
        this.retailId = retailId;
    }

    public String getRetailId() {
        return retailId;
    }
}
