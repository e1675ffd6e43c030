package in.ubee.api.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * The Google Play services library, needed for the advertising id, is missing or failed.
 */
public class GooglePlayServicesException extends UbeeException {
    public GooglePlayServicesException() {
        super();
    }

    public GooglePlayServicesException(String message) {
        super(message);
    }
}
