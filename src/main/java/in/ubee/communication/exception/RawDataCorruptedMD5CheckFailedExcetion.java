package in.ubee.communication.exception;

/**
 * The downloaded data does not match the MD5 sent in its Content-MD5 header.
 */
public class RawDataCorruptedMD5CheckFailedExcetion extends NetworkException {
    public RawDataCorruptedMD5CheckFailedExcetion(String message) {
        super(message);
    }
}
