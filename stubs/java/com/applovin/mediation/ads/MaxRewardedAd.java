package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the AppLovin MAX SDK's rewarded ad (an ad service: no ad network is reached): one
 * full-screen ad (see FullscreenAd) per ad unit, whose video starts when it shows and grants its
 * reward once played.
 */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /** The placement only names where the ad shows; it shows the same. */
    public void showAd(String placement) {
        showAd();
    }

    @Override
    void onPlaying(MaxAd ad) {
        ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
    }

    @Override
    void onPlayed(MaxAd ad) {
        ((MaxRewardedAdListener) listener).onRewardedVideoCompleted(ad);
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
    }
}
