/*
 * Connects AppLovin MAX banners to the shared banner framework: createBanner builds an
 * F2F_Max_Banner, and its onInit creates a MaxAdView and installs a listener on it. onShow adds
 * the view to a parent and starts auto refresh, onHide removes it, and onDestroy hides it and then
 * destroys it. The listener sends load, failure and click states to the native side through
 * F2FAndroidJNI, tracks requests, clicks and impressions, and posts delayed reload checks on
 * mHandler. Every override does its own work only when the matching base-class method returns
 * true, so the base class decides which transitions are allowed.
 */
package com.calvotor.f2fextension.ads.applovinmax;

import android.util.Log;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_BannerAds;
import com.calvotor.f2fextension.ads.Android_F2F_Banner;

public class Android_Max_BannerAds extends Android_BannerAds
{

    @Override
    protected int getAdsProvider()
    {
        return Android_F2F.MAX_ADS_PROVIDER;
    }

    @Override
    protected Android_F2F_Banner createBanner(final String AdsID, int size)
    {
        F2F_Max_Banner banner = new F2F_Max_Banner();
        // If super.onInit refuses, mBanner stays null, and onLoad, onPause, onResume and
        // stopRefresh then all return false for this banner.
        banner.onInit(AdsID, size);
        return banner;
    }

    class F2F_Max_Banner extends Android_F2F_Banner
    {
        /**
         * Null before a successful onInit and after onDestroy; its getParent result is what tells
         * whether the ad view is attached right now.
         */
        MaxAdView mBanner;

        @Override
        public boolean haveParentView()
        {
            // Checks the MaxAdView's real parent rather than mParentView, so it reflects the view
            // hierarchy itself.
            return (mBanner != null && mBanner.getParent() != null);
        }

        @Override
        public boolean onDestroy()
        {
            if (super.onDestroy())
            {
                // Hiding first detaches the view while mParentView still points at the container;
                // the view is then destroyed and dropped so later calls find it null.
                onHide();
                if (mBanner != null)
                {
                    mBanner.destroy();
                    mBanner = null;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onHide()
        {
            if (super.onHide())
            {
                // The view is removed before mParentView is cleared because that field is the only
                // reference to the container; onPause and onResume treat a null mParentView as not
                // shown.
                mParentView.removeView(mBanner);
                mParentView = null;
                return true;
            }
            return false;
        }

        @Override
        public boolean onInit(final String AdsID, int size)
        {
            if (super.onInit(AdsID, size))
            {
                AppLovinSdk appLovinSdk = Android_Max_Ads.getAppLovinSdk();
                // The 300x250 size maps to the MAX MREC format, and every other size uses the
                // standard BANNER format.
                if (mTypeSize == BANNER_VIEWTYPE_300X250)
                {
                    mBanner = new MaxAdView(mAdsId, MaxAdFormat.MREC, appLovinSdk, Android_Utils.getActivity());
                } else
                {
                    mBanner = new MaxAdView(mAdsId, MaxAdFormat.BANNER, appLovinSdk, Android_Utils.getActivity());
                }

                mBanner.setListener(new MaxAdViewAdListener()
                {
                    @Override
                    public void onAdLoadFailed(final String adUnitId, final int errorCode)
                    {
                        Log.v(TAG, "F2F_Max_Banner : onAdLoadFailed with type : " + mType + " & size : " + getNameSize(mTypeSize) + " withAdsID: " + adUnitId + " error code : " + errorCode);
                        // Clearing the flag makes the next onShow call refreshIfNeeded at once
                        // instead of waiting 10 s.
                        mIsReady = false;
                        F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_FAILED);
                        // When the user has removed ads and the size is not 2, auto refresh stops
                        // with no retry; in every other case a retry is scheduled.
                        if (Android_IAB.isUserRemoveAds() && mTypeSize != 2)
                        {
                            //not refresh if user remove ads
                            Log.v(TAG, "F2F_Max_Banner : user remove ads so stop refresh with type " + mType + " & size " + getNameSize(mTypeSize));
                            mBanner.stopAutoRefresh();
                        } else
                        {
                            // This drops every pending runnable on mHandler, including checks
                            // posted by onAdLoaded or onShow, so repeated failures leave a single
                            // retry pending, 10 s after the latest failure.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (refreshIfNeeded())
                                    {
                                        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
                                        mBanner.loadAd();
                                        Log.v(TAG, "F2F_Max_Banner : load banner with type " + mType + " & size " + getNameSize(mTypeSize));
                                    }
                                }
                            }, 10000);
                        }
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, int errorCode)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdDisplayFailed with type: " + mType + " & size : " + getNameSize(mTypeSize) + " error code : " + errorCode);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdClicked with type: " + mType + " & size : " + getNameSize(mTypeSize));
                        F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_CLICK);
                        Android_Tracking.trackAdClick(Android_Tracking.EAdType.banner_ads);
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdLoaded with type: " + mType + " & size : " + getNameSize(mTypeSize));
                        mIsReady = true;

                        F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_LOADED);

                        // Attached case: a refreshIfNeeded check is posted for 10 s later. The
                        // impression itself is counted in onAdDisplayed, not here.
                        if (mBanner != null && mBanner.getParent() != null)
                        {
                            mHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (refreshIfNeeded())
                                    {
                                        Log.v(TAG, "F2F_Max_Banner : refresh banner with type " + mType + " & size " + getNameSize(mTypeSize));
                                    }
                                }
                            }, 10000L);
                            Log.v(TAG, "F2F_Max_Banner : onAdLoaded and mBanner have parent so track impression type " + mType + " & size " + getNameSize(mTypeSize));
                        } else
                        {
                            Log.v(TAG, "F2F_Max_Banner : onAdLoaded and mBanner dont have parent so dont track impression type " + mType + " & size " + getNameSize(mTypeSize));
                            // This applies the same remove-ads rule as a load failure, but only
                            // while the view is detached; an attached banner keeps refreshing.
                            if (Android_IAB.isUserRemoveAds() && mTypeSize != 2)
                            {
                                //not refresh if user remove ads
                                Log.v(TAG, "F2F_Max_Banner : user remove ads so stop refresh with type " + mType + " & size " + getNameSize(mTypeSize));
                                mBanner.stopAutoRefresh();
                            }
                        }
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdDisplayed with type: " + mType + " & size : " + getNameSize(mTypeSize));
                        // This is the only place a banner impression is tracked.
                        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.banner_ads);
                    }

                    @Override
                    public void onAdHidden(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdHidden with type: " + mType + " & size : " + getNameSize(mTypeSize));
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdCollapsed with type: " + mType + " & size : " + getNameSize(mTypeSize));
                    }

                    @Override
                    public void onAdExpanded(MaxAd ad)
                    {
                        Log.d(TAG, "F2F_Max_Banner : onAdExpanded with type: " + mType + " & size : " + getNameSize(mTypeSize));
                    }
                });
                return true;
            }
            return false;
        }

        @Override
        public boolean onLoad()
        {
            // Returns true only when the base class allows the load and a MaxAdView exists to call
            // loadAd on.
            if (super.onLoad())
            {
                if (mBanner != null)
                {
                    mBanner.loadAd();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onPause()
        {
            if (super.onPause())
            {
                // A non-null mParentView serves as the shown test, so pausing a hidden banner does
                // nothing and returns false.
                if (mBanner != null && mParentView != null)
                {
                    mBanner.stopAutoRefresh();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onResume()
        {
            if (super.onResume())
            {
                // Mirrors onPause: auto refresh restarts only for a banner that still has its view
                // and container.
                if (mBanner != null && mParentView != null)
                {
                    mBanner.startAutoRefresh();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onShow(int type, ViewGroup parentView)
        {
            if (super.onShow(type, parentView))
            {
                // The view is attached before auto refresh starts; onPause, onResume and
                // stopRefresh control refresh after this.
                parentView.addView(mBanner);
                mBanner.startAutoRefresh();

                // If an ad is already loaded, the reload check waits 10 s; otherwise
                // refreshIfNeeded runs immediately so a load starts at once.
                if (mIsReady)
                {
                    Log.d(TAG, "F2F_Max_Banner : onShow succeed with type : " + type);
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (refreshIfNeeded())
                            {
                                Log.v(TAG, "F2F_Max_Banner : refresh banner with type " + mType + " & size " + getNameSize(mTypeSize));
                            }
                        }
                    }, 10000L);
                } else
                {
                    Log.d(TAG, "F2F_Max_Banner : onShow failed with type : " + type + " , refresh now !");
                    refreshIfNeeded();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean refreshIfNeeded()
        {
            // A banner whose mType is -1 never reloads through this path, whatever the base class
            // would decide.
            if (mType == -1)
            {
                return false;
            }

            if (super.refreshIfNeeded())
            {
                // A true result means a load was attempted; the result of onLoad itself is not
                // checked.
                onLoad();
                return true;
            }
            return false;
        }

        @Override
        public boolean stopRefresh()
        {
            if (super.stopRefresh())
            {
                // Returns false when the base class agrees but no ad view exists, so callers can
                // tell that nothing was stopped.
                if (mBanner != null)
                {
                    mBanner.stopAutoRefresh();
                    return true;
                }
            }
            return false;
        }
    }
}
