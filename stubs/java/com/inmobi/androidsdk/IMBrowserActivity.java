/*
 * Stand-in for the InMobi SDK 4.x (com.inmobi), an ad service that is not rebuilt here: the
 * activity the manifest must declare for the SDK. Plain.
 */
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMBrowserActivity extends Activity {
}
