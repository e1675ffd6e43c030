package in.ubee.api;

import static in.ubee.api.UbeeTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.ubee.models.Category;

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
        options.setAdsKey("app-key", "app-secret");
        Ubee.init(app, options);
        assertTrue(UbeeClient.isReady());
        assertEquals("app-key", UbeeClient.getInstance(app).getAdsCredentials().getAppId());

        List<String> names = new ArrayList<String>();
        for (Category category : Ubee.requestAdvertisementsCategories(app, new Locale("pt", "BR"))) {
            names.add(category.getName());
        }
        assertEquals("[Educação, Jogos, Viagem, Outros]", names.toString());
        Ubee.requestAdvertisementsCategories(app, null);
        assertEquals(1, requests("POST /api/v1/oauth/token").size());
        assertEquals("GET /api/v1/categories?access_token=words-maps-token&locale=pt-BR",
                requests("GET /api/v1/categories").get(0));

        // An expired token is renewed once before the request goes out.
        UbeeClient.getInstance(app).getAdsCredentials().setConfigVersion(0);
        Ubee.requestAdvertisementsCategories(app, null);
        assertEquals(2, requests("POST /api/v1/oauth/token").size());
        assertEquals(3, requests("GET /api/v1/categories").size());
    }
}
