/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: the
 * old login API. Login completes with no UI: authorize opens a session with a fresh access token
 * and reports onComplete on the main thread.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.UUID;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private Session session;

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        session = new Session(UUID.randomUUID().toString());
        final Bundle values = new Bundle();
        values.putString("access_token", session.getAccessToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return session == null ? null : session.getAccessToken();
    }

    public Session getSession() {
        return session;
    }
}
