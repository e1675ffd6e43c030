/*
 * Stand-in for the InMobi SDK 4.x (com.inmobi), an ad service that is not rebuilt here. Nothing
 * leaves this machine: a banner with an app id loads and shows a plain label, one without fails as
 * an invalid request; the listener hears it on the main thread.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class IMBanner extends TextView {
    private final String appId;
    private final int slotSize;
    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int slotSize) {
        super(activity);
        this.appId = appId;
        this.slotSize = slotSize;
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        final boolean valid = appId != null && appId.length() > 0;
        if (valid) {
            setText("InMobi " + slotSize);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                } else {
                    listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }
}
