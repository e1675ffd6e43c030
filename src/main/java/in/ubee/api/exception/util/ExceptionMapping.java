/*
 * Converts any throwable raised in the SDK into a UbeeAPIException for callers. Both public entry
 * points go through parseExceptionAux, which sends network, model and generic Ubee exceptions to
 * their own mappers and passes an existing UbeeAPIException through unchanged. Whatever is left is
 * wrapped as a critical or unavailable error. parseUbeeException may return null, which is how an
 * unlisted UbeeException falls through to that generic wrapping. The entry points differ in
 * whether they throw the result and whether they print its stack trace.
 */
package in.ubee.api.exception.util;

import android.util.Log;

import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UbeeUnavailableException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.private_.DebugFlags;
import in.ubee.communication.exception.CannotReachServerException;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.NetworkUnavailableException;
import in.ubee.communication.exception.RequestNotFoundException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.InvalidRetailException;
import in.ubee.models.exceptions.InvalidRetailMapException;
import in.ubee.models.exceptions.ModelException;
import in.ubee.models.exceptions.ModelParseException;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.models.exceptions.RetailMapImageMissingException;
import in.ubee.resources.exception.AccessDeniedException;
import in.ubee.resources.exception.InvalidErrorMessageException;
import in.ubee.resources.exception.NullResponseException;
import in.ubee.resources.exception.UbeeException;
import in.ubee.resources.exception.UndefinedException;

public final class ExceptionMapping {
	private ExceptionMapping() {}
	
	/**
	 * With iThrow set, the mapped exception is thrown before any logging; otherwise it is logged
	 * when error logging is on and then returned. For example, a communication
	 * NetworkUnavailableException with iThrow false comes back as the API's
	 * NetworkUnavailableException.
	 */
	public static UbeeAPIException parseException(Exception iExc, boolean iThrow) throws UbeeAPIException {
		UbeeAPIException exc = parseExceptionAux(iExc);
		
		if (iThrow) {
			throw exc;
		}
		
		// exc is never null here, because parseExceptionAux assigns a value on every path, so only
		// the logging flag decides.
		if (DebugFlags.isErrorLogging() && exc != null) {
			Log.w("in.ubee.api", "Error: " + iExc.getClass().getName() + ". Cause: " + iExc.getMessage());
		}
		
		return exc;
	}
	
	/**
	 * The mapped result is always returned, never thrown, and is also logged and stack-traced
	 * according to the debug flags.
	 */
	public static UbeeAPIException parseException(Throwable ex) {
		UbeeAPIException exc = parseExceptionAux(ex);
		
		if (DebugFlags.isErrorLogging() && exc != null) {
			Log.w("in.ubee.api", "Error: " + ex.getClass().getName() + ". Cause: " + ex.getMessage());
		}
		
		if (DebugFlags.isStackTraceLogging()) {
			exc.printStackTrace();
		}
		
		return exc;
	}
	
	/**
	 * Checks run in order and the first matching type wins, so a type that extends two of the
	 * listed classes is mapped by the earlier branch.
	 */
	private static UbeeAPIException parseExceptionAux(Throwable ex) {
		UbeeAPIException exc = null;
		
		if (ex == null) {
			exc = new UbeeAPIException("Undefined Error");
		} else {
			// A Throwable that is not an Exception skips the specific branches and reaches the
			// Error or unavailable fallback below.
			if (ex instanceof Exception) {
				if (ex instanceof InvalidAndroidSDKVersion) {
					exc = new UbeeAPIException(ex.getMessage(), (Exception) ex);
				} else if (ex instanceof NetworkException) {
					exc = parseNetworkException((NetworkException) ex);
				} else if (ex instanceof ModelException) {
					exc = parseModelException((ModelException) ex);
				} else if (ex instanceof UbeeAPIException) {
	            	exc = (UbeeAPIException) ex;
				} else if (ex instanceof UbeeException) {
					exc = parseUbeeException((UbeeException) ex);
				}
			}
			
			// Errors without a specific mapping
			if (exc == null) {
				// A RuntimeException is wrapped with itself as cause; an Error cannot be passed as
				// the Exception cause, so only its name and message are kept. For example, a
				// NullPointerException with message m becomes "Critical error occurred
				// (NullPointerException: m )".
				if (ex instanceof RuntimeException) {
					exc = new UbeeAPIException("Critical error occurred (" + ex.getClass().getSimpleName() + ": " + ex.getMessage() + " )", (Exception) ex);
				} else if (ex instanceof Error) {
					exc = new UbeeAPIException("Critical error occurred (" + ex.getClass().getSimpleName() + ": " + ex.getMessage() + " )");
				} else {
					// Reached by checked exceptions that no branch maps, including UbeeException
					// subtypes for which parseUbeeException returns null.
					exc = new UbeeUnavailableException("An unregistered error was received");
				}
			}
		}
		
		return exc;
	}

	/**
	 * Each known network failure gets its own API type or message; any other NetworkException
	 * becomes a generic unavailable error with e as cause.
	 */
	private static UbeeAPIException parseNetworkException(NetworkException e) {
		UbeeAPIException res;
		
		if (e instanceof NetworkUnavailableException) {
			// Fully qualified because the communication package's NetworkUnavailableException is
			// imported under the same simple name.
			res = new in.ubee.api.exception.NetworkUnavailableException("The network is unavailable. Connect and try again", e);
		} else if (e instanceof CannotReachServerException) {
			res = new UbeeUnavailableException("The server is currently unavailable. Try again later", e);
		} else if (e instanceof RequestNotFoundException) {
			res = new UbeeUnavailableException("The request could not be found", e);
		} else if (e instanceof UnauthorizedException) {
			res = new UnauthorizedAccessException("You do not have authorization to access this feature. Did you put your application id and secret?", e);
		} else {
			res = new UbeeUnavailableException("The server could not reply to the request", e);
		}
		
		return res;
	}

	/**
	 * RetailException and RetailMapException each group their subclasses. Unlisted subclasses get
	 * a generic message with e as the cause.
	 */
	private static UbeeAPIException parseModelException(ModelException e) {
		UbeeAPIException res;
	
		if (e instanceof RetailException) {
			if (e instanceof InvalidRetailException) {
				// Only the retail id goes into the message; e is not attached as cause.
				res = new UbeeAPIException("Invalid retail id " + ((InvalidRetailException) e).getRetailId());
			} else {
				res = new UbeeAPIException("An unregistered retail error was received", e);
			}
		} else if (e instanceof RetailMapException) {
			if (e instanceof InvalidRetailMapException) {
				// As with retails, only the map id is kept and e is not attached as cause.
				res = new UbeeAPIException("Invalid retail map id " + ((InvalidRetailMapException) e).getRetailMapId());
			} else if (e instanceof RetailMapImageMissingException){
				res = new RetailMapImageInvalidException("No image was found for the selected retail map");
			} else {
				res = new UbeeAPIException("An unregistered retail map error was received", e);
			}
		} else if (e instanceof ModelParseException) {
			// A parse failure is reported as a map image problem, keeping the original message and
			// cause.
			res = new RetailMapImageInvalidException(e.getMessage(), e);
		} else if (e instanceof AdvertisementException) {
			if (e instanceof AdvertisementsUnavailableException) {
				res = new UbeeAPIException("No advertisement available to the user at his current position", e);
			} else {
				res = new UbeeAPIException("And unregistered advertisement exception was received", e);
			}
		} else if (e instanceof InvalidMappingException) {
			res = new UbeeAPIException(e.getMessage(), e);
		} else {
			res = new UbeeAPIException("And unregistered model exception was received", e);
		}
		
		return res;
	}

	private static UbeeAPIException parseUbeeException(UbeeException e) {
		UbeeAPIException res;
		
		// AccessDeniedException gets the same unauthorized type and message as the network layer's
		// UnauthorizedException, so both reach callers identically.
		if (e instanceof AccessDeniedException) {
			res = new UnauthorizedAccessException("You do not have authorization to access this feature. Did you put your application id and secret?", e);
		} else if (e instanceof NullResponseException) {
			res = new UbeeUnavailableException("Invalid server response", e);
		} else if (e instanceof UndefinedException) {
			res = new UbeeUnavailableException("An unregistered error was received", e);
		} else if (e instanceof InvalidErrorMessageException) {
			res = new UbeeUnavailableException("An unregistered error was received", e);
		} else {
			// Left to the generic mapping of the caller
		   	res = null;
		}
		
		return res;
	}

}
