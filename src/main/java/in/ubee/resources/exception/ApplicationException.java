package in.ubee.resources.exception;

/**
 * Error of the "application" domain: the server refused or could not serve the application.
 */
public class ApplicationException extends UbeeException {

    /**
     * "application.access_denied" becomes {@link AccessDeniedException}; any other
     * "application.*" id becomes an ApplicationException.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {

        @Override
        public boolean shouldHandler(String domain) {
            return "application".equals(domain);
        }

        @Override
        public void handle(String errorTypeId) throws UbeeException {
            if (errorTypeId.equals("application.access_denied")) {
                throw new AccessDeniedException("Application access denied");
            }
            throw new ApplicationException(errorTypeId);
        }
    };

    public ApplicationException(String message) {
        super(message);
    }
}
