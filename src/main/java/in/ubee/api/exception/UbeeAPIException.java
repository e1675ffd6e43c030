package in.ubee.api.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * Public error of the API; ExceptionMapping turns the internal errors into it and its subclasses.
 */
public class UbeeAPIException extends UbeeException {
    public UbeeAPIException(String message) {
        super(message);
    }

    public UbeeAPIException(String message, Exception cause) {
        super(message, cause);
    }
}
