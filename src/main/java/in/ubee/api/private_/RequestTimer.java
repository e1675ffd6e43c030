package in.ubee.api.private_;

import android.util.Log;

import java.util.Locale;

/**
 * A class for measuring the time it takes to make an API request and reporting it to a debug log
 */
public class RequestTimer {
    /**
     * Timing starts when the object is constructed, not when the request is sent.
     */
    private long startTime = System.currentTimeMillis();

    private String url;
    private String body;

    public RequestTimer(String url, String body) {
        this.url = url;
        this.body = body;
    }

    /**
     * Logs the milliseconds elapsed since construction. fromCache only changes the message text.
     */
    public void logResult(boolean fromCache) {
        if (DebugFlags.isEnabled()) {
            if (fromCache) {
                Log.i("CommunicationLogger", String.format(Locale.US, "Returning Cached Request at url [%s] - lenth [%d] ", url, System.currentTimeMillis() - startTime));
            } else {
                Log.i("CommunicationLogger",String.format(Locale.US, "Returning Request at url [%s] lenth [%d] ", url,System.currentTimeMillis() - startTime));
            }
        }
    }
}
