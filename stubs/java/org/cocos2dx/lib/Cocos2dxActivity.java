/*
 * Stand-in for the Cocos2d-x engine's Activity base (org.cocos2dx.lib). The engine and its C++ game
 * code are not part of this project; this plain Activity lets the Java side run.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
