/*
 * Stand-in for the InMobi SDK 4.x (com.inmobi), an ad service that is not rebuilt here. An
 * interstitial with an app id loads, one without fails as an invalid request; once shown it opens
 * and is dismissed at once, as if the user had closed it. The listener hears it on the main thread.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMInterstitialListener listener;
    private boolean loaded;
    private boolean loading;

    public IMInterstitial(Activity activity, String appId) {
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        loading = true;
        handler.post(new Runnable() {
            public void run() {
                if (!loading) {
                    return;
                }
                loading = false;
                loaded = appId != null && appId.length() > 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onInterstitialLoaded(IMInterstitial.this);
                } else {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onShowInterstitialScreen(IMInterstitial.this);
                    listener.onDismissInterstitialScreen(IMInterstitial.this);
                }
            }
        });
    }

    public void stopLoading() {
        loading = false;
    }
}
