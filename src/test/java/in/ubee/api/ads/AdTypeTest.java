/*
 * Checks AdType's lookups under Robolectric. The size-to-type lookup returns each type that has a
 * positive width. The type name that a request sends and the full-screen type both follow the
 * screen's size and the orientation passed in.
 */
package in.ubee.api.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each ad type's size and the type name that the ad request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTypeTest {

    @Test
    public void sizesAndScreensPickTheTypeThatTheRequestNames() throws Exception {
        // Each type with a positive width must come back from getBySize on its own width and
        // height, and any other type must give null, so no two sized types share a width and
        // height.
        for (AdType type : AdType.values()) {
            assertEquals(type.getWidthDp() > 0 ? type : null, AdType.getBySize(type.getWidthDp(), type.getHeightDp()));
        }
        // 300x250 matches no type, so the lookup gives null.
        assertNull(AdType.getBySize(300, 250));

        // The default screen is 320x470 dp, portrait.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("display_small", AdType.SMART_BANNER.parseToJSON(context).getString("type"));
        assertEquals("native_small_list", AdType.NATIVE_SMALL.parseToJSON(context).getString("type"));
        assertEquals(AdType.DISPLAY_FULLSCREEN, AdType.getAdTypeForFullScreen(context, Configuration.ORIENTATION_PORTRAIT));
        assertEquals(AdType.DISPLAY_FULLSCREEN_LANDSCAPE, AdType.getAdTypeForFullScreen(context, Configuration.ORIENTATION_LANDSCAPE));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void largeScreensGetTheTabletTypes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Under the w1280dp-h800dp-land qualifiers the same SMART_BANNER names display_tablet
        // instead of display_small, and a landscape full screen picks the tablet landscape type.
        assertEquals("display_tablet", AdType.SMART_BANNER.parseToJSON(context).getString("type"));
        assertEquals(AdType.DISPLAY_FULLSCREEN_TABLET_LANDSCAPE,
                AdType.getAdTypeForFullScreen(context, Configuration.ORIENTATION_LANDSCAPE));
    }
}
