/*
 * Tracks one interstitial ad slot: its type, ad ID, whether an ad is loaded, and whether it is
 * showing. It also reloads the slot on a timer after failures or dismissals. onInit must run
 * first, because it creates the Handler that onRefresh and onStop use and links the slot to its
 * parent Android_InterstitialAds. Ad events arrive through the INTERNAL_DELEGATE_ methods, which
 * update mIsAvailable and mState, report the event to native code through
 * F2FAndroidJNI.jni_callbackInterstitialAds with the slot's type, and schedule the next onLoad.
 * onPause and onResume toggle a flag that makes onLoad refuse to run while paused.
 */
package com.calvotor.f2fextension.ads;

import android.os.Handler;
import android.util.Log;

import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_F2F_Interstitial {

	protected String TAG = "Android_F2F_Interstitial";
	protected int mType = -1;
	
	public static final int STATE_INTERS_HIDE = 0;
	public static final int STATE_INTERS_SHOW = 1;
	public static final int STATE_INTENT_INTERS_SHOW = 2;
	public static final int STATE_INTERS_SHOW_AFTER_LOAD = 3;

	/**
	 * Holds one of the STATE_ constants. onReset always returns it to STATE_INTERS_HIDE, and so
	 * does onLoad, except that onLoad keeps STATE_INTERS_SHOW_AFTER_LOAD.
	 */
	protected int mState = STATE_INTERS_HIDE;
	protected boolean mIsAvailable = false;
	protected boolean mIsPause = false; 

	protected String mAdsId = "";
	protected Handler mHandlerLoad = null;
	/**
	 * Counts retries after failed loads of the INTERSTITIAL_XPROMOTION type; only onInit sets it
	 * back to 0.
	 */
	protected int mNumberLoadXpromote = 0;
	
	protected Android_InterstitialAds mParent;
	protected Android_F2F_Interstitial thizz;
	
	public Android_F2F_Interstitial()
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
	
	/**
	 * Both STATE_INTERS_SHOW and STATE_INTENT_INTERS_SHOW count as shown.
	 */
	public boolean isShow()
	{
		return mState == STATE_INTERS_SHOW || mState == STATE_INTENT_INTERS_SHOW;
	}
	
	// management 
	public boolean onDestroy()
	{
		Log.d(TAG, "onDestroy with type: "+mType);
		// Cancels any pending reload before the type is cleared to -1.
		onStop();
		mType = -1;
		return true;
	}
	
	public boolean onInit( String AdsID, int type, Android_InterstitialAds parent)
	{	
		Log.d(TAG, "onInit with adsID: "+AdsID+" & type is : "+type);
		mType = type;
		mAdsId = AdsID;
		mIsAvailable = false;
		mState = STATE_INTERS_HIDE;
		// The no-argument Handler binds to the calling thread's Looper, so onInit must run on a
		// thread that has one; mHandlerLoad stays null until then, so onRefresh and onStop need
		// onInit first.
		mHandlerLoad = new Handler();
		mNumberLoadXpromote = 0;
		mParent = parent;
		thizz = this;
		return true;
	}
	
	public boolean onLoad()
	{
		if(mIsPause)
		{
			return false;
		}
		
		// STATE_INTERS_SHOW_AFTER_LOAD survives a reload, so INTERNAL_DELEGATE_onLoaded can still
		// show the ad through onShowAdsIfNeeded.
		if( mState != STATE_INTERS_SHOW_AFTER_LOAD)
		{
			mState = STATE_INTERS_HIDE;
		}
		Log.d(TAG, "onLoad with type: "+mType);	
		
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.interstitial);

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
	
	public void onRefresh( long time )
	{
		Log.d(TAG, "onRefresh with time "+time+" with type : "+mType);
		// Drops any earlier scheduled reload so only the latest delay applies; for example, a 5000
		// ms refresh followed by a 1000 ms one leaves just the 1000 ms reload.
		mHandlerLoad.removeCallbacksAndMessages( null );
		mHandlerLoad.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delayed task hops to the activity's UI thread before calling onLoad, which
				// still returns early if the slot is paused.
				Android_Utils.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onLoad();
					}
				});
			}
		}, time);
	}
	
	public boolean onReset()
	{
		mState = STATE_INTERS_HIDE;
		mIsAvailable = false;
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
		if(mAdsId.isEmpty())
		{
			Log.e(TAG, "onShow error due the mAdsId is empty with type : "+mType);
			return false;
		}
		
		// When no ad is loaded, the slot schedules a reload in 1000 ms and reports failure to the
		// caller.
		if( !isAvailable() )
		{
			Log.e(TAG, "onShow error due the isAvailable=false with type : "+mType);
			onRefresh(1000);
			return false;
		}
		Log.d(TAG, "onShow interstitial ads with type : "+mType);
		return true;
	}
	
	public boolean onShowAdsIfNeeded()
	{
		if(mState == STATE_INTERS_SHOW_AFTER_LOAD)
			return onShow();
		
		return false;
	}
	
	public boolean onStop()
	{
		Log.d(TAG, "onStop with type: "+mType);
		mHandlerLoad.removeCallbacksAndMessages(null);
		return true;
	}	
	
	public int verifyType(int type)
	{
		// type 4 is mapped to this interstitial's own type
		if(type == mType || type == 4) return mType;
		// Any other type passes through unchanged; with mType 1, inputs 1 and 4 give 1 and input 2
		// gives 2.
		return type;
	}
	
	
	// callback delegate
	
	public void INTERNAL_DELEGATE_onLoaded(Android_F2F_Interstitial pThiz) // 0
	{
		Log.d(TAG, "INTERNAL_DELEGATE_onLoaded with type : "+Android_InterstitialAds.getNameInterstitial(mType));
		// Availability is set before onShowAdsIfNeeded is called, because onShow refuses while
		// isAvailable is false.
		mIsAvailable = true;
		
		onShowAdsIfNeeded();
		
		F2FAndroidJNI.jni_callbackInterstitialAds(mType, Android_InterstitialAds.INTERS_LOADED);
		
	}
	
	public void INTERNAL_DELEGATE_onFailed(Android_F2F_Interstitial pThiz) // -1
	{
		Log.d(TAG, "INTERNAL_DELEGATE_onFailed with type : "+ Android_InterstitialAds.getNameInterstitial(mType));
		onReset();
		F2FAndroidJNI.jni_callbackInterstitialAds(mType, Android_InterstitialAds.INTERS_FAILED);
		
		// Other types always retry after TIME_REFRESH. The cross-promotion type retries after
		// TIME_REFRESH_XPROMOTE only while the counter is below MAX_RELOAD_XPROMOTE, so with a
		// limit of 2 it retries after failures at count 0 and 1 and then stops.
		if(mType != Android_Ads.INTERSTITIAL_XPROMOTION)
		{
			onRefresh(Android_InterstitialAds.TIME_REFRESH);
		}
		else if( mNumberLoadXpromote < Android_InterstitialAds.MAX_RELOAD_XPROMOTE)
		{
			onRefresh(Android_InterstitialAds.TIME_REFRESH_XPROMOTE);
			mNumberLoadXpromote ++;
		}
		
		// pThiz is the instance that raised the event; when it is a different slot it is reset
		// too, so it does not stay marked as loaded or shown.
		if(pThiz.getType() != getType()) 
		{
			pThiz.onReset();
		}
	}	
	
	public void INTERNAL_DELEGATE_onShowFailed(Android_F2F_Interstitial pThiz) // -1
	{
		Log.d(TAG, "INTERNAL_DELEGATE_onShowFailed with type : "+ Android_InterstitialAds.getNameInterstitial(mType));
		onReset();
		if(mType != Android_Ads.INTERSTITIAL_XPROMOTION)
		{
			onRefresh(Android_InterstitialAds.TIME_REFRESH);
		}
		else
		{
			// Setting the counter to the maximum stops any further cross-promotion retries from
			// INTERNAL_DELEGATE_onFailed.
			mNumberLoadXpromote = Android_InterstitialAds.MAX_RELOAD_XPROMOTE;
		}
		
		F2FAndroidJNI.jni_callbackInterstitialAds(mType, Android_InterstitialAds.INTERS_FAILED); 	
		if(pThiz.getType() != getType()) 
		{
			pThiz.onReset();
		}
	}	
	
	public void INTERNAL_DELEGATE_onClicked(Android_F2F_Interstitial pThiz) // 2
	{	
		Log.d(TAG, "INTERNAL_DELEGATE_Clicked with type : "+ Android_InterstitialAds.getNameInterstitial(mType));
        Android_Tracking.trackAdClick(Android_Tracking.EAdType.interstitial);
		F2FAndroidJNI.jni_callbackInterstitialAds(mType, Android_InterstitialAds.INTERS_CLICKED);
	}
	
	public void INTERNAL_DELEGATE_onShow(Android_F2F_Interstitial pThiz ) // 1
	{
		Log.d(TAG, "INTERNAL_DELEGATE_onShow with type : "+ Android_InterstitialAds.getNameInterstitial(mType));
        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.interstitial);
		// isShow turns true here; it turns false again only when onReset, onLoad or onInit runs.
		mState = STATE_INTERS_SHOW;
		F2FAndroidJNI.jni_callbackInterstitialAds(mType, Android_InterstitialAds.INTERS_SHOWN);
		if(pThiz.getType() != getType()) 
		{
			pThiz.onReset();
		}
	}
	
	public void INTERNAL_DELEGATE_onHide(Android_F2F_Interstitial pThiz) // 3
	{
		Log.d(TAG, "INTERNAL_DELEGATE_onHide with type : " + Android_InterstitialAds.getNameInterstitial(mType));
		// onReset moves the state to hidden, so isShow is already false when the dismissal is
		// reported to native code.
		onReset();
		if(mType != Android_Ads.INTERSTITIAL_XPROMOTION)
		{
			onRefresh(Android_InterstitialAds.TIME_REFRESH);
		}
		else
		{
			mNumberLoadXpromote = Android_InterstitialAds.MAX_RELOAD_XPROMOTE;
		}
		F2FAndroidJNI.jni_callbackInterstitialAds(mType, Android_InterstitialAds.INTERS_DISMISSED);
		if(pThiz.getType() != getType()) 
		{
			pThiz.onReset();
		}
	}
}
