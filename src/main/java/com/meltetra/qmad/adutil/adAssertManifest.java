/*
 * Checks at run time that the app's manifest and main activity are set up as the ad code expects,
 * and ends the process when they are not. aamAppAsset is the entry point: it checks the
 * application class name, then the main activity's type unless isC2xApp is set, then the required
 * permissions. The AdMob and InMobi checks are separate public calls that each look for that
 * network's activity in the manifest. Every failed check goes through aamRunException, which
 * prints the message to stderr, waits three seconds and exits with status 1.
 */
package com.meltetra.qmad.adutil;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;
import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;

public class adAssertManifest {
	/**
	 * adC2xApplication.onCreate sets this to true, which changes the expected application class
	 * and skips the main activity check.
	 */
	public static boolean isC2xApp=false;
	/**
	 * When false, aamAppAsset runs no checks at all.
	 */
	public static boolean allowCheckManifest=true;
	
	public static void aamAppAsset(Context ctx)
	{
		if(allowCheckManifest)
		{
			aamAssertManifestApplication(ctx);
			if(!isC2xApp)
			{
				aamAssertMainActivity(ctx);
			}
			aamAssertManifestUserPermitions(ctx);
		}
	}

	private static void aamAssertManifestApplication(Context ctx)
	{
		String toCompare="com.meltetra.qmad.adutil.adApplication";
		// The expected class depends on isC2xApp, so the flag has to be set before this check
		// runs.
		if(isC2xApp)
		{
			toCompare="com.meltetra.qmad.adutil.adC2xApplication";
		}
		String applicationName=null;
		try {
			// The name is kept only if it equals the expected class. A null name, a mismatch or a
			// failed lookup all leave it null, and that exits.
			applicationName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.className;
			if(applicationName != null)
			{
				if(applicationName.compareTo(toCompare) != 0)
				{
					applicationName=null;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(applicationName == null)
		{
			aamRunException("É necessário incluir no tag \"application\": android:name=\"com.meltetra.qmad.adutil.adApplication\" se for um app nativo. Caso seja em cocos2sx deve ser colocado: android:name=\"com.meltetra.qmad.adutil.adC2xApplication\"");
		}
	}
	private static void aamAssertMainActivity(Context ctx)
	{
		// Only the runtime type of ctx is tested. An application context fails here, so
		// aamAppAsset has to be given the main activity itself.
		if((ctx instanceof LifecycleDispatchActivity) || (ctx instanceof LifecycleDispatchFragmentActivity))
		{
			
		}
		else
		{
			aamRunException("É necessário que a main activity extenda: LifecycleDispatchActivity");
		}
	}
	private static void aamAssertManifestUserPermitions(Context ctx)
	{		
		try {
			// INTERNET, ACCESS_NETWORK_STATE and WRITE_EXTERNAL_STORAGE each add one to the count,
			// and any other permission is ignored. The check passes only when the count is exactly
			// three.
			int countPermition=0;			
			String[] permitions= ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;		
			// A manifest without uses-permission gives null, which counts none.
			if(permitions != null)
			for(String pmInfo : permitions)
			{
			   if(pmInfo.compareTo("android.permission.INTERNET") == 0)
			   {
				   countPermition++;
			   }
			   else if(pmInfo.compareTo("android.permission.ACCESS_NETWORK_STATE") == 0)
			   {
				   countPermition++;
			   }
			   else if(pmInfo.compareTo("android.permission.WRITE_EXTERNAL_STORAGE") == 0)
			   {
				   countPermition++;
			   }
			}
			if(countPermition != 3)
			{	
				aamRunException("Cheque suas \"uses-permission\" no manifest. É necessário: android.permission.INTERNET, android.permission.ACCESS_NETWORK_STATE e android.permission.WRITE_EXTERNAL_STORAGE");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, only the stack trace is printed and the
			// process goes on without exiting.
			e.printStackTrace();
		}		
	}
	public static void aamAssertManifestApplicationAdmob(Context ctx)
	{		
		try {
			// Passes if at least one declared activity has AdMob's AdActivity class name. No match
			// ends the process.
			ActivityInfo[] activities= ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES).activities;
			int countPermition=0;
			for(ActivityInfo activityInfo : activities)
			{
			   if(activityInfo.name.compareTo("com.google.android.gms.ads.AdActivity") == 0)
			   {
				   countPermition++;			   
			   }
			}
			if(countPermition == 0)
			{
				aamRunException("Cheque suas \"activity\" no manifest. É necessário que tenha um de nome \"com.google.android.gms.ads.AdActivity\" para que o admob se integre corretamente");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public static void aamAssertManifestApplicationInmobi(Context ctx)
	{		
		try {
			// Same test as the AdMob check, but it looks for InMobi's IMBrowserActivity class
			// name.
			ActivityInfo[] activities= ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES).activities;
			int countPermition=0;
			for(ActivityInfo activityInfo : activities)
			{
			   if(activityInfo.name.compareTo("com.inmobi.androidsdk.IMBrowserActivity") == 0)
			   {
				   countPermition++;			   
			   }
			}
			if(countPermition == 0)
			{
				aamRunException("Cheque suas \"activity\" no manifest. É necessário que tenha um de nome \"com.inmobi.androidsdk.IMBrowserActivity\" para que o inmobi se integre corretamente");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void aamRunException(String message)
	{
		System.err.println(message);
		try {
			// The pause gives the stderr message time to show before System.exit. An interruption
			// only prints a trace, and the exit still happens.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(1);
	}
}
