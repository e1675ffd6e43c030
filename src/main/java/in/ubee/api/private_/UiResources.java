/*
 * Looks up drawable resource IDs by name in the app's own package and supplies a fixed overlay
 * color.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.graphics.Color;

public final class UiResources
{
    /**
     * Returns the resource ID for the interstitial ad close button image
     */
    public static int getCloseButtonIcon(Context context)
    {
        // getIdentifier returns 0 when the app has no drawable with this name.
        return context.getResources().getIdentifier("ub_interstitial_ad_close_button", "drawable",
                context.getPackageName());
    }

    public static int getSmartBannerTexture(Context context)
    {
        return context.getResources().getIdentifier("ub_smart_banner_texture", "drawable",
                                                    context.getPackageName());
    }

    public static int getOverlayColor(Context context)
    {
        // Alpha is (int)(255 * 0.9) = 229, on black.
        return Color.argb((int)(255 * 0.9), 0, 0, 0);
    }
}
