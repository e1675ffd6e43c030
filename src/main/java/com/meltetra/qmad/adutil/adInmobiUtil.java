/*
 * Maps InMobi slot codes to banner sizes given in dp, using the same code, width, height table in
 * both methods. getOptimalSlotSize picks the first slot that fits the screen. getOptimalSize turns
 * a slot code into an adSize in pixels.
 */
package com.meltetra.qmad.adutil;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class adInmobiUtil {
    public static Integer getOptimalSlotSize(Activity ctx)
    {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        double density  = outMetrics.density;
        double widthPx  = outMetrics.widthPixels;
        double heightPx = outMetrics.heightPixels;

        // Rows run from widest to narrowest, so the first fit wins. For example, at density 2 on a
        // 1080x1920 screen, 728*2=1456 is too wide, while 936x120 fits, giving 12.
        int[][] maparray = {
                {11,728,90},
                {12,468,60},
                {15,320,50},
                {13,120,600}
        };

        for(int i=0;i<maparray.length;i++)
        {
            if(maparray[i][1] * density <=  widthPx
                    && maparray[i][2] * density <= heightPx)
            {
                return maparray[i][0];
            }
        }

        return 15;
    }
    public static adSize getOptimalSize(int inmobi_ad_unit, Context ctx)
    {
    	int[][] maparray = {
                {11,728,90},
                {12,468,60},
                {15,320,50},
                {13,120,600}
        };

       for(int i=0;i<maparray.length;i++)
    	{
            if(maparray[i][0] ==  inmobi_ad_unit)
            {
                return new adSize(adUtil.auDpiToPx(maparray[i][1],ctx),adUtil.auDpiToPx(maparray[i][2],ctx));
            }
        }
       // An unknown code falls back to row 2, the 320x50 slot 15, which is also the fallback code
       // in getOptimalSlotSize.
       return new adSize(adUtil.auDpiToPx(maparray[2][1],ctx),adUtil.auDpiToPx(maparray[2][2],ctx));
    }
}
