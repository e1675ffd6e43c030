package in.ubee.resources.exception;

/**
 * An error string or response that no error handler recognised.
 */
public class UndefinedException extends UbeeException {
    public UndefinedException(String message) {
        super(message);
    }
}
