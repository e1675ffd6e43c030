package in.ubee.api.exception;

/**
 * The device runs an Android version below the minimum the SDK supports (unchecked).
 */
public class InvalidAndroidSDKVersion extends RuntimeException {
    public InvalidAndroidSDKVersion(String message) {
        super(message);
    }
}
