/*
 * Stand-in for the activity-lifecycle-callbacks-compat library (org.jraf), which no registry
 * serves: the FragmentActivity base that a native app's activities may extend. The project only
 * tests for it with instanceof.
 */
package org.jraf.android.util.activitylifecyclecallbackscompat.app;

import android.app.Activity;

public class LifecycleDispatchFragmentActivity extends Activity {
}
