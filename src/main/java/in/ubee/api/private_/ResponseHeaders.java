package in.ubee.api.private_;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Reads response headers.
 */
public final class ResponseHeaders {

    private ResponseHeaders() {
    }

    /**
     * @return the value of the Content-MD5 header, or null when there is none
     */
    public static String getContentMd5(HttpResponse response) {
        Header header = response.getFirstHeader("Content-MD5");
        return (header != null) ? header.getValue() : null;
    }
}
