/*
 * Keeps the state of one banner slot of one size: its ad ID, the type it is shown as, its parent
 * view and a pause flag. It reports init, show and hide states to native code through
 * F2FAndroidJNI.callbackBannerState. The manager calls onInit once, then onShow and onHide as
 * banners come and go, with onPause and onResume in between.
 */
package com.calvotor.f2fextension.ads;

import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_F2F_Banner {
    protected String TAG = "Android_F2F_Banner";

    protected Handler mHandler;

    /**
     * -1 means not shown; onShow sets the caller's type, and onHide and onDestroy reset it.
     */
    protected int mType = -1;
    protected int mTypeSize = Android_BannerAds.BANNER_VIEWTYPE_320X50;
    protected ViewGroup mParentView = null;


    protected String mAdsId="";
    protected boolean mIsReady = false;
    protected boolean mIsPause = false;

    public int getType() {
        return mType;
    }

    public int getSize() {
        return mTypeSize;
    }

    public String getAdsID() {
        return mAdsId;
    }

    public boolean haveParentView() {
        return mParentView!=null;
    }

    /**
     * True only for a banner that has a parent view, a non-empty ad ID and is not paused.
     */
    public boolean refreshIfNeeded() {
        if (mParentView == null) return false;

        if (mAdsId.isEmpty()) return false;

        if (mIsPause) return false;

        return true;
    }
    public boolean stopRefresh() {
        Log.d(TAG, "stopRefresh with type: " + mType +" & size is : "+Android_BannerAds.getNameSize(mTypeSize));
        return true;
    }

    public boolean onInit(final String adsID,int size) {
        Log.d(TAG, "onInit with adsID: " + adsID +" & size is : "+Android_BannerAds.getNameSize(size));

        mType = -1;
        mTypeSize = size;
        mAdsId = adsID;
        mParentView = null;

        mIsReady = false;
        mIsPause = false;

        // A Handler built this way binds to the calling thread's looper, so onInit must run on a
        // thread that has one.
        mHandler = new Handler();

        // Reported with type -1, as mType was just reset.
        F2FAndroidJNI.callbackBannerState(mType,mTypeSize, Android_BannerAds.BANNER_STATE_INIT_SUCCEED);
        return true;
    }

    public boolean onDestroy() {
        Log.d(TAG,"onDestroy with type: "+mType+" & size is : "+Android_BannerAds.getNameSize(mTypeSize));

        mType = -1;
        mParentView = null;
        return true;
    }

    public boolean onPause() {
        if(mIsPause) return false;
        Log.d(TAG,"onPause with type: "+mType+" & size is : "+Android_BannerAds.getNameSize(mTypeSize));
        mIsPause = true;
        return true;
    }
    public boolean onResume() {
        if(!mIsPause) return false;
        Log.d(TAG,"onResume with type: "+mType+" & size is : "+Android_BannerAds.getNameSize(mTypeSize));
        mIsPause = false;
        return true;
    }

    /**
     * A second onShow while a parent view is kept returns false and leaves the first type and
     * view; onHide does not clear mParentView, only onDestroy does.
     */
    public boolean onShow(int type, ViewGroup parentView) {
        if (mParentView == null) {
            mParentView = parentView;
            mType = type;
            Log.d(TAG, "onShow with type: " + mType+" & size is : "+Android_BannerAds.getNameSize(mTypeSize));

            F2FAndroidJNI.callbackBannerState(mType,mTypeSize, Android_BannerAds.BANNER_STATE_SHOW);
            return true;
        }
        return false;
    }

    /**
     * Reports HIDE only while a type is set, so two calls report once; the log after the reset
     * prints -1.
     */
    public boolean onHide() {
        if(mType>=0) {
            stopRefresh();
            F2FAndroidJNI.callbackBannerState(mType,mTypeSize, Android_BannerAds.BANNER_STATE_HIDE);
            mType = -1;
            Log.d(TAG, "onHide with type: " + mType+" & size is : "+Android_BannerAds.getNameSize(mTypeSize));
            return true;
        }
        return false;
    }

    /**
     * Only records an ad request for tracking; a paused banner skips it.
     */
    public boolean onLoad() {
        if(mIsPause) return false;

        Log.d(TAG, "onLoad with type: " + mType+" & size is : "+Android_BannerAds.getNameSize(mTypeSize));

        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);

        return true;
    }
}
