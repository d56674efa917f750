// Stand-in for the ad network SDK's load errors (stubs/): the five that the adapter maps.
package com.smaato.sdk.nativead;

public enum NativeAdError {
    NETWORK_ERROR,
    INVALID_REQUEST,
    INTERNAL_ERROR,
    NO_AD_AVAILABLE,
    CACHE_LIMIT_REACHED
}
