/*
 * Owns one Android_F2F_Interstitial per interstitial type, stored in an array indexed by type, and
 * routes lifecycle and show requests to them. onInit builds an entry for each index whose ad ID
 * from Android_Ads.ADS_ID is non-empty, and leaves the other slots null. Every other method checks
 * mInited first and skips null slots. Requests for a missing or out-of-range type report
 * INTERS_INIT_FAILED to native code. The entries use the INTERS_ codes and refresh timings here in
 * their own callbacks.
 */
package com.calvotor.f2fextension.ads;

import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_InterstitialAds {

	public static final String TAG = "Android_InterstitialAds" ;
	
	protected Android_F2F_Interstitial[] mListInterstitials;
	protected boolean mInited = false;
	public static final int INTERS_LOADED = 0;
	public static final int INTERS_SHOWN = 1;
	public static final int INTERS_CLICKED = 2;
	public static final int INTERS_DISMISSED = 3;

	public static final int INTERS_FAILED = -1;
	public static final int INTERS_INIT_FAILED = -2;

	/**
	 * Retry settings the entries use after failures: TIME_REFRESH is a 5000 ms delay for normal
	 * types, and TIME_REFRESH_XPROMOTE is 1000 ms for the cross-promotion type, which retries at
	 * most MAX_RELOAD_XPROMOTE times.
	 */
	public static final int MAX_RELOAD_XPROMOTE = 2;
	public static final int TIME_REFRESH = 5000;
	public static final int TIME_REFRESH_XPROMOTE = 1000;

	public static String getNameInterstitial( int type ) 
	{
		if (type == Android_Ads.INTERSTITIAL_PRESTITIAL) return "Android_Ads.INTERSTITIAL_PRESTITIAL"; 
		if (type == Android_Ads.INTERSTITIAL_INTERSTITIAL) return "Android_Ads.INTERSTITIAL_INTERSTITIAL"; 
		if (type == Android_Ads.INTERSTITIAL_RESUME) return "Android_Ads.INTERSTITIAL_RESUME"; 
		if (type == Android_Ads.INTERSTITIAL_XPROMOTION) return "Android_Ads.INTERSTITIAL_XPROMOTION"; 

		return "Android_Ads.TYPE_UNKNOWN";
	}

	// protected methods
	protected Android_F2F_Interstitial createInterstitial( String AdsID, int type )
	{
		// Each entry is initialized with its ad ID, its array index as its type, and this object
		// as its parent.
		Android_F2F_Interstitial interstitial = new Android_F2F_Interstitial();
		interstitial.onInit(AdsID, type, this);
		return interstitial;
	}
	
	protected String getAdsID( int index )
	{
		return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_INTERSTITIAL, index);
	}
	
	protected int getAdsProvider()
	{
		// Provider index passed to Android_Ads.ADS_ID; this class always uses 0.
		return 0;
	}

	public Android_F2F_Interstitial getInterstitialByType( int pType )
	{
		// Linear search that returns the first entry with the given type, or null. The array
		// exists only between onInit and onDestroy, so this must be called in that window.
		for(int i=0;i< Android_Ads.NUMBER_INTERS; i++)
		{
			if( mListInterstitials[i] != null && mListInterstitials[i].getType() == pType)
			{
				return mListInterstitials[i];
			}
		}
		
		return null;
	}

	

	// public method
	public RESULT isAvailable(int type)
	{
		if(!mInited)
		{
			return RESULT.S_NOT_INITED;
		}
		else if(type < 0 || type >= Android_Ads.NUMBER_INTERS || mListInterstitials[type] == null)
		{	
			// A negative, too large or unconfigured type is reported to native code as
			// INTERS_INIT_FAILED and returns S_NULL_POINTER.
			Log.e(TAG, "[ERROR] isAvailable :  FAILED with type : "+type);
			F2FAndroidJNI.jni_callbackInterstitialAds(type, INTERS_INIT_FAILED);
			return RESULT.S_NULL_POINTER;
		}
		
		if(mListInterstitials[type].isAvailable())
		{
			return RESULT.S_OK;
		}	
		return RESULT.S_FAILED;
	}

	public boolean isShown()
	{
		if(!mInited)
		{
			return false;
		}
		
		for(int i=0;i< Android_Ads.NUMBER_INTERS; i++)
		{
			if( mListInterstitials[i] != null && mListInterstitials[i].isShow() )
			{
				return true;
			}
		}
		return false;
	}

	public void onDestroy()
	{
		if(!mInited)
		{
			return;
		}	
		
		Log.d(TAG, "onDestroy");
		for(int i=0; i < Android_Ads.NUMBER_INTERS; i++)
		{
			if(mListInterstitials[i] != null)
			{	
				mListInterstitials[i].onDestroy();
			}
		}
		// Dropping the array and clearing mInited lets a later onInit rebuild every entry.
		mListInterstitials = null;
		mInited = false;
	}
	
	public RESULT onInit()
	{
		if(mInited) 
		{
			return RESULT.S_INITED;
		}
		// A second call returns S_INITED without rebuilding, so existing entries keep their state.
		mInited = true;
		mListInterstitials = new Android_F2F_Interstitial[Android_Ads.NUMBER_INTERS];

		for(int i=0; i<Android_Ads.NUMBER_INTERS;i++)
		{
			String AdsID = getAdsID(i);
			if( AdsID != null && !AdsID.isEmpty() )
			{
				// The index doubles as the entry's type, so mListInterstitials[type] finds it
				// directly.
				mListInterstitials[i] = createInterstitial( AdsID, i );
			}
			else
			{
				mListInterstitials[i] = null;
			}
		}
		
		return RESULT.S_OK;
	}

	public void onPause()
	{
		if(!mInited)
		{
			return;
		}	
		
		Log.d(TAG, "onPause");
		for(int i=0;i< Android_Ads.NUMBER_INTERS; i++)
		{
			if(mListInterstitials[i] != null)
			{
				mListInterstitials[i].onPause();
			}
		}
	}

	public void onResume()
	{
		if(!mInited)
		{
			return;
		}	
		Log.d(TAG, "onResume");
		for(int i=0;i< Android_Ads.NUMBER_INTERS; i++ )
		{
			if(mListInterstitials[i] != null )
			{
				mListInterstitials[i].onResume();
			}
		}
	}

	public RESULT onShow(int type)
	{
        // This check runs before the init check, so a stateUserRemoveAds value of 1 returns
        // S_FAILED even before onInit.
        if (Android_IAB.stateUserRemoveAds() == 1) {
            return RESULT.S_FAILED;
        }

		if(!mInited)
		{
			return RESULT.S_NOT_INITED;
		}
		
		Log.d(TAG, "onShow with type : "+type);
		if(type < 0 || type >= 4 || mListInterstitials[type] == null )
		{
			Log.e(TAG, "[ERROR] onShow with type : "+type+" FAILED : null pointer !!");
			F2FAndroidJNI.jni_callbackInterstitialAds(type, INTERS_INIT_FAILED); 
			return RESULT.S_NULL_POINTER;
		}
		
		else if(  type == 3 && mListInterstitials[type]!= null )
		{
			// Type 3 goes straight to the entry's onShow, ahead of the stateUserRemoveAds check
			// below.
			return mListInterstitials[type].onShow() ? RESULT.S_OK : RESULT.S_NOT_EXIST;
		}
		
		else if(Android_IAB.stateUserRemoveAds() == 0)
		{	
			Log.e(TAG, "[ERROR] onShow due the removed ads !");
			return RESULT.S_NOT_EXIST;
			
		}
		
		else if((mListInterstitials[type] != null))
		{
			// S_NOT_EXIST here means the entry refused, for example because no ad was loaded; in
			// that case the entry has already scheduled its own reload.
			return mListInterstitials[type].onShow() ? RESULT.S_OK : RESULT.S_NOT_EXIST;
		}
		else
		{
			return RESULT.S_FAILED;
		}
	}
	
	public void onStop()
	{
		if(!mInited)
		{
			return;
		}
		Log.d(TAG, "onStop");
		for(int i=0;i< Android_Ads.NUMBER_INTERS; i++)
		{
			if(mListInterstitials[i] != null)
			{
				mListInterstitials[i].onStop();
			}
		}
	}


}
