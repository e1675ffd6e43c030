/*
 * Feeds error responses to the ads client's checkForErrors and checks two mappings. The first is
 * which internal UbeeException each server error string raises. The second is which published
 * exception ExceptionMapping.parseException turns that into. thrown returns the caught exception,
 * or null when nothing is thrown. assertRouted passes the error string as the assertion message,
 * so a failure names the string.
 */
package in.ubee.api.exception.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ubee.api.UbeeClient;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UbeeUnavailableException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.models.exceptions.RetailMapImageMissingException;
import in.ubee.resources.exception.AccessDeniedException;
import in.ubee.resources.exception.InvalidErrorMessageException;
import in.ubee.resources.exception.NullResponseException;
import in.ubee.resources.exception.UbeeException;
import in.ubee.resources.exception.UndefinedException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server's error strings, through the ads client's handlers, become the SDK's exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionMappingTest {

    private UbeeException thrown(JSONObject response) {
        try {
            UbeeClient.getInstance(RuntimeEnvironment.getApplication()).checkForErrors(response);
            return null;
        } catch (UbeeException e) {
            return e;
        }
    }

    private UbeeException thrown(String error) throws Exception {
        // The string under test goes first and application.access_denied second, so each case that
        // maps to something other than AccessDeniedException shows the first entry decides.
        return thrown(new JSONObject().put("errors", new JSONArray().put(error).put("application.access_denied")));
    }

    private void assertRouted(String error, Class<?> internal, Class<?> published) throws Exception {
        UbeeException e = thrown(error);
        assertEquals(error, internal, e.getClass());
        assertEquals(error, published, ExceptionMapping.parseException(e).getClass());
    }

    @Test
    public void routesErrorStringsToExceptions() throws Exception {
        // The text after # does not change the routing.
        assertRouted("advertisement.no_ad_available#-23.5,-46.6", AdvertisementsUnavailableException.class,
                UbeeAPIException.class);
        assertRouted("advertisement.invalid_day_time", AdvertisementException.class, UbeeAPIException.class);
        assertRouted("retail.map.missing", RetailMapImageMissingException.class, RetailMapImageInvalidException.class);
        assertRouted("application.access_denied", AccessDeniedException.class, UnauthorizedAccessException.class);
        // An unknown prefix becomes UndefinedException and is published as
        // UbeeUnavailableException.
        assertRouted("weather.rainy", UndefinedException.class, UbeeUnavailableException.class);

        // An errors value that is not an array, a null response, and an empty errors array give
        // InvalidErrorMessageException, NullResponseException and no exception, in that order.
        assertEquals(InvalidErrorMessageException.class, thrown(new JSONObject("{\"errors\":\"oops\"}")).getClass());
        assertEquals(NullResponseException.class, thrown((JSONObject) null).getClass());
        assertNull(thrown(new JSONObject("{\"errors\":[]}")));
    }
}
