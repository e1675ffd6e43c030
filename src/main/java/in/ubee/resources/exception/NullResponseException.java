package in.ubee.resources.exception;

/**
 * The server answered with no JSON body where one was expected.
 */
public class NullResponseException extends UbeeException {
    public NullResponseException(String message) {
        super(message);
    }
}
