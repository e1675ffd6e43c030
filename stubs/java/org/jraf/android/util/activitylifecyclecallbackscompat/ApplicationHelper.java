/*
 * Stand-in for the activity-lifecycle-callbacks-compat library (org.jraf), which no registry
 * serves. From Android 4.0 (ICS) on, the callbacks go to
 * Application.registerActivityLifecycleCallbacks; before it, to MainLifecycleDispatcher, which the
 * activities call themselves.
 */
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class ApplicationHelper {
    public static final boolean PRE_ICS = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static void registerActivityLifecycleCallbacks(Application application, final ActivityLifecycleCallbacksCompat callback) {
        if (PRE_ICS) {
            MainLifecycleDispatcher.get().registerActivityLifecycleCallbacks(callback);
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                callback.onActivityCreated(activity, savedInstanceState);
            }

            public void onActivityStarted(Activity activity) {
                callback.onActivityStarted(activity);
            }

            public void onActivityResumed(Activity activity) {
                callback.onActivityResumed(activity);
            }

            public void onActivityPaused(Activity activity) {
                callback.onActivityPaused(activity);
            }

            public void onActivityStopped(Activity activity) {
                callback.onActivityStopped(activity);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                callback.onActivitySaveInstanceState(activity, outState);
            }

            public void onActivityDestroyed(Activity activity) {
                callback.onActivityDestroyed(activity);
            }
        });
    }
}
