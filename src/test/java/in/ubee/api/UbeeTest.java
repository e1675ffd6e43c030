/*
 * Covers init and token handling in one test and bitmap download errors in another. The first
 * counts token and category requests on the TestServer to show the token is fetched once, reused
 * with or without a locale, and fetched again after the config version is set to 0. The second
 * runs its own HttpServer on a free loopback port and answers with bodies the bitmap request
 * cannot use.
 */
package in.ubee.api;

import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import in.ubee.communication.exception.NetworkException;
import in.ubee.models.Category;
import in.ubee.resources.exception.UndefinedException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Setting the SDK up with the app's ads credentials, its OAuth token, and the ad categories.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeTest {

    @Test
    public void initTakesTheCredentialsAndTheTokenIsFetchedOnceAndRenewedWhenExpired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UbeeTestSupport.reset();
        UbeeOptions options = UbeeOptions.getInstance(app);
        // The key and secret go into the options before init, and the client then reports app-key
        // as its ads app id.
        options.setAdsKey("app-key", "app-secret");
        // A first call whose setup fails leaves the setup to the next call.
        assertNull(Ubee.init(null, options));
        // With an application, init returns a value and leaves UbeeClient ready.
        assertNotNull(Ubee.init(app, options));
        assertTrue(UbeeClient.isReady());
        assertEquals("app-key", UbeeClient.getInstance(app).getAdsCredentials().getAppId());

        List<String> names = new ArrayList<String>();
        for (Category category : Ubee.requestAdvertisementsCategories(app, new Locale("pt", "BR"))) {
            names.add(category.getName());
        }
        // The names come back in this order and in the pt-BR language.
        assertEquals("[Educação, Jogos, Viagem, Outros]", names.toString());
        // A null locale still needs a token, but this call makes no second token request.
        Ubee.requestAdvertisementsCategories(app, null);
        assertEquals(1, requests("POST /api/v1/oauth/token").size());
        // The first categories request carries the token and the locale written as pt-BR.
        assertEquals("GET /api/v1/categories?access_token=words-maps-token&locale=pt-BR",
                requests("GET /api/v1/categories").get(0));

        // An expired token is renewed once before the request goes out.
        UbeeClient.getInstance(app).getAdsCredentials().setConfigVersion(0);
        // Setting config version 0 is what makes the stored token count as expired, giving one
        // more token request and one more categories request.
        Ubee.requestAdvertisementsCategories(app, null);
        assertEquals(2, requests("POST /api/v1/oauth/token").size());
        assertEquals(3, requests("GET /api/v1/categories").size());
    }

    @Test
    public void aBitmapAnswerThatCannotBeReadIsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UbeeTestSupport.init(app);
        // Port 0 lets the system pick a free port, read back from the server address below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/error", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The header claims JSON, but the 6-byte body is HTML and cannot be parsed.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes("UTF-8"));
            exchange.close();
        });
        server.createContext("/cut.png", exchange -> {
            // The connection drops after 4 of the 100 bytes.
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The declared length of 100 exceeds the 4 bytes written, so the client sees the body
            // end early.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[4]);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A JSON content type with an unparsable body raises UndefinedException, not a bitmap.
            UbeeClient.getInstance(app).requestBitmap(url + "/error", null);
            fail("a JSON answer that does not parse");
        } catch (UndefinedException expected) {
        }
        try {
            // A body shorter than its declared length raises NetworkException.
            UbeeClient.getInstance(app).requestBitmap(url + "/cut.png", null);
            fail("a download cut short");
        } catch (NetworkException expected) {
        } finally {
            // stop(0) in finally shuts the server at once, even when an assertion fails.
            server.stop(0);
        }
    }
}
