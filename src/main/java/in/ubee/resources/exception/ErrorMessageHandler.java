/*
 * Maps an exception to an integer message that a subclass supplies. getMessage runs three groups
 * of instanceof tests in a fixed order: communication-layer types, then login and retail model
 * types, then this package's own exception types. It takes the first non-null result, and if
 * nothing matches it falls back to the undefined-error message. Subclasses only implement the
 * abstract methods, one per outcome; the order of the tests stays in this class.
 */
package in.ubee.resources.exception;

import in.ubee.communication.exception.CannotReachServerException;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.NetworkUnavailableException;
import in.ubee.communication.exception.RequestNotFoundException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.LoginException;
import in.ubee.models.exceptions.LoginInvalidException;
import in.ubee.models.exceptions.LoginNotLoggedInException;
import in.ubee.models.exceptions.LoginUnauthenticatedException;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.models.exceptions.RetailMapImageMissingException;
import in.ubee.models.exceptions.InvalidRetailMapException;
import in.ubee.models.exceptions.InvalidRetailException;

public abstract class ErrorMessageHandler {

	public Integer getMessage(Exception exception) {
		// Communication types are tested first, so an exception that would match tests in several
		// groups gets its communication message.
		Integer message = communicationLayerExceptions(exception);
		if (message == null) {
			message = modelsLayerException(exception);
			if (message == null) {
				message = resourcesException(exception);
				if (message == null) {
					// This fallback also covers a null exception, since every instanceof test is
					// false for null, so getMessage never returns null.
					message = undefinedExceptionMessage();
				}
			}
		}

		return message;
	}

	/**
	 * Within each chain the first matching branch wins. UbeeException, tested last, therefore only
	 * gets its own message when no earlier test in any group matched.
	 */
	private Integer resourcesException(Exception exception) {
		if (exception instanceof NullResponseException) {
			return nullResponseExceptionMessage();
		} else if (exception instanceof InvalidErrorMessageException) {
			return statusExceptionMessage();
		} else if (exception instanceof AccessDeniedException) {
			return accessDeniedExceptionMessage();
		} else if (exception instanceof UndefinedException) {
			return undefinedExceptionMessage();
		}
		else if (exception instanceof UbeeException) {
			return ubeeExceptionMessage();
		}
		// Null tells getMessage that this group found nothing, so the fallback is used.
		return null;
	}

	private Integer modelsLayerException(Exception exception) {
		// Login types are tried before retail and map types.
		Integer message = loginExceptions(exception);
		if (message == null) {
			message = modelExceptions(exception);
		}
		return message;
	}

	private Integer loginExceptions(Exception exception) {
		// The specific login types come before the general LoginException test, so an exception
		// matching both gets the specific message.
		if (exception instanceof LoginInvalidException) {
			return loginInvalidExceptionMessage();
		} else if (exception instanceof LoginNotLoggedInException) {
			return loginNotLoggedInExceptionMessage();
		} else if (exception instanceof LoginUnauthenticatedException) {
			return loginUnauthenticatedExceptionMessage();
		} else if (exception instanceof LoginException) {
			return loginExceptionMessage();
		}
		return null;
	}

	private Integer modelExceptions(Exception exception) {
		if (exception instanceof InvalidRetailException) {
			return retailNotFoundExceptionMessage();
		} else if (exception instanceof InvalidRetailMapException) {
			return retailMapNotFoundExceptionMessage();
		} else if (exception instanceof InvalidMappingException) {
			return invalidMappingExceptionMessage();
		} else if (exception instanceof RetailException) {
			return retailException();
		} else if (exception instanceof InvalidRetailMapException) {
			return retailMapNotFoundExceptionMessage();
		} else if (exception instanceof RetailMapImageMissingException) {
			return retailMapImageNotFoundException();
		} else if (exception instanceof RetailMapException) {
			return retailMapsException();
		}
		return null;
	}

	private Integer communicationLayerExceptions(Exception exception) {
		if (exception instanceof CannotReachServerException) {
			return cannotReachServerExceptionMessage();
		} else if (exception instanceof NetworkUnavailableException) {
			return networkUnavailableExceptionMessage();
		} else if (exception instanceof UnauthorizedException) {
			return unautorizedExceptionMessage();
		} else if (exception instanceof RequestNotFoundException) {
			return requestNotFoundExceptionMessage();
		} else if (exception instanceof NetworkException) {
			return networkExceptionMessage();
		}
		// Null tells getMessage to go on to the models group.
		return null;
	}

	/**
	 * Each abstract method returns the int message for one outcome, and getMessage boxes it into
	 * the Integer it returns.
	 */
	protected abstract int accessDeniedExceptionMessage();

	protected abstract int undefinedExceptionMessage();

	protected abstract int statusExceptionMessage();

	protected abstract int nullResponseExceptionMessage();

	protected abstract int loginInvalidExceptionMessage();

	protected abstract int loginNotLoggedInExceptionMessage();

	protected abstract int loginUnauthenticatedExceptionMessage();

	protected abstract int loginExceptionMessage();

	protected abstract int retailNotFoundExceptionMessage();

	protected abstract int retailMapNotFoundExceptionMessage();

	protected abstract int invalidMappingExceptionMessage();

	protected abstract int retailException();

	protected abstract int retailMapException();

	protected abstract int retailMapsException();

	protected abstract int cannotReachServerExceptionMessage();

	protected abstract int networkUnavailableExceptionMessage();

	protected abstract int unautorizedExceptionMessage();

	protected abstract int networkExceptionMessage();

	protected abstract int requestNotFoundExceptionMessage();

	protected abstract int retailMapImageNotFoundException();
	
	protected abstract int ubeeExceptionMessage();
}
