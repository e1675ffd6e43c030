/*
 * Performs HTTP calls through HttpRequests and passes every JSON result to the BaseApiClient's
 * checkForErrors before returning it. Binary responses go through fetchStream. It serves a
 * DiskCache hit when caching is allowed; otherwise it downloads, rejects any JSON reply, can
 * verify an MD5 and stores the data in the cache.
 */
package in.ubee.api.private_;

import android.content.Context;

import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.RawDataCorruptedMD5CheckFailedExcetion;
import in.ubee.resources.exception.UbeeException;
import in.ubee.resources.exception.UndefinedException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkRequester
{
    /**
     * Used only for checkForErrors, which is applied to each JSON reply.
     */
    private final BaseApiClient errorHandler;

    private DiskCache cache;

    public NetworkRequester(Context context, BaseApiClient errorHandler)
    {
        this.errorHandler = errorHandler;
        cache = DiskCache.getInstance(context);
    }

    public void setCacheSize(long maxSize)
    {
        cache.trimToSize(maxSize);
    }

    public JSONObject requestJson(StringTemplate template, String body)
                             throws NetworkException, UbeeException
    {
        JSONObject result = HttpRequests.fetchJsonFor(template, body);
        errorHandler.checkForErrors(result);
        return result;
    }

    public JSONObject postJson(StringTemplate template, HttpEntity data)
                             throws NetworkException, UbeeException
    {
        JSONObject result = HttpRequests.postEntityJson(template, data);
        errorHandler.checkForErrors(result);
        return result;
    }

    /**
     * Unlike the overload above, no body is sent; the request is built from the template alone via
     * fetchJsonByParams.
     */
    public JSONObject requestJson(StringTemplate url)
                        throws NetworkException, UbeeException
    {
        JSONObject result = HttpRequests.fetchJsonByParams(url);
        errorHandler.checkForErrors(result);
        return result;
    }

    public JSONObject requestAccessToken(String tokenUrl, String appId, String appSecret)
                        throws NetworkException, UbeeException
    {
        JSONObject result = HttpRequests.fetchAccessToken(tokenUrl, appId, appSecret);
        errorHandler.checkForErrors(result);
        return result;
    }

    public InputStream requestStream(String url, HeaderGroup headers, boolean useCache)
                                        throws NetworkException, UbeeException
    {
        // Caching is optional here, and with no key and a null body the cache key comes from the
        // URL.
        return fetchStream(url, null, headers, useCache, null, false);
    }

    public InputStream requestImageStream(String url, HeaderGroup headers, String cacheKey)
                                              throws NetworkException, UbeeException
    {
        // Always cached, under the caller's key rather than one built from the URL.
        return fetchStream(url, null, headers, true, cacheKey, false);
    }

    private InputStream fetchStream(String url, String body, HeaderGroup headers,
                                    boolean useCache, String key, boolean verifyMd5)
                                    throws NetworkException, UbeeException
    {
        RequestTimer timer = new RequestTimer(url, body);

        // Without an explicit key, DiskCache.joinNonNull builds one from the URL and body.
        String cacheKey = (key != null) ? key :
                           DiskCache.joinNonNull(url, body);
        // When caching is off, result starts as null, so the download branch always runs.
        InputStream result = (useCache) ? cache.get(cacheKey) : null;

        if (result == null)
        {
            HttpResponse response;

            try
            {
                if (body != null)
                {
                    response = HttpRequests.fetchHttpResponse(url, body);
                }
                else
                {
                    response = HttpRequests.fetchResponse(url, headers);
                }

                // Logs with false here and true on a cache hit, so downloads and cache hits are
                // told apart.
                timer.logResult(false);
                result = response.getEntity().getContent();
                Header contentTypeHeader = response.getFirstHeader("Content-type");

                // A JSON reply is never returned as data. checkForErrors may throw the server's
                // error; if it does not, an UndefinedException is thrown anyway.
                if (contentTypeHeader != null && contentTypeHeader.getValue().contains("application/json"))
                {
                    try
                    {
                        String serverResponse = StreamUtils.readAll(result);
                        JSONObject serverResponseJson = new JSONObject(serverResponse);

                        // Dispatch JSON errors
                        errorHandler.checkForErrors(serverResponseJson);
                        throw new UndefinedException("Receveid JSON Without Errors");
                    }
                    catch (JSONException exception)
                    {
                        if (DebugFlags.isDebugEnabled())
                        {
                            exception.printStackTrace();
                        }
                        // The body is read, so there is no data left to return
                        throw new UndefinedException("Received invalid JSON");
                    }
                }

                if (verifyMd5)
                {
                    // The expected digest is read by ResponseHeaders.getContentMd5. Md5Utils reads
                    // the whole body into memory, closes the network stream and hands back an
                    // in-memory copy.
                    String md5 = ResponseHeaders.getContentMd5(response);
                    try
                    {
                        result = Md5Utils.verifyMd5(md5, result);
                    }
                    catch (Md5MismatchException exception)
                    {
                        // A digest mismatch is rethrown as RawDataCorruptedMD5CheckFailedExcetion,
                        // with a message naming both digests.
                        throw new RawDataCorruptedMD5CheckFailedExcetion(exception.getMessage());
                    }
                }

                // The stream that cache.put returns replaces result, so the caller reads what the
                // cache hands back, not the response stream given to it.
                result = cache.put(cacheKey, result);
            }
            catch (IllegalStateException e)
            {
                if (DebugFlags.isDebugEnabled()) e.printStackTrace();
            }
            catch (IOException e)
            {
                if (DebugFlags.isDebugEnabled()) e.printStackTrace();
                // I/O failures go to NetworkException.errorHandler together with the URL.
                NetworkException.errorHandler(e, url);
            }
        }
        else
        {
            timer.logResult(true);
        }

        return result;
    }
}
