package in.ubee.api.private_;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Errors of the location server's "server" domain.
 */
public final class ServerErrorHandler {

    private ServerErrorHandler() {
    }

    /**
     * "server.timeout" becomes {@link LocationTimeoutException} and "server.no_retail"
     * {@link NoRetailException}; other ids are left undefined.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {

        @Override
        public boolean shouldHandler(String domain) {
            return "server".equals(domain);
        }

        @Override
        public void handle(String errorTypeId) throws UbeeException {
            if (errorTypeId.equals("server.timeout")) {
                throw new LocationTimeoutException("Location request timed out");
            } else if (errorTypeId.equals("server.no_retail")) {
                throw new NoRetailException("No retail for the location data");
            }
        }
    };
}
