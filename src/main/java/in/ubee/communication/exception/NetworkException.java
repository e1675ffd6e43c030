package in.ubee.communication.exception;

import in.ubee.api.private_.DebugFlags;
import in.ubee.resources.exception.UbeeException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * The base class used for network connection exceptions
 */

public class NetworkException extends UbeeException {
	/**
	 * Thrown by errorHandler for HTTP 404 responses.
	 */
	private static final long serialVersionUID = -610463004549476026L;
	/**
	 * Backs getMessage; it stays null when the no-argument constructor is used.
	 */
	private String errorMessage;

	/**
	 * Empty constructor of the <code>NetworkException</code> class
	 */
	public NetworkException() {
		super();
	}

	/**
	 * Creates a new <code>NetworkException</code> from a custom message
	 * @param errorMessage
	 */
	public NetworkException(String errorMessage) {
		super();
		this.errorMessage = errorMessage;
	}

	/**
	 * Creates a new <code>NetworkException</code> from an error message and a stack trace
	 */
	public NetworkException(String errorMessage, StackTraceElement[] stackTrace) {
		super();
		this.errorMessage = errorMessage;
		// Replaces this exception's own trace with the given one, so the trace points at the
		// original failure site.
		this.setStackTrace(stackTrace);
	}

	/**
	 * Creates a new <code>NetworkException</code> from an error message and a exception stack trace
	 */
	public NetworkException(String errorMessage, Exception exception) {
		super();
		this.errorMessage = errorMessage;
		// Only the cause's stack trace is copied over.
		this.setStackTrace(exception.getStackTrace());
	}

	@Override
	public String getMessage() {
		// Returns only the stored text, never a message held by the superclass.
		return errorMessage;
	}

	/**
	 *
	 * Utility method.
	 *
	 * Transforms the received <code>Exception</code> into a more fit network exception whenever
	 * it is possible. Falls back to the <code>CannotReachServerException</code> whenever it doesn't recognise
	 * the exception type
	 *
	 * @param exception
	 * @param url the url that was called when the exception was received.
	 * @throws NetworkException
	 * 		<ul>
	 * 			<li><code>UnauthorizedException</code> in the case of HTTP - Unauthorized - 401</li>
	 * 			<li><code>RequestNotFoundException</code> in the case of HTTP - Not Found - 404</li>
	 * 			<li><code>CannotReachServerException</code> any other error status code</li>
	 * 		</ul>
	 */
	public static final void errorHandler(Exception exception, String url)
			throws NetworkException {

		// This method never returns normally; every path ends in a throw.
		if (exception instanceof HttpResponseException) {
			HttpResponseException httpResponseException = (HttpResponseException) exception;
			
			// Only 401 and 404 get their own types; every other status becomes
			// CannotReachServerException.
			switch (httpResponseException.getStatusCode()) {
				case HttpStatus.SC_UNAUTHORIZED:
					// Not authenticated
					throw new UnauthorizedException(exception.getMessage() + " - at url: " + url, exception);	
				case HttpStatus.SC_NOT_FOUND:
					// Not found
					throw new RequestNotFoundException("Url " + exception.getMessage() + " - at url: " + url, exception);
				default:
					if(DebugFlags.isDebugEnabled()) exception.printStackTrace();
					throw new CannotReachServerException(exception.getMessage() + " - at url: " + url, exception);
			}
		}

		// The stack trace is printed only when debug is enabled, whatever the exception type.
		if(DebugFlags.isDebugEnabled()) exception.printStackTrace();
		// Any other error
		throw new CannotReachServerException(exception.getMessage() + "- at url: " + url, exception);
	}

}
