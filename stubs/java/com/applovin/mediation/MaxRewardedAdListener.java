package com.applovin.mediation;

/**
 * STAND-IN for the AppLovin MAX SDK's rewarded ad listener (an ad service: no ad network is
 * reached).
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);
    void onRewardedVideoCompleted(MaxAd ad);
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
