package com.nornera.mediation.util;

import android.content.Context;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;

/**
 * Sets up the NorneRa SDK for the mediation adapters.
 */
public class NorneRaUtils
{
    /**
     * Stores the ads key and secret and initialises the SDK with them.
     */
    public static void setupNorneRa(Context context, String key, String secret)
    {
        UbeeOptions options = UbeeOptions.getInstance(context);
        options.setAdsKey(key, secret);
        Ubee.init(context, options);
    }
}
