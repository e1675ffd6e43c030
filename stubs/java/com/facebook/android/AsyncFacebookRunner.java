/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: the
 * old API's asynchronous runner. Plain.
 */
package com.facebook.android;

public class AsyncFacebookRunner {
    public AsyncFacebookRunner(Facebook facebook) {
    }
}
