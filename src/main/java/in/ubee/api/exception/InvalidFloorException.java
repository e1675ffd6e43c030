package in.ubee.api.exception;

/**
 * The retail has no map for the requested floor.
 */
public class InvalidFloorException extends UbeeAPIException {
    public InvalidFloorException(String message) {
        super(message);
    }
}
