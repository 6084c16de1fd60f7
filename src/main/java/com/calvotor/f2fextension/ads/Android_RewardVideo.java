/*
 * Manages rewarded-video slots indexed by type, each an Android_F2F_RewardVideo built from an ID
 * that Android_Ads.ADS_ID returns for the provider given by getAdsProvider. onInit must succeed
 * before anything else: it fills mListRewardVideos and sets mInited, and every public method
 * returns early or reports S_NOT_INITED until then. Subclasses can override getAdsProvider and
 * createRewardVideo to supply provider-specific videos. Errors come back as RESULT values and are
 * also sent to the native side through F2FAndroidJNI.callbackRewardVideo, while lifecycle calls
 * are forwarded to each non-null slot.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.LinkedList;

public class Android_RewardVideo {
    public static final String TAG = "Android_RewardVideo";
    public static final String REWARD_VIDEO_CONSENT_STATUS = "REWARD_VIDEO_CONSENT_STATUS";

    // Reward video callback states
    public static final int REWARDEDVIDEO_FAILED = -1;
    public static final int REWARDEDVIDEO_FAILED_TO_START = -2;
    public static final int REWARDEDVIDEO_INIT_FAILED = -3;

    public static final int REWARDEDVIDEO_LOADED = 0;
    public static final int REWARDEDVIDEO_STARTED = 1;

    public static final int REWARDEDVIDEO_END = 2;
    public static final int REWARDEDVIDEO_SHOWING_INTERRUPTED = 3;
    public static final int REWARDEDVIDEO_COMPLETED = 4;
    public static final int REWARDEDVIDEO_WAITING = 5;

    public static final int REWARDEDVIDEO_LOADING = 6;

    /**
     * Slot list indexed by type; an entry is null when that type has no ID, so positions stay
     * aligned with type numbers. It is created in onInit and is null before the first successful
     * init.
     */
    protected LinkedList<Android_F2F_RewardVideo> mListRewardVideos;

    /**
     * True from a successful onInit until onDestroy; it guards every public method from touching
     * the list while it is absent.
     */
    protected boolean mInited = false;


    /**
     * Provider code passed to Android_Ads.ADS_ID; the base returns 0 and subclasses override it.
     */
    protected int getAdsProvider() {
        return 0;
    }

    protected String getAdsID(int type) {
        return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_REWARD_VIDEO, type);
    }

    protected Android_F2F_RewardVideo createRewardVideo(String id, int type) {
        Android_F2F_RewardVideo rewardVideo = new Android_F2F_RewardVideo();
        rewardVideo.onInit(id, type);
        return rewardVideo;
    }

    public RESULT onInit(Activity act) {
        if (mInited) {
            return RESULT.S_INITED;
        }
        
        // Only the type 0 ID decides whether init can proceed; on failure mInited stays false, so
        // a later onInit call tries again.
        if (getAdsID(0).isEmpty()) {
            F2FAndroidJNI.callbackRewardVideo( REWARDEDVIDEO_FAILED, REWARDEDVIDEO_INIT_FAILED, 0.0f, "");
            return RESULT.S_EMPTY;
        }

        mInited = true;
        mListRewardVideos = new LinkedList<Android_F2F_RewardVideo>();

        // The bound of 1 means only type 0 is built, so the list always has exactly one entry
        // after init; each created video starts loading immediately.
        for (int i = 0; i < 1; i++) {
            if (!getAdsID(i).isEmpty()) {
                Android_F2F_RewardVideo rewardVideo = createRewardVideo(getAdsID(i), i);
                rewardVideo.onLoad();
                mListRewardVideos.add(rewardVideo);
            }
            else {
                // A null placeholder keeps the index equal to the type even when that type has no
                // ID.
                mListRewardVideos.add(null);
            }
        }
        return RESULT.S_OK;
    }

    public void onStop() {
        if (!mInited) {
            return;
        }

        Log.d(TAG, "onStop");
    }

    public void onPause() {
        if (!mInited) {
            return;
        }

        Log.d(TAG, "onPause");
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null)
            {
                mListRewardVideos.get(i).onPause();
            }
        }
    }

    public void onResume() {
        if (!mInited) {
            return;
        }

        Log.d(TAG, "onResume");
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null)
            {
                mListRewardVideos.get(i).onResume();
            }
        }
    }

    public void onDestroy() {
        if (!mInited) {
            return;
        }

        Log.d(TAG, "onDestroy");
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null)
            {
                mListRewardVideos.get(i).onDestroy();
            }
        }

        // The list is kept, but with mInited false the next onInit builds a fresh one.
        mInited = false;
    }

    public RESULT isAvailable(int type) {
        if (!mInited) {
            return RESULT.S_NOT_INITED;
        }

        // Bounds and null are checked before isAvailable is called; for example, type 1 with a
        // single slot returns S_FAILED instead of throwing.
        if (type >= 0 && type < mListRewardVideos.size() && mListRewardVideos.get(type) !=null && mListRewardVideos.get(type).isAvailable()) {
            return RESULT.S_OK;
        }
        return RESULT.S_FAILED;
    }

    public RESULT onLoad(int type){
        // Type -1 passes this check because it means load every slot. When not initialised, the
        // size test is never reached, since the first condition short-circuits while the list may
        // still be null.
        if (!mInited || type >= mListRewardVideos.size() || (type != -1 && mListRewardVideos.get(type) == null)) {
            F2FAndroidJNI.callbackRewardVideo( type, REWARDEDVIDEO_INIT_FAILED, 0.0f, "");
            Log.e(TAG, "OnLoad ERROR with type : "+type);

            if (!mInited) return RESULT.S_NOT_INITED;
            else{
                if (type >= mListRewardVideos.size() || (type != -1 && mListRewardVideos.get(type) == null)) return RESULT.S_NOT_EXIST;
            }
            
        }

        Log.d(TAG, "OnLoad with type : "+type);

        // For example, type 0 with a non-null slot loads just that slot, while type -1 skips this
        // branch and reaches the loop below.
        if (type >= 0) {
            if (mListRewardVideos.get(type) != null) {
                mListRewardVideos.get(type).onLoad();
                return RESULT.S_OK;
            }
            else
                return RESULT.S_FAILED;
        }

        // type -1 loads every reward video
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null)
            {
                mListRewardVideos.get(i).onLoad();
            }
        }
        return RESULT.S_OK;
    }

    public RESULT onShow(int type) {
        // Unlike onLoad, every negative type is rejected, because showing needs one specific slot.
        if (!mInited || type >= mListRewardVideos.size() || (type < 0 || mListRewardVideos.get(type) == null)) {
            F2FAndroidJNI.callbackRewardVideo( type, REWARDEDVIDEO_INIT_FAILED, 0.0f, "");
            Log.e(TAG, "OnShow ERROR with type : "+type);

            if (!mInited) return RESULT.S_NOT_INITED;
            else{
                if (type >= mListRewardVideos.size() || (type < 0 || mListRewardVideos.get(type) == null)) return RESULT.S_NOT_EXIST;
            }

        }

        Log.d(TAG, "OnShow with type : " + type);

        if (type >= 0 && mListRewardVideos.get(type) != null) {
            mListRewardVideos.get(type).onShow();
            return RESULT.S_OK;
        }
        return RESULT.S_FAILED;
    }

    /**
     * Only logs the value once initialised; nothing is stored or passed to the slots.
     */
    public void setConsent(boolean consent_status) {
        if (!mInited) {
            return;
        }

        Log.v(TAG,"Consent status of reward video set to :"+consent_status);
    }

}
