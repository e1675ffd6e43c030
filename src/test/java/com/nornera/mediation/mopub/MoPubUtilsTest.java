/*
 * Pins two MoPubUtils mappings: banner sizes to in.ubee ad types, with null for a size it does not
 * list, and each in.ubee AdError to one MoPubErrorCode.
 */
package com.nornera.mediation.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mopub.mobileads.MoPubErrorCode;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;

import org.junit.Test;

/**
 * The MoPub banner size picks the in.ubee ad type, and in.ubee errors become MoPub's.
 */
public class MoPubUtilsTest {

    @Test
    public void sizesGiveTheirTypeAndErrorsTheirMoPubCode() {
        assertEquals(AdType.DISPLAY_BANNER_SMALL, MoPubUtils.getAdType(320, 50));
        assertEquals(AdType.DISPLAY_BANNER_TABLET, MoPubUtils.getAdType(728, 90));
        // 300x250 gives no type; the mediation test uses this size for a failing AdMob request.
        assertNull(MoPubUtils.getAdType(300, 250));

        AdError[] errors = {AdError.NO_FILL, AdError.REQUEST_INVALID, AdError.NETWORK_NOT_AVAILABLE,
                AdError.UNAUTHORIZED, AdError.TIMEOUT, AdError.INTERNAL_ERROR, AdError.GOOGLE_PLAY_SERVICES_NOT_FOUND};
        MoPubErrorCode[] codes = {MoPubErrorCode.NETWORK_NO_FILL, MoPubErrorCode.NETWORK_INVALID_STATE,
                MoPubErrorCode.NO_CONNECTION, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.NETWORK_TIMEOUT,
                MoPubErrorCode.INTERNAL_ERROR, MoPubErrorCode.UNSPECIFIED};
        // The arrays are parallel; the error name is the assertion message, so a mismatch names
        // its case.
        for (int i = 0; i < errors.length; i++) {
            assertEquals(errors[i].name(), codes[i], MoPubUtils.convertAdErrorToMoPubError(errors[i]));
        }
    }
}
