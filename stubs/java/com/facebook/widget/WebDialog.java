/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: a
 * web dialog ("feed", "apprequests"). It shows no page: show() sends the dialog's parameters to the
 * Graph server as the request dialog/<action> and completes with the values that come back, or with
 * the error.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Request request;

    private WebDialog(Context context, Session session, String action, Bundle params, final OnCompleteListener listener) {
        super(context);
        request = new Request(session, "dialog/" + action, params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {
                dismiss();
                if (listener == null) {
                    return;
                }
                if (response.getError() != null) {
                    listener.onComplete(null, new FacebookException(response.getError().toString()));
                    return;
                }
                Bundle values = new Bundle();
                for (String key : new String[] {"post_id", "request"}) {
                    Object value = response.getGraphObject().getProperty(key);
                    if (value != null) {
                        values.putString(key, value.toString());
                    }
                }
                listener.onComplete(values, null);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Request.executeBatchAsync(request);
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, action, params, listener);
        }
    }
}
