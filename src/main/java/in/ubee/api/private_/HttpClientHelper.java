/*
 * Builds a new Apache HttpClient for each call, sends one request and returns the raw
 * HttpResponse. sendRequest numbers the request and wraps the verb in an anonymous
 * entity-enclosing request. It attaches the process-wide cookie store, then loops on execute.
 * HttpResponseHandler.checkStatus turns some status codes into HttpResponseException, and each
 * IOException goes to one RetryRequestHandler that decides whether to run the request again. The
 * cookie store and request counter are static, so every call in the process shares them; logging
 * happens only when DebugFlags is enabled.
 */
package in.ubee.api.private_;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/*
 * Static helper which creates an Http Client, sends the request and
 * returns the response
 */
public final class HttpClientHelper {
    private static final String logTag = HttpClientHelper.class.getSimpleName();
    /**
     * Created lazily by attachCookies on first use and then set on every new client, so cookies
     * received by one call are sent on later calls.
     */
    private static CookieStore cookieStore;
    /**
     * Only changed through the synchronized nextRequestId; the first id handed out is 1.
     */
    private static int requestCounter;

    private HttpClientHelper() {
    }

    /**
     * The method value selects the verb: 1 is POST, 2 is PUT, 3 is DELETE and anything else is
     * GET. IOExceptions from the attempts go through RetryRequestHandler. A ParseException is
     * logged, not rethrown.
     */
    public static HttpResponse sendRequest(final int method, String url, HttpEntity entity,
                                           HeaderGroup headerGroup) throws IOException {

        // The id is used only in log tags and messages, tying the request, response and error
        // lines of one call together.
        int reqId = nextRequestId();

        if (DebugFlags.isEnabled()) {
            Log.d("Sending Msg :" + reqId, " to URL: " + url);
            if (entity instanceof StringEntity) {
                logEntity((StringEntity) entity, reqId);
            } else {
                Log.d("Sending Msg :" + reqId, "Not String Message");
            }
        }

        HttpResponse response = null;

        // A new client and connection manager per call, so no connections are pooled between
        // calls.
        DefaultHttpClient httpClient = createClient();
        // The same context is passed to every attempt and to the retry handler, which reads the
        // executed request from it.
        HttpContext httpContext = new BasicHttpContext();

        boolean isRetry = false;
        // With 5, the handler allows retries while its counter is 0 to 4, so the request is
        // executed at most six times.
        int retryCount = 5;
        RetryRequestHandler retryRequestHandler = new RetryRequestHandler(retryCount);

        // Set on the client's params after createClient returns, so the 12-second connect timeout
        // also covers the fallback client.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 12 * 1000);

        // Extending the entity-enclosing base lets every verb, GET included, carry the body set
        // below; getMethod reads the captured method argument.
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                String methodType = "GET";
                switch (method) {
                    case 1:
                        methodType = "POST";
                        break;
                    case 2:
                        methodType = "PUT";
                        break;
                    case 3:
                        methodType = "DELETE";
                        break;
                    default:
                        break;
                }
                return methodType;
            }
        };

        // A malformed URL is logged and ends the call with an IOException, before any attempt.
        try {
            URI uri = new URI(url);
            request.setURI(uri);
        } catch (URISyntaxException ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
            throw new IOException(ex);
        }
        if (entity != null) {
            request.setEntity(entity);
        }

        if (headerGroup != null) {
            // setHeaders replaces any headers already on the request with the whole group.
            request.setHeaders(headerGroup.getAllHeaders());
        }

        attachCookies(httpClient);

        do {
            try {

                response = httpClient.execute(request, httpContext);
                // Reset after a success, so a response that follows a retried failure ends the
                // loop.
                isRetry = false;

                if (DebugFlags.isEnabled()) {
                    Log.d("Receive Msg :" + reqId, "Response: " + response);
                }
                // 404, 401 and 500 throw HttpResponseException, an IOException, so they reach the
                // handler below, which refuses all three and rethrows.
                HttpResponseHandler.checkStatus(response);

            } catch (ParseException ex) {
                logException(ex, reqId);
            } catch (IOException ex) {
                logException(ex, reqId);
                isRetry = retryRequestHandler.retryAfterFailure(ex, httpContext);
                if (!isRetry) {
                    throw ex;
                }
            }
        } while (isRetry);
        // If the first attempt ends in a ParseException, response is still null and null is
        // returned.
        return response;
    }

    /**
     * Registers plain http on port 80 and https on 443, with HTTP/1.1 and UTF-8 content charset;
     * any exception while building falls back to a DefaultHttpClient with its own defaults.
     */
    private static DefaultHttpClient createClient() {

        DefaultHttpClient httpClient;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // Register the http and https in the scheme registry.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // Construct the connection manager and the client using the above parameters.
            ClientConnectionManager connectionManager =
                    new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(connectionManager, params);
        } catch (Exception ex) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    private static void attachCookies(DefaultHttpClient httpClient) {
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
        }
        httpClient.setCookieStore(cookieStore);
    }


    /**
     * Gets the next request id
     */
    private static synchronized int nextRequestId() {
        // Pre-increment under the class lock gives each caller a distinct id even when requests
        // start on several threads.
        return ++requestCounter;
    }

    private static void logException(Exception ex, int reqId) {
        if (DebugFlags.isEnabled()) {
            Log.w(logTag, ex.getClass().getSimpleName() + " " + reqId + " : "
                    + ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage());
        }
    }

    private static void logEntity(StringEntity entity, int reqId) throws IOException {
        if (DebugFlags.isEnabled() && entity != null) {
            logStream(entity.getContent(), reqId);
        }
    }

    /**
     * Decodes with the platform default charset and logs each line under a tag carrying the
     * request id.
     */
    private static void logStream(InputStream is, int reqId) throws IOException {
        if (DebugFlags.isEnabled()) {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                Log.d("Content :" + reqId, line);
            }
        }
    }

}
