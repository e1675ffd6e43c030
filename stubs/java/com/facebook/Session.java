/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: the
 * session that a completed login opens.
 */
package com.facebook;

public class Session {
    private final String accessToken;

    public Session(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
