/*
 * Checks how request URLs are built from the ubee.base.url system property, how JSON values are
 * added to a query, how the token request sends its credentials, and how the MD5-checking stream
 * behaves on empty and failing input. The tests share no state. The one that changes the property
 * puts the old value back in a finally block. The others read the property, so their expected
 * strings follow whatever base URL the test run sets.
 */
package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ApiEndpointsTest {

    @Test
    public void buildsUrlsWithTheirQuery() throws Exception {
        // The maps endpoints sit under the configured base URL plus /api/v1, so the expected
        // strings are built from the same property the code reads.
        String maps = System.getProperty("ubee.base.url") + "/api/v1";
        assertEquals(maps + "/retails?access_token=t", ApiEndpoints.getRetailsRequest("t").getText());
        // The token a+b is percent-encoded to a%2Bb, so the plus is not read back as a space.
        assertEquals(maps + "/retails/7/retail_maps/f1/image/svg?version=3&access_token=a%2Bb",
                ApiEndpoints.getRetailMapSvgRequest("7", "f1", 3, "a+b").getText());
        assertEquals(1, ApiEndpoints.oauthTokenRequest.getMethod());

        // Each JSON member is added after the existing query as a name=value pair. The array [1,2]
        // is sent as its JSON text, percent-encoded to %5B1%2C2%5D.
        assertEquals("http://h/ad_for?access_token=t&type=display_small&categories=%5B1%2C2%5D",
                UrlQueryBuilder.fill("http://h/ad_for?access_token=t",
                        new JSONObject("{\"type\":\"display_small\",\"categories\":[1,2]}")));
    }

    @Test
    public void theBaseUrlSettingReplacesOnlySchemeHostAndPort() {
        String setting = System.getProperty("ubee.base.url");
        try {
            // With the property cleared, the built-in default host is used. Setting the property
            // then swaps only the scheme, host and port; the path stays as it was.
            System.clearProperty("ubee.base.url");
            assertEquals("https://s3.amazonaws.com/mobile-api/Android/v1.4/Config/ads.conf",
                    ApiEndpoints.getAdsConfigRequest().getText());
            System.setProperty("ubee.base.url", "http://127.0.0.1:9");
            assertEquals("http://127.0.0.1:9/mobile-api/Android/v1.4/Config/ads.conf",
                    ApiEndpoints.getAdsConfigRequest().getText());
        } finally {
            System.setProperty("ubee.base.url", setting);
        }
    }

    @Test
    public void theAdsAndMapsServersAreReachedOverHttps() {
        assertTrue(ApiEndpoints.getAdsBaseUrl().startsWith("https://"));
        assertTrue(ApiEndpoints.getMapsBaseUrl().startsWith("https://"));
    }

    @Test
    public void theTokenRequestSendsTheIdAndSecretAsBasicAuth() throws Exception {
        final List<String> auth = new ArrayList<String>();
        // Port 0 lets the system pick a free loopback port. The handler records each Authorization
        // header and answers 200 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            auth.add(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            JsonHttpClient.requestToken("http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/token", "id", "secret");
        } finally {
            server.stop(0);
        }
        // Exactly one request arrived, and it carried a Basic header built from the id and the
        // secret.
        assertEquals("[Basic aWQ6c2VjcmV0]", auth.toString());
    }

    @Test
    public void aPrivateMethodIsInvokedByName() throws Exception {
        assertEquals(System.getProperty("ubee.base.url") + "/x", new ReflectionUtils.MethodInvoker(null, "withBaseUrl")
                .withStaticClass(ApiEndpoints.class).withArg(String.class, "https://h/x").invoke());
    }

    @Test
    public void aStreamThatFailsDuringTheMd5CheckGivesAnIOException() throws Exception {
        // With the expected digest and an empty input, the returned stream has 0 bytes available.
        assertEquals(0, Md5Utils.verifyMd5("d41d8cd98f00b204e9800998ecf8427e", new ByteArrayInputStream(new byte[0])).available());
        try {
            // A read that fails during the check surfaces as the IOException itself, so control
            // reaches the catch instead of fail().
            Md5Utils.verifyMd5("d41d8cd98f00b204e9800998ecf8427e", new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("connection reset");
                }
            });
            fail();
        } catch (IOException expected) {
        }
    }
}
