package in.ubee.api.private_;

import in.ubee.resources.exception.UbeeException;

/**
 * The location server found no retail for the scan ("server.no_retail").
 */
public class NoRetailException extends UbeeException {
    public NoRetailException(String message) {
        super(message);
    }
}
