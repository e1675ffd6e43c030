/*
 * Wraps HttpClientHelper.sendRequest for JSON calls, an application/fp POST and a
 * client-credentials token request. Each entry point builds the body and an Accept or
 * Authorization header, sends, and the JSON calls read the whole entity into a JSONObject.
 * ParseException, UnsupportedEncodingException and JSONException are caught, printed only when
 * DebugFlags is enabled, and leave the result null. Other IOExceptions, HttpResponseException from
 * the status check included, propagate to the caller.
 */
package in.ubee.api.private_;

import android.util.Base64;
import android.util.Log;

import in.ubee.communication.exception.NetworkException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class helps to convert an input JSON string to HTTP Response and vice versa
 */
public final class JsonHttpClient {
    /*
     * Make a request
     */
    public static JSONObject requestJson(int method, String uri, String jsonText)
            throws IOException {

        // Stays null when a caught exception occurs or when the response has no entity.
        JSONObject result = null;

        StringEntity jsonEntity;
        try {
            // GET requests carry their data in the URI template instead of the body
            if (method == 0 && jsonText != null) {
                // jsonText must be a JSON object; anything else throws JSONException here and the
                // call returns null without sending.
                JSONObject data = new JSONObject(jsonText);
                uri = UrlQueryBuilder.fill(uri, data);
                jsonEntity = null;
            } else {
                // For any other method a null jsonText gives a null entity, so the request goes
                // without a body.
                jsonEntity = toJsonEntity(jsonText);
            }

            HeaderGroup headerGroup = new HeaderGroup();
            headerGroup.addHeader(new BasicHeader("Accept", "application/json"));
            HttpResponse response = HttpClientHelper.sendRequest(method, uri, jsonEntity,
                    headerGroup);
            // An empty body becomes an empty JSONObject rather than an error.
            result = parseJson(toText(response));

        } catch (ParseException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        } catch (UnsupportedEncodingException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        } catch (JSONException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static HttpResponse requestFp(String uri, String jsonText) throws IOException {
        HttpResponse response = null;
        try {
            StringEntity jsonEntity = toJsonEntity(jsonText);
            HeaderGroup headerGroup = new HeaderGroup();
            headerGroup.addHeader(new BasicHeader("Accept", "application/fp"));
            // Always sent as POST (1); the response is returned unread, so the caller consumes its
            // entity.
            response = HttpClientHelper.sendRequest(1, uri, jsonEntity,
                    headerGroup);
        } catch (ParseException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        } catch (UnsupportedEncodingException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        }
        return response;
    }

    public static JSONObject requestToken(String uri, String id, String secret)
            throws IOException, NetworkException {

        // The id and secret are joined by a colon and Base64-encoded without line breaks for HTTP
        // Basic auth.
        // getBytes uses the platform default charset.
        String creds = Base64.encodeToString((id + ":" + secret).getBytes(), Base64.NO_WRAP);

        if (DebugFlags.isEnabled()) {
            Log.d("OAuthMsg :", "Token: [hidden]");
        }

        HeaderGroup headerGroup = new HeaderGroup();
        headerGroup.addHeader(new BasicHeader("Authorization", "Basic " + creds));
        headerGroup.addHeader(new BasicHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8"));

        // The body is a fixed client_credentials grant, matching the form Content-Type header
        // added above.
        StringEntity formEntity = new StringEntity("grant_type=client_credentials");

        JSONObject result = null;

        try {
            HttpResponse response = HttpClientHelper.sendRequest(1, uri,
                    formEntity, headerGroup);
            // The whole entity is read and parsed; a missing entity gives null and an empty body
            // gives an empty JSONObject.
            result = toJson(response);
        } catch (ParseException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        } catch (UnsupportedEncodingException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        } catch (JSONException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null in gives null out, an empty string gives {}, and anything else must parse as a JSON
     * object or JSONException is thrown.
     */
    private static JSONObject parseJson(String jsonInText) throws JSONException {
        JSONObject json = null;
        if (jsonInText != null) {
            json = jsonInText.equals("") ? new JSONObject() : new JSONObject(jsonInText);
        }
        return json;
    }

    public static JSONObject toJson(HttpResponse response) throws IOException, JSONException {
        JSONObject result = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // EntityUtils reads the entity to the end, so the body is consumed by this call.
            result = parseJson(EntityUtils.toString(entity));
        }
        return result;
    }

    private static String toText(HttpResponse response) throws IOException {
        String result = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            result = EntityUtils.toString(entity);
        }
        return result;
    }

    /**
     * UTF-8 text with Content-Type application/json; null text gives null, so callers send no
     * body.
     */
    private static StringEntity toJsonEntity(String jsonText) throws UnsupportedEncodingException {
        StringEntity jsonEntity = null;
        if (jsonText != null) {
            jsonEntity = new StringEntity(jsonText, HTTP.UTF_8);
            jsonEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        }
        return jsonEntity;
    }
}
