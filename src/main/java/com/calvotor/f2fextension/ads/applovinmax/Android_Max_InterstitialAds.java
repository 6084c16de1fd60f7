/*
 * Connects AppLovin MAX interstitials to the shared interstitial framework. createInterstitial
 * keeps one MaxInterstitialAd per ad-unit ID in mCacheIntersitials, starts a load when it first
 * creates one, and wraps it in an F2F_Max_Interstitial that installs a listener. The listener
 * forwards each SDK event to the parent's interstitial for
 * verifyType(mCurrentActiveInterstitialType), a field shared by all wrappers of one outer
 * instance. onShow sets that field to the showing wrapper's mType, and hide or display failure set
 * it back to 4. Calls to isReady, loadAd and showAd are made inside runOnUiThread.
 */
package com.calvotor.f2fextension.ads.applovinmax;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_F2F_Interstitial;
import com.calvotor.f2fextension.ads.Android_InterstitialAds;

import java.util.HashMap;

public class Android_Max_InterstitialAds extends Android_InterstitialAds
{
    /**
     * Shared by every wrapper this instance creates; 4 is the value it starts at and is reset to.
     */
    protected int mCurrentActiveInterstitialType = 4;
    /**
     * Keyed by ad-unit ID, so wrappers created for the same ID share one MaxInterstitialAd, and
     * each of them calls setListener on that shared object.
     */
    protected HashMap<String, MaxInterstitialAd> mCacheIntersitials = new HashMap<String, MaxInterstitialAd>();

    @Override
    protected int getAdsProvider()
    {
        return Android_F2F.MAX_ADS_PROVIDER;
    }

    @Override
    protected Android_F2F_Interstitial createInterstitial(String AdsID, int type)
    {
        MaxInterstitialAd ad;
        // Only the first request for an ID creates and loads an ad; later requests reuse the
        // cached object and start no load here.
        if (mCacheIntersitials.containsKey(AdsID))
        {
            ad = mCacheIntersitials.get(AdsID);
        } else
        {
            ad = new MaxInterstitialAd(AdsID, Android_Max_Ads.getAppLovinSdk(), Android_Utils.getActivity());
            ad.loadAd();
            mCacheIntersitials.put(AdsID,ad);
        }
        F2F_Max_Interstitial interstitial = new F2F_Max_Interstitial();
        // init must succeed for mInterstitial to be set; if super.onInit refuses, the wrapper is
        // returned without an ad or listener.
        interstitial.init(ad, AdsID, type, this);
        return interstitial;
    }

    @Override
    public void onDestroy()
    {
        // After base cleanup the cache is emptied, so the next createInterstitial builds and loads
        // fresh ad objects.
        super.onDestroy();
        mCacheIntersitials.clear();
    }

    class F2F_Max_Interstitial extends Android_F2F_Interstitial
    {
        MaxInterstitialAd mInterstitial = null;

        public boolean init(MaxInterstitialAd maxInterstitial, String AdsId, int type, Android_InterstitialAds parent)
        {
            if (super.onInit(AdsId, type, parent))
            {
                mInterstitial = maxInterstitial;
                mInterstitial.setListener(new MaxAdListener()
                {
                    @Override
                    public void onAdLoaded(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Interstitial : onAdLoaded type " + getNameInterstitial(mType));
                        // Events are routed by the shared current type rather than this wrapper's
                        // mType, so they reach the interstitial that requested the show, with
                        // thizz passed as the source.
                        int verifyType = verifyType(mCurrentActiveInterstitialType);
                        if (mParent != null)
                        {
                            mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onLoaded(thizz);
                        }
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Interstitial : onAdDisplayed type " + getNameInterstitial(mType));
                        int verifyType = verifyType(mCurrentActiveInterstitialType);
                        if (mParent != null)
                        {
                            mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onShow(thizz);
                        }
                    }

                    @Override
                    public void onAdHidden(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Interstitial : onAdHidden type " + getNameInterstitial(mType));
                        int verifyType = verifyType(mCurrentActiveInterstitialType);
                        // The type is read before the reset so the hide event still goes to the
                        // type that was showing; events after this are routed through
                        // verifyType(4).
                        mCurrentActiveInterstitialType = 4;

                        if (mParent != null)
                        {
                            mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onHide(thizz);
                        }
                    }

                    @Override
                    public void onAdClicked(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Interstitial : onAdClicked type " + getNameInterstitial(mType));
                        int verifyType = verifyType(mCurrentActiveInterstitialType);
                        if (mParent != null)
                        {
                            mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onClicked(thizz);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, int errorCode)
                    {
                        Log.d(TAG, "F2F_Max_Interstitial : onAdLoadFailed type " + getNameInterstitial(mType) + " error " + errorCode);
                        int verifyType = verifyType(mCurrentActiveInterstitialType);

                        if (mParent != null)
                        {
                            mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onFailed(thizz);
                        }
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, int errorCode)
                    {
                        Log.d(TAG, "F2F_Max_Interstitial : onAdDisplayFailed type " + getNameInterstitial(mType) + " error " + errorCode);
                        int verifyType = verifyType(mCurrentActiveInterstitialType);
                        // The field is reset only when verifyType returned it unchanged.
                        if (verifyType == mCurrentActiveInterstitialType)
                        {
                            mCurrentActiveInterstitialType = 4; //if failed, reset current type if possible
                        }
                        if (mParent != null)
                        {
                            mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onShowFailed(thizz);
                        }
                    }
                });
                return true;
            }
            return false;
        }

        @Override
        public boolean onLoad()
        {
            if (super.onLoad())
            {
                Android_Utils.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The load runs only when isAvailable reports false; on the UI thread, the
                        // nested runOnUiThread inside isAvailable runs at once.
                        if (!isAvailable())
                        {
                            mInterstitial.loadAd();
                        }
                    }
                });

                return true;
            }
            return false;
        }

        @Override
        public boolean isAvailable()
        {
            // runOnUiThread runs the task immediately on the UI thread, so the return value
            // reflects isReady; from any other thread the task is queued and the value returned is
            // what an earlier check stored.
            Android_Utils.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mIsAvailable = mInterstitial.isReady();
                }
            });
            return mIsAvailable;
        }

        @Override
        public boolean onShow()
        {
            if (super.onShow())
            {
                // Set first: on the UI thread the runnable runs at once and may set state 3.
                mState = STATE_INTENT_INTERS_SHOW;
                Android_Utils.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Readiness is checked again at the moment of showing, not taken from a
                        // cached flag.
                        mIsAvailable = mInterstitial.isReady();
                        if (mIsAvailable)
                        {
                            mInterstitial.showAd();
                            // Records the showing type so the following listener events are sent
                            // to this interstitial.
                            mCurrentActiveInterstitialType = mType;
                        } else
                        {

                            // When not ready, the wrapper switches to show-after-load, reports
                            // INTERS_FAILED to the native side, and schedules a refresh, using
                            // TIME_REFRESH_XPROMOTE for cross-promotion and TIME_REFRESH
                            // otherwise.
                            mState = STATE_INTERS_SHOW_AFTER_LOAD;
                            F2FAndroidJNI.jni_callbackInterstitialAds(mType, INTERS_FAILED);

                            if (mType == Android_Ads.INTERSTITIAL_XPROMOTION)
                            {
                                onRefresh(TIME_REFRESH_XPROMOTE);
                            } else
                            {
                                onRefresh(TIME_REFRESH);//try again in 5s
                            }
                        }
                    }
                });

                return true;
            }
            return false;
        }

        @Override
        public boolean onDestroy()
        {
            if (super.onDestroy())
            {
                // The MAX ad is destroyed and dropped only when the base class allows destruction.
                if (mInterstitial != null)
                {
                    mInterstitial.destroy();
                    mInterstitial = null;
                }
                return true;
            }
            return false;
        }
    }
}
