/*
 * Decides whether a failed HTTP request may be sent again, either as an HttpClient retry handler
 * or through retryAfterFailure. retryAfterFailure keeps its own attempt count for callers that
 * loop themselves. The checks run in order: retry limit, exception type, status code of a response
 * exception, then whether the request carries a body.
 */
package in.ubee.api.private_;

import android.util.Log;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.HttpResponseException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class RetryRequestHandler implements HttpRequestRetryHandler {
    private static final String logTag = RetryRequestHandler.class.getSimpleName();
    /**
     * Passed and then incremented, so the first failure is reported as count 0.
     */
    private int attemptCount;
    private int maxRetries = 5;

    protected RetryRequestHandler() {
    }

    protected RetryRequestHandler(int retries) {
        this.maxRetries = retries;
    }

    protected boolean retryAfterFailure(IOException exception, HttpContext context) {
        return this.retryRequest(exception, this.attemptCount++, context);
    }

    @Override
    public boolean retryRequest(IOException exception, int retriedCount, HttpContext context) {
        if (DebugFlags.isEnabled()) {
            Log.d(logTag, "Retry Count" + retriedCount);
        }

        boolean retry = true;

        // The limit is checked first, so even a no-response failure is refused once the count
        // reaches maxRetries.
        if (retriedCount >= this.maxRetries) {
            retry = false;
        } else if (exception instanceof NoHttpResponseException) {
            retry = true;
        } else if (exception instanceof SSLHandshakeException) {
            retry = false;
        } else if (exception instanceof HttpResponseException) {
            HttpResponseException responseException = (HttpResponseException) exception;
            // 404, 401 and 500 are refused; any other code, such as 503, is retried.
            switch (responseException.getStatusCode()) {
                case HttpStatus.SC_NOT_FOUND:
                    retry = false;
                    break;
                case HttpStatus.SC_UNAUTHORIZED:
                    retry = false;
                    break;
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    retry = false; // do not retry 500 Errors
                    break;
                default:
                    retry = true;
                    break;
            }
        } else {
            // A null attribute fails the instanceof test below and counts as idempotent, so the
            // retry is allowed.
            HttpRequest request = (HttpRequest)
                    context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // A request that can carry a body is treated as not idempotent and is not retried for
            // these other IOExceptions.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            retry = idempotent;
        }

        return retry;
    }
}
