package in.ubee.api.private_;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ApiEndpointsTest {

    @Test
    public void buildsUrlsWithTheirQuery() throws Exception {
        String maps = System.getProperty("ubee.base.url") + "/api/v1";
        assertEquals(maps + "/retails?access_token=t", ApiEndpoints.getRetailsRequest("t").getText());
        assertEquals(maps + "/retails/7/retail_maps/f1/image/svg?version=3&access_token=a%2Bb",
                ApiEndpoints.getRetailMapSvgRequest("7", "f1", 3, "a+b").getText());
        assertEquals(1, ApiEndpoints.oauthTokenRequest.getType());

        assertEquals("http://h/ad_for?access_token=t&type=display_small&categories=%5B1%2C2%5D",
                TemplateEngine.fill("http://h/ad_for?access_token=t",
                        new JSONObject("{\"type\":\"display_small\",\"categories\":[1,2]}")));
    }

    @Test
    public void theBaseUrlSettingReplacesOnlySchemeHostAndPort() {
        String setting = System.getProperty("ubee.base.url");
        try {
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
}
