/*
 * Holds the type, ad ID and availability flag of one reward video slot, and gates loading and
 * showing on them. onLoad refuses while paused or once an ad is available, and onShow refuses
 * until one is available. onPause and onResume flip the pause flag and return whether it actually
 * changed.
 */
package com.calvotor.f2fextension.ads;

import android.util.Log;

import com.calvotor.f2fextension.Android_Tracking;

public class Android_F2F_RewardVideo {

	protected String TAG = "Android_F2F_RewardVideo";
	protected int mType = -1;
	
	protected boolean mIsAvailable = false;
	protected boolean mIsPause = false; 

	protected String mAdsId = "";
	
	public Android_F2F_RewardVideo()
	{
		
	}
	 
	public String getAdsID()
	{
		return mAdsId;
	}
	
	public int getType ()
	{
		return mType;
	}
	
	public boolean isAvailable()
	{
		return mIsAvailable;
	}
	
	// management 
	public boolean onDestroy()
	{
		Log.d(TAG, "onDestroy with type: "+mType);
		// Only the type is cleared; mIsAvailable and mAdsId keep their values.
		mType = -1;
		return true;
	}
	
	public boolean onInit( String AdsID, int type )
	{	
		Log.d(TAG, "onInit with adsID: "+AdsID+" & type is : "+type);
		mType = type;
		mAdsId = AdsID;
		mIsAvailable = false;
		return true;
	}
	
	public boolean onLoad()
	{
		if(mIsPause)
		{
			return false;
		}
		
		// An already available ad is not requested again, so trackAdRequest is only called when no
		// ad is loaded.
		if(isAvailable())
		{
			return false;
		}
		
		Log.d(TAG, "onLoad with type: "+mType);	
		
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.reward_ads);
		
		return true;
	}

	public boolean onPause()
	{
		if(mIsPause)
		{
			return false;
		}
		
		Log.d(TAG, "onPause with type: "+mType);
		mIsPause = true;	
		return true;
	}	
	
	public boolean onResume()
	{
		if(!mIsPause)
		{
			return false;
		}
		
		Log.d(TAG, "onResume with type: "+mType);
		mIsPause = false;	
		return true;
	}	
	
	public boolean onShow()
	{
		if( !isAvailable() )
		{
			Log.e(TAG, "onShow error due the isAvailable=false with type : "+mType);
			return false;
		}
		Log.d(TAG, "onShow reward video with type : "+mType);
		return true;
	}
	
}
