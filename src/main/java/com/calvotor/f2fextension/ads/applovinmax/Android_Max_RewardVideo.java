/*
 * Wraps an AppLovin MAX rewarded ad behind the shared reward-video base types so native code can
 * load, check and show it. The inner class owns one MaxRewardedAd, created in onInit, plus a
 * listener that turns SDK events into JNI callbacks carrying a REWARDEDVIDEO_ status code, while
 * impressions and clicks go to tracking. The listener and the UI-thread runnables keep
 * mIsAvailable current: it is set true on load and false after hide, reward or failure. onInit
 * must run before onLoad, onShow or isAvailable, since each reads mRewardAds; createRewardVideo
 * makes that call before handing the object out.
 */
package com.calvotor.f2fextension.ads.applovinmax;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_F2F_RewardVideo;
import com.calvotor.f2fextension.ads.Android_RewardVideo;

public class Android_Max_RewardVideo extends Android_RewardVideo
{
    /**
     * Per-ad-unit wrapper: the MAX ad object here, with the availability flag and ids inherited
     * from the base class.
     */
    class F2F_Max_RewardVideo extends Android_F2F_RewardVideo
    {
        private MaxRewardedAd mRewardAds;

        // Refreshes the ready state on the UI thread and returns the last known value
        public boolean isAvailable()
        {
            // runOnUiThread runs the runnable at once when already on the UI thread, so only then
            // does the return below see the fresh isReady value; from other threads it returns the
            // value from before this refresh.
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mIsAvailable = mRewardAds.isReady();
                }
            });

            return mIsAvailable;
        }

        public boolean onDestroy()
        {
            // Releases the MAX ad only when the base class agrees to tear down; returns true only
            // if an ad object existed and was destroyed, and the cleared reference makes a later
            // call return false.
            if (super.onDestroy())
            {
                if (mRewardAds != null)
                {
                    mRewardAds.destroy();
                    mRewardAds = null;
                    return true;
                }
            }

            return false;
        }

        public boolean onInit(String AdsID, int type)
        {
            if (super.onInit(AdsID,type))
            {
                // One MaxRewardedAd per ad unit id, bound to the shared AppLovin SDK instance and
                // the current activity; the listener set next is the only path by which load and
                // show results reach native code.
                mRewardAds = MaxRewardedAd.getInstance(mAdsId, Android_Max_Ads.getAppLovinSdk(), Android_Utils.getActivity());
                mRewardAds.setListener(new MaxRewardedAdListener() {
                        @Override
                        public void onAdHidden(MaxAd maxAd) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onAdHidden:" + maxAd.getAdUnitId());
                            // The ad has closed, so native code gets REWARDEDVIDEO_END and the
                            // used ad stops counting as available until a new load succeeds.
                            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_END, 0, "");

                            mIsAvailable = false;
                        }

                        @Override
                        public void onAdDisplayed(MaxAd maxAd) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onAdDisplayed");
                            // Impressions and clicks go only to tracking, not to native code.
                            Android_Tracking.trackAdImpression(Android_Tracking.EAdType.reward_ads);
                        }

                        @Override
                        public void onAdLoaded(MaxAd maxAd) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onAdLoaded: " + maxAd.getAdUnitId());
                            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_LOADED, 0, "");
                            mIsAvailable = true;
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onRewardedVideoPlaybackError: " + maxAd.getAdUnitId() + " -errorCode "+ errorCode);
                            // A failed show reports REWARDEDVIDEO_FAILED_TO_START, distinct from
                            // REWARDEDVIDEO_FAILED used below for load failures.
                            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_FAILED_TO_START, 0, "");
                            mIsAvailable = false;
                        }

                        @Override
                        public void onAdClicked(MaxAd maxAd) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onAdClicked");
                            Android_Tracking.trackAdClick(Android_Tracking.EAdType.reward_ads);
                        }

                        @Override
                        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onUserRewarded: "+ maxAd.getAdUnitId() + " -reward "+ maxAd.toString());
                            // The reward is reported as REWARDEDVIDEO_COMPLETED; native code
                            // receives a zero amount and an empty string whatever the MaxReward
                            // holds.
                            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_COMPLETED, 0, "");

                            mIsAvailable = false;
                        }

                        @Override
                        public void onRewardedVideoCompleted(MaxAd maxAd) {

                        }

                        @Override
                        public void onRewardedVideoStarted(MaxAd maxAd) {
                            Log.d(TAG, "F2F_Max_RewardVideo : onRewardedVideoStarted:" + maxAd.getAdUnitId());
                            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_STARTED, 0, "");
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, int errorCode) {
                            Log.d(TAG, "F2F_Max_RewardVideo onRewardedVideoLoadFailure: " + adUnitId + " -errorCode " + errorCode);
                            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_FAILED, 0, "");
                            mIsAvailable = false;
                        }
                    });

                // True once the listener is attached; false means the base class refused the init
                // and no ad object was created.
                return true;
            }

            return false;
        }

        public boolean onLoad()
        {
            if (super.onLoad())
            {
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Loads only when no ad is ready, so repeated onLoad calls do not reload
                        // an ad already waiting; the outcome arrives later through onAdLoaded or
                        // onAdLoadFailed.
                        if (false == mRewardAds.isReady())
                        {
                            mRewardAds.loadAd();
                        }
                    }
                });

                // True only means the load check was posted to the UI thread.
                return true;
            }

            return false;
        }

        public boolean onShow()
        {
            // This first check lets the caller get false at once when no ad is known to be ready.
            if (!isAvailable())
            {
                Log.e(TAG, "onShow error due the isAvailable=false with type : "+mType);
                return false;
            }

            Log.d(TAG, "onShow reward video with type : "+mType);
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread because readiness can change before the
                    // runnable runs.
                    if (isAvailable())
                    {
                        // An empty ad id uses the no-argument showAd; otherwise the id is passed
                        // to the String overload.
                        if (mAdsId.isEmpty())
                        {
                            mRewardAds.showAd();
                        }
                        else
                        {
                            mRewardAds.showAd(mAdsId);
                        }
                    }
                }
            });

            // True only means a show was posted; display, failure and reward come back through the
            // listener.
            return true;
        }
    }

    @Override
    protected int getAdsProvider()
    {
        // Tells the base class this subclass serves MAX ads.
        return Android_F2F.MAX_ADS_PROVIDER;
    }

    @Override
    protected Android_F2F_RewardVideo createRewardVideo(String AdsID, int type)
    {
        // Initialises the wrapper before returning it so its MaxRewardedAd and listener exist
        // before any load or show.
        F2F_Max_RewardVideo reward = new F2F_Max_RewardVideo();
        reward.onInit(AdsID, type);

        return reward;
    }
}
