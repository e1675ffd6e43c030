package com.nornera.mediation.mopub;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.nornera.mediation.util.NorneRaUtils;

import java.util.Map;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;

/**
 * Helpers of the MoPub adapter: credentials from the server extras, sizes and errors.
 */
public class MoPubUtils
{
    /**
     * Server extra keys that carry the NorneRa ads key and secret.
     */
    private static final String ADS_KEY = "ads_key";
    private static final String ADS_SECRET = "ads_secret";

    /**
     * Sets up the SDK when both the key and the secret were sent; otherwise nothing is set up.
     */
    public static void setupNorneRa(Context context, Map<String, String> serverExtras)
    {
        String key = serverExtras.get(ADS_KEY);
        String secret = serverExtras.get(ADS_SECRET);

        if (key != null && secret != null)
        {
            NorneRaUtils.setupNorneRa(context, key, secret);
        }
    }

    public static MoPubErrorCode convertAdErrorToMoPubError(AdError adError)
    {
        switch (adError)
        {
            case NO_FILL:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case REQUEST_INVALID:
                return MoPubErrorCode.NETWORK_INVALID_STATE;
            case NETWORK_NOT_AVAILABLE:
                return MoPubErrorCode.NO_CONNECTION;
            case UNAUTHORIZED:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case TIMEOUT:
                return MoPubErrorCode.NETWORK_TIMEOUT;
            case INTERNAL_ERROR:
                return MoPubErrorCode.INTERNAL_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    /**
     * The display type of exactly this size, or null when none has it.
     */
    public static AdType getAdType(int width, int height)
    {
        return AdType.getBySize(width, height);
    }
}
