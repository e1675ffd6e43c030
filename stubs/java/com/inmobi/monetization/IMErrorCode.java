/*
 * Stand-in for the InMobi SDK 4.x (com.inmobi), an ad service that is not rebuilt here: why a
 * request failed.
 */
package com.inmobi.monetization;

public enum IMErrorCode {
    INVALID_REQUEST, INTERNAL_ERROR, NO_FILL, NETWORK_ERROR
}
