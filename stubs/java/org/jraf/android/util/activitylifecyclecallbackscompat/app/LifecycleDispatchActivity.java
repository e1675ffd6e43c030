/*
 * Stand-in for the activity-lifecycle-callbacks-compat library (org.jraf), which no registry
 * serves: the Activity base that a native (non cocos2d-x) app's activities extend. The project only
 * tests for it with instanceof.
 */
package org.jraf.android.util.activitylifecyclecallbackscompat.app;

import android.app.Activity;

public class LifecycleDispatchActivity extends Activity {
}
