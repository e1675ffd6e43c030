/*
 * Stand-in for the InMobi SDK 4.x (com.inmobi), an ad service that is not rebuilt here: its
 * initialisation and log level.
 */
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
    public enum LOG_LEVEL {
        NONE, DEBUG, VERBOSE
    }

    public static void initialize(Activity activity, String appId) {
    }

    public static void setLogLevel(LOG_LEVEL level) {
    }

    private InMobi() {
    }
}
