/*
 * Turns an AdMob AdSize into an adSize by passing its width and height, each with the given
 * context, through adUtil.auDpiToPx.
 */
package com.meltetra.qmad.adutil;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class adAdmobUtil {
	public static adSize getOptimalSize(AdSize size, Context ctx)
	{
		return new adSize(adUtil.auDpiToPx(size.getWidth(),ctx),adUtil.auDpiToPx(size.getHeight(),ctx));
		
	}
}
