/*
 * Defines the advertisement model exception and a shared error handler that turns server error
 * keys into thrown exceptions. shouldHandler accepts only the three base keys, while handle
 * compares the key against the dotted full codes. Any key that handle receives and that matches
 * none of them still ends in an AdvertisementException whose message names the key.
 */
package in.ubee.api.exception;

import in.ubee.models.exceptions.ModelException;
import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

public class AdvertisementException extends ModelException {
	private static final long serialVersionUID = 841726579282987656L;
	
	/**
	 * Base keys accepted by shouldHandler; the dotted constants below are the full codes that
	 * handle tells apart.
	 */
	protected static final String ADVERTISEMENT = "advertisement";
	protected static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";
	protected static final String ADVERTISEMENT_CLICK_TOKEN_INVALID = "adv_clk_token.invalid";
	protected static final String ADVERTISEMENT_CLICK_TOKEN_NOT_FOUND = "adv_clk_token.not_found";
	protected static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";
	protected static final String ADVERTISEMENT_IMAGE_VIEW_TOKEN_INVALID = "adv_img_view_token.invalid";
	protected static final String ADVERTISEMENT_IMAGE_VIEW_TOKEN_NOT_FOUND = "adv_img_view_token.not_found";
	protected static final String ADVERTISEMENT_UNAVAILABLE = "advertisement.no_ad_available";
	protected static final String ADVERTISEMENT_INVALID_DAY_TIME = "advertisement.invalid_day_time";
	
	public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {

		@Override
		public boolean shouldHandler(String key) {
			return
					key.equals(ADVERTISEMENT) ||
					key.equals(ADVERTISEMENT_IMAGE_TOKEN) ||
					key.equals(ADVERTISEMENT_CLICK_TOKEN);
		}

		@Override
		public void handle(String key) throws UbeeException {
			// Every branch throws, so handle never returns normally; only the unavailable code
			// maps to AdvertisementsUnavailableException, which ExceptionMapping gives its own
			// message.
			if (key.equals(ADVERTISEMENT_UNAVAILABLE)) {
				throw new AdvertisementsUnavailableException("No advertisement available for the current position");
			} else
				if (key.equals(ADVERTISEMENT_CLICK_TOKEN_INVALID)) {
					throw new AdvertisementException("Invalid advertisement click token");
				} else
					if (key.equals(ADVERTISEMENT_CLICK_TOKEN_NOT_FOUND)) {
						// The not-found and invalid codes share one message, so callers cannot
						// tell them apart from the message alone.
						throw new AdvertisementException("Invalid advertisement click token");	
					} else 
						if (key.equals(ADVERTISEMENT_IMAGE_VIEW_TOKEN_INVALID)) {
							throw new AdvertisementException("Invalid advertisement image token");
						} else
							if (key.equals(ADVERTISEMENT_IMAGE_VIEW_TOKEN_NOT_FOUND)) {
								throw new AdvertisementException("Invalid advertisement image token");
							} else
								if(key.equals(ADVERTISEMENT_INVALID_DAY_TIME)) {
									throw new AdvertisementException("Invalid advertisement target day time");
								} else {
									// Fallback for any other key, keeping the raw key in the
									// message for diagnosis.
									throw new AdvertisementException("Undefined Advertisement Error -> " + key);
								}
		}
	};

	public AdvertisementException(String message) {
		super(message);
	}
}
