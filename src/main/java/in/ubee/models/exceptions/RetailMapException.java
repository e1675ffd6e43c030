package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * Retail map error: the "retail.map.*" ids of the "retail" domain.
 */
public class RetailMapException extends ModelException {

    /**
     * "retail.map.invalid" and "retail.map.not_found" become {@link InvalidRetailMapException},
     * "retail.map.missing" (no image) becomes {@link RetailMapImageMissingException}, and other
     * "retail.map.*" ids a RetailMapException. Other "retail.*" ids are left to
     * {@link RetailException}.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {

        @Override
        public boolean shouldHandler(String domain) {
            return "retail".equals(domain);
        }

        @Override
        public void handle(String errorTypeId) throws UbeeException {
            if (errorTypeId.equals("retail.map.invalid") || errorTypeId.equals("retail.map.not_found")) {
                throw new InvalidRetailMapException("Invalid retail map", null);
            } else if (errorTypeId.equals("retail.map.missing")) {
                throw new RetailMapImageMissingException("Retail map image missing");
            } else if (errorTypeId.startsWith("retail.map.")) {
                throw new RetailMapException(errorTypeId);
            }
        }
    };

    public RetailMapException(String message) {
        super(message);
    }
}
