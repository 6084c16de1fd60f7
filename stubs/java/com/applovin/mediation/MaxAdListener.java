package com.applovin.mediation;

/**
 * STAND-IN for the AppLovin MAX SDK's ad listener (an ad service: no ad network is reached): the
 * events of a full-screen ad, with int error codes.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);
    void onAdDisplayed(MaxAd ad);
    void onAdHidden(MaxAd ad);
    void onAdClicked(MaxAd ad);
    void onAdLoadFailed(String adUnitId, int errorCode);
    void onAdDisplayFailed(MaxAd ad, int errorCode);
}
