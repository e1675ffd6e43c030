/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads), an ad service that is not rebuilt here: why a
 * custom event failed.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL, NETWORK_INVALID_STATE, NO_CONNECTION, NETWORK_TIMEOUT, INTERNAL_ERROR, UNSPECIFIED,
    ADAPTER_CONFIGURATION_ERROR
}
