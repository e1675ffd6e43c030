/*
 * Its only constructor requires both a message and the underlying cause.
 */
package in.ubee.api.exception;

/**
 * No network is connected.
 */
public class NetworkUnavailableException extends UbeeAPIException {
    public NetworkUnavailableException(String message, Exception cause) {
        super(message, cause);
    }
}
