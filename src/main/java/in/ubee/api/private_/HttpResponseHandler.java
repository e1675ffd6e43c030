/*
 * Turns a response status into pass or failure: 404, 401 and 500 throw an HttpResponseException
 * carrying that code. Every other status, other error codes included, returns true.
 */
package in.ubee.api.private_;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public final class HttpResponseHandler {

    public static boolean checkStatus(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();

        if (DebugFlags.isEnabled()) {
            Log.d("HTTP Handler", "" + status);
        }

        // RetryRequestHandler refuses to retry exactly these three codes, so they end sendRequest
        // at once.
        switch (status) {
            case HttpStatus.SC_NOT_FOUND:
                throw new HttpResponseException(status, "NotFound");
            case HttpStatus.SC_UNAUTHORIZED:
                throw new HttpResponseException(status, "Unauthorized");
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                throw new HttpResponseException(status, "Internal Server Error");
        }

        return true;
    }
}
