/*
 * Adds nothing to AdvertisementException but a message-only constructor.
 */
package in.ubee.api.exception;

/**
 * No advertisement is available ("advertisement.no_ad_available").
 */
public class AdvertisementsUnavailableException extends AdvertisementException {
    public AdvertisementsUnavailableException(String message) {
        super(message);
    }
}
