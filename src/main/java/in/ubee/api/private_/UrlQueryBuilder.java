package in.ubee.api.private_;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a URL from a base and query parameters, URL-encoded in the order they were put:
 * {@code new UrlQueryBuilder("http://h/a").put("k", "v w").put("n", 2)} gives
 * "http://h/a?k=v+w&n=2". A base that already has a query gets the parameters after an '&'.
 */
public final class UrlQueryBuilder {

    private final String base;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public UrlQueryBuilder(String base) {
        this.base = base;
    }

    public UrlQueryBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Adds every key of the JSON object to the query of the URI, as used for GET requests,
     * which carry their data in the URI. Nested arrays and objects are sent as their JSON text.
     */
    public static String fill(String uri, JSONObject data) {
        UrlQueryBuilder builder = new UrlQueryBuilder(uri);
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.put(key, data.opt(key));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(base);
        char separator = base.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, Object> param : params.entrySet()) {
            url.append(separator).append(encode(param.getKey())).append('=')
                    .append(encode(String.valueOf(param.getValue())));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
