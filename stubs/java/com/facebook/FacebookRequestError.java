/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: why
 * a Graph request failed.
 */
package com.facebook;

public final class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
