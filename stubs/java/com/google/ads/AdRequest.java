/*
 * Stand-in for the legacy Google AdMob mediation API (com.google.ads), an ad service that is not
 * rebuilt here: the request's targeting values.
 */
package com.google.ads;

public final class AdRequest {
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    private AdRequest() {
    }
}
