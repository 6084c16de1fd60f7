package com.applovin.mediation;

/**
 * STAND-IN for an ad the AppLovin MAX SDK hands its listeners (an ad service: no ad network is
 * reached): the ad unit it was loaded for.
 */
public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + "}";
    }
}
