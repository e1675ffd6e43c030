/*
 * Stand-in for the activity-lifecycle-callbacks-compat library (org.jraf), which no registry
 * serves: before Android 4.0 the activities report their lifecycle here, and it hands each event on
 * to the registered callbacks.
 */
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MainLifecycleDispatcher implements ActivityLifecycleCallbacksCompat {
    private static final MainLifecycleDispatcher INSTANCE = new MainLifecycleDispatcher();

    private final List<ActivityLifecycleCallbacksCompat> callbacks = new ArrayList<ActivityLifecycleCallbacksCompat>();

    public static MainLifecycleDispatcher get() {
        return INSTANCE;
    }

    synchronized void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callback) {
        callbacks.add(callback);
    }

    private synchronized ActivityLifecycleCallbacksCompat[] callbacks() {
        return callbacks.toArray(new ActivityLifecycleCallbacksCompat[callbacks.size()]);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivityCreated(activity, savedInstanceState);
    }

    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivityStarted(activity);
    }

    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivityResumed(activity);
    }

    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivityPaused(activity);
    }

    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivityStopped(activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivitySaveInstanceState(activity, outState);
    }

    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : callbacks()) c.onActivityDestroyed(activity);
    }
}
