/*
 * Static entry points for HTTP calls. Each one first checks network availability and raises
 * NetworkUnavailableException when there is none, then delegates to JsonHttpClient or
 * HttpClientHelper. IOExceptions from a request go to NetworkException.errorHandler, and the
 * method returns null if that handler returns without throwing. The StringTemplate variants take
 * the request method and the URL text from the template.
 */
package in.ubee.api.private_;

import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.NetworkUnavailableException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequests {
    public static JSONObject fetchJson(int requestType, String url, String body, boolean useSecureConnection) throws NetworkException {
        JSONObject result = null;
        try  {
            if (!NetworkUtils.isNetworkAvailable(null)) {
                throw new NetworkUnavailableException();
            }
            // The timer is created just before requestJson and logged just after it, so the logged
            // span covers only that call. A request that throws never reaches logResult.
            RequestTimer timer = new RequestTimer(url, body);
            result = JsonHttpClient.requestJson(requestType, url, body);
            timer.logResult(false);
        } catch (IOException e) {
            NetworkException.errorHandler(e, url);
        }
        return result;
    }

    /**
     * The body is sent with the request; fetchJsonByParams sends none. Request method comes from
     * the template.
     */
    public static JSONObject fetchJsonFor(StringTemplate url, String body) throws NetworkException {
        return fetchJson(url.getMethod(), url.getText(), body, false);
    }

    public static JSONObject fetchJsonByParams(StringTemplate url) throws NetworkException {
        return fetchJson(url.getMethod(), url.getText(), null, false);
    }

    /**
     * Token requests pass the app id and secret to JsonHttpClient.requestToken and are not timed,
     * unlike fetchJson.
     */
    public static JSONObject fetchAccessToken(String url, String appId, String appSecret) throws NetworkException {
        JSONObject result = null;
        try  {
            if (!NetworkUtils.isNetworkAvailable(null)) {
                throw new NetworkUnavailableException();
            }
            result = JsonHttpClient.requestToken(url, appId, appSecret);
        } catch (IOException e) {
            NetworkException.errorHandler(e, url);
        }
        return result;
    }

    /**
     * Passes request type 0 and no entity, so only the given headers go with the request.
     */
    public static HttpResponse fetchResponse(String url, HeaderGroup headerGroup) throws NetworkException {
        return executeRequest(0, url, headerGroup, null);
    }

    /**
     * Calls JsonHttpClient.requestFp directly and returns the raw response rather than parsed
     * JSON.
     */
    public static HttpResponse fetchHttpResponse(String url, String body) throws NetworkException {
        HttpResponse response = null;
        try {
            if (!NetworkUtils.isNetworkAvailable(null)) {
                throw new NetworkUnavailableException();
            }
            response = JsonHttpClient.requestFp(url, body);
        } catch (IOException e) {
            NetworkException.errorHandler(e, url);
        }
        return response;
    }

    /**
     * A transport failure and an unparseable response body both go to errorHandler with the
     * template's URL. The network check runs inside executeRequest.
     */
    public static JSONObject postEntityJson(StringTemplate url, HttpEntity entity) throws NetworkException {
        JSONObject jsonObject = null;
        try {
            HttpResponse response = executeRequest(1, url.getText(), null, entity);
            jsonObject = JsonHttpClient.toJson(response);
        } catch (IOException e) {
            NetworkException.errorHandler(e, url.getText());
        } catch (JSONException e) {
            NetworkException.errorHandler(e, url.getText());
        }
        return jsonObject;
    }

    /**
     * Returns the response from HttpClientHelper.sendRequest. It is null only when errorHandler
     * returns without throwing.
     */
    public static HttpResponse executeRequest(int requestType, String url, HeaderGroup httpHeaders, HttpEntity httpEntity) throws NetworkException {
        HttpResponse response = null;
        try {
            if (!NetworkUtils.isNetworkAvailable(null)) {
                throw new NetworkUnavailableException();
            }
            response = HttpClientHelper.sendRequest(requestType, url, httpEntity, httpHeaders);
        } catch (IOException e) {
            NetworkException.errorHandler(e, url);
        }
        return response;
    }
}
