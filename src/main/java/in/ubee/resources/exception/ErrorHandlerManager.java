/*
 * Turns a server's JSON error response into thrown exceptions. responseHandler reads the "errors"
 * array and passes each entry to errorHandler, which takes the part before '#' as the error type
 * and its first dot-separated token as the domain. errorHandler then gives the type to each
 * registered handler whose domain matches, in the order the handlers were added.
 */
package in.ubee.resources.exception;

import android.util.Log;

import in.ubee.api.private_.DebugFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorHandlerManager {

	private final List<ErrorHandler> errorHandlers = new ArrayList<ErrorHandler>();

	public void addErrorHandler(ErrorHandler errorHandler) {
		errorHandlers.add(errorHandler);
	}

	public void responseHandler(JSONObject jsonObject) throws UbeeException {
		if (jsonObject == null)
			throw new NullResponseException(
					"Invalid Server Response. It had an error but did not had a json message");

		try {
			// A response without an "errors" key returns normally.
			if (jsonObject.has("errors")) {
				if (DebugFlags.isDebugEnabled())
					Log.d("ErrorHandler", "Errors JSON: " + jsonObject);
				final JSONArray errors = jsonObject.getJSONArray("errors");
				for (int i = 0; i < errors.length(); i++) {
					String message = errors.getString(i);
					// errorHandler always throws, so the first entry ends the loop and later
					// entries are never handled.
					errorHandler(message);
				}
			}
		} catch (JSONException e) {
			if (DebugFlags.isStackTraceLogging())
				e.printStackTrace();
			// A JSONException from reading the array, such as a non-array "errors" value, is
			// rethrown as this protocol error.
			throw new InvalidErrorMessageException(
					"Invalid error mensage. It does not follow the current protocol { \"error\":[] }");
		}
	}

	private void errorHandler(String message) throws UbeeException {
		// The error type id is the part before '#'
		final String errorTypeId = message.split("#", 2)[0];
		// For "retail.missing#detail" the type id is "retail.missing" and the domain is "retail".
		final StringTokenizer tokenizer = new StringTokenizer(errorTypeId, ".");
		// The domain is the first dot-separated token of the error type id
		final String domain = tokenizer.nextToken();

		for (ErrorHandler errorHandler : errorHandlers)
			if (errorHandler.shouldHandler(domain))
				errorHandler.handle(errorTypeId);

		// Reached only when no matching handler threw, which includes the case where none matched.
		throw new UndefinedException(message);
	}

}
