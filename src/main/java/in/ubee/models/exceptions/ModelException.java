package in.ubee.models.exceptions;

import in.ubee.resources.exception.UbeeException;

/**
 * Root of the errors of the model layer (mapping, parsing, retail, advertisement and login errors).
 */
public class ModelException extends UbeeException {
    public ModelException(String message) {
        super(message);
    }

    public ModelException(String message, Exception cause) {
        super(message, cause);
    }
}
