/*
 * Stand-in for the legacy Google AdMob mediation API (com.google.ads), an ad service that is not
 * rebuilt here: the targeting that mediation hands to a custom event.
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public class MediationAdRequest {
    private final Integer ageInYears;
    private final AdRequest.Gender gender;
    private final boolean testing;

    public MediationAdRequest(Integer ageInYears, AdRequest.Gender gender, boolean testing) {
        this.ageInYears = ageInYears;
        this.gender = gender;
        this.testing = testing;
    }

    public Integer getAgeInYears() {
        return ageInYears;
    }

    public AdRequest.Gender getGender() {
        return gender;
    }

    public boolean isTesting() {
        return testing;
    }
}
