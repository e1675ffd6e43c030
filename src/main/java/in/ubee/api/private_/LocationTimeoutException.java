package in.ubee.api.private_;

import in.ubee.communication.exception.NetworkException;

/**
 * The location server timed out while locating ("server.timeout"); LocationClient retries.
 */
public class LocationTimeoutException extends NetworkException {
    public LocationTimeoutException(String message) {
        super(message);
    }
}
