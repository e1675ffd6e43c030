/*
 * Starts the app like adApplication by registering the shared adXmlManager for activity lifecycle
 * callbacks. It first sets adAssertManifest.isC2xApp, so the manifest checks expect this class and
 * skip the main activity test.
 */
package com.meltetra.qmad.adutil;

import android.app.Application;
import android.util.Log;

import com.meltetra.qmad.adXmlManager;

import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;

public class adC2xApplication extends Application {
	@Override
	public void onCreate(){
	    super.onCreate();
	    Log.d("adC2xApplication", "adC2xApplication");
	    adAssertManifest.isC2xApp=true;
	    ApplicationHelper.registerActivityLifecycleCallbacks(this, adXmlManager.adxSharedManager(this));
	}
}
