/*
 * Calls each retail and maps request of the SDK against the local TestServer and checks one parsed
 * value from each answer. It then checks that a single OAuth token request served every call, that
 * each retail request carried that token, and that a retail with no maps raises UbeeAPIException.
 */
package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.private_.GraphNode;
import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UbeeMapsDataTest {

    @Test
    public void mapsDataIsRequestedWithTheMapsToken() throws Exception {
        // Only reset runs here, with no init and no ads key.
        UbeeTestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("1", Ubee.requestRetails(context).getJSONArray("retails").getJSONObject(0).getString("id"));
        assertEquals(64, BitmapFactory.decodeStream(Ubee.requestRetailImage(context, "1", 1)).getWidth());
        assertEquals(16, BitmapFactory.decodeStream(Ubee.requestRetailImageThumbNail(context, "1", 1)).getWidth());
        assertEquals(2, RetailMap.parseListFromJSON(Ubee.requestMaps(context, "1")).size());
        MapSvgObject svg = new MapSvgObject(Ubee.requestMapImage(context, "1", "m0", 1));
        // The point (300, 50) lies inside store2 on the returned map image.
        assertEquals("store2", svg.findStoreAt(new PointF(300, 50)));
        assertEquals("Coffee", Store.parseListFromJSON(Ubee.requestAreas(context, "1", Locale.US)).get(1).getName());
        assertEquals(8, GraphNode.parseNodes(UbeeClient.getInstance(context).requestNavigationGraph(context, "1")).size());

        // The expected token is read from the stubs/data file for the token endpoint, not written
        // into the test.
        String token = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/api/v1/oauth/token")), "UTF-8")).getString("access_token");
        assertEquals(1, UbeeTestSupport.requests("POST /api/v1/oauth/token").size());
        for (String request : UbeeTestSupport.requests("GET /api/v1/retails")) {
            assertTrue(request, request.contains("access_token=" + token));
        }
        // Seven calls above go to retail paths, so at least seven such requests are expected.
        assertTrue(UbeeTestSupport.requests("GET /api/v1/retails").size() >= 7);

        try {
            Ubee.requestMaps(context, "9");
            fail("a retail with no maps gave no error");
        } catch (UbeeAPIException expected) {
        }
    }
}
