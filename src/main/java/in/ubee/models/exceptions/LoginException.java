package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * This exception is thrown when some problem occurs during the authentication
 * process.
 * 
 */
public class LoginException extends ModelException {

	public LoginException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * An {@link ErrorHandler} to handle ubee authentications related errors
	 */
	public static final ErrorHandler loginHandler = new ErrorHandler() {

		@Override
		public boolean shouldHandler(String errorCode) {
			return errorCode.equals("login");
		}

		// Maps each known login error code to its exception subclass. Any other code returns
		// without throwing.
		@Override
		public void handle(String errorCode) throws UbeeException {

			if (errorCode.equals("login.invalid")) {
				throw new LoginInvalidException("");

			} else if (errorCode.equals("login.not_logged_in")) {
				throw new LoginNotLoggedInException("");

			} else if (errorCode.equals("login.unauthenticated")) {
				throw new LoginUnauthenticatedException("");
			}
		}

	};
};
