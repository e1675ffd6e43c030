/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: the
 * answer to a Graph request: its JSON, or its error.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
    private final GraphUser graphObject;
    private final FacebookRequestError error;

    Response(final JSONObject json, FacebookRequestError error) {
        this.error = error;
        this.graphObject = json == null ? null : new GraphUser() {
            public Object getProperty(String propertyName) {
                return json.opt(propertyName);
            }

            public String getId() {
                return json.optString("id", null);
            }
        };
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphUser getGraphObject() {
        return graphObject;
    }
}
