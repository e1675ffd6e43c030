package in.ubee.api.exception;

/**
 * The stores (areas) of the retail could not be loaded.
 */
public class StoresUnavailableException extends UbeeAPIException {
    public StoresUnavailableException(String message) {
        super(message);
    }

    public StoresUnavailableException(String message, Exception cause) {
        super(message, cause);
    }
}
