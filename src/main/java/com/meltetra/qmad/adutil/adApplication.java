/*
 * Application subclass that, when the process starts, registers the shared instance from
 * adXmlManager.adxSharedManager for activity lifecycle callbacks through the compat
 * ApplicationHelper.
 */
package com.meltetra.qmad.adutil;

import android.app.Application;
import android.util.Log;

import com.meltetra.qmad.adXmlManager;

import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;

public class adApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("adApplication", "adApplication");
        ApplicationHelper.registerActivityLifecycleCallbacks(this, adXmlManager.adxSharedManager(this));
    }
}
