package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Error of the "retail" domain. The "retail.map.*" ids belong to {@link RetailMapException}.
 */
public class RetailException extends ModelException {

    /**
     * "retail.invalid" and "retail.not_found" become {@link InvalidRetailException}; other
     * "retail.*" ids, except "retail.map.*", become a RetailException.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {

        @Override
        public boolean shouldHandler(String domain) {
            return "retail".equals(domain);
        }

        @Override
        public void handle(String errorTypeId) throws UbeeException {
            if (errorTypeId.startsWith("retail.map.")) {
                return;
            }
            if (errorTypeId.equals("retail.invalid") || errorTypeId.equals("retail.not_found")) {
                throw new InvalidRetailException("Invalid retail", null);
            }
            throw new RetailException(errorTypeId);
        }
    };

    public RetailException(String message) {
        super(message);
    }
}
