package com.applovin.mediation;

/**
 * STAND-IN for the AppLovin MAX SDK's banner listener (an ad service: no ad network is reached).
 */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);
    void onAdCollapsed(MaxAd ad);
}
