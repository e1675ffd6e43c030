/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: an
 * operation the user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
