package com.applovin.mediation;

/**
 * STAND-IN for the AppLovin MAX SDK's ad formats (an ad service: no ad network is reached): the
 * two a banner view is made with.
 */
public enum MaxAdFormat {
    BANNER,
    MREC
}
