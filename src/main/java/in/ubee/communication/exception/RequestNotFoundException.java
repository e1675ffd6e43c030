/*
 * Thrown by NetworkException.errorHandler when an HTTP response has status 404; both constructors
 * hand their arguments straight to NetworkException.
 */
package in.ubee.communication.exception;

public class RequestNotFoundException extends NetworkException {

	private static final long serialVersionUID = 915567341777724937L;

	public RequestNotFoundException(String errorMessage) {
		super(errorMessage);
	}
	
	public RequestNotFoundException(String errorMessage, Exception exception) {
		super(errorMessage, exception);
	}

}
