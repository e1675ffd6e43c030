package in.ubee.api.private_;

import android.content.Context;

import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

/**
 * Base of the SDK's server clients: holds the HTTP client and turns the error strings of the
 * server's responses into exceptions through the subclass's error handlers.
 */
public abstract class BaseApiClient {

    private final NetworkRequester httpClient;
    private ErrorHandlerManager errorHandlerManager;

    /**
     * Also gives NetworkUtils the application context that the requests check connectivity with.
     */
    public BaseApiClient(Context context) {
        NetworkUtils.setAppContext(context.getApplicationContext());
        this.httpClient = new NetworkRequester(context, this);
    }

    protected NetworkRequester getHttpClient() {
        return httpClient;
    }

    /**
     * Throws the exception for the first entry of the response's "errors" array, if any; a
     * null response throws NullResponseException.
     */
    public void checkForErrors(JSONObject response) throws UbeeException {
        if (errorHandlerManager == null) {
            errorHandlerManager = createErrorHandlerManager();
        }
        errorHandlerManager.responseHandler(response);
    }

    /**
     * Builds the error handlers of this client's server domains; called once, on first use.
     */
    protected abstract ErrorHandlerManager createErrorHandlerManager();

    /**
     * Identifies the application to the servers (its app id).
     */
    public abstract String getUserAgent();
}
