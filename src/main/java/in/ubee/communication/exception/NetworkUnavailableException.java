package in.ubee.communication.exception;

/**
 * No network is connected, so the request was not sent.
 */
public class NetworkUnavailableException extends NetworkException {
    public NetworkUnavailableException() {
        super();
    }
}
