/*
 * Provides the AppLovin MAX backend for Android_Ads. INTERNAL_init runs the base init, sets the
 * Facebook mixed-audience flag from the user's age, and for underage users marks the Facebook
 * mediation adapter as initialised through reflection. It then creates and initialises the
 * AppLovin SDK, whose completion listener checks consent, logs SDK versions, lazily creates the
 * interstitial, reward video and banner managers, and tells the native side that ads init has
 * finished. setConsentTrackBehaviousAds maps age and the country type from F2FAndroidJNI onto
 * AppLovin privacy flags. The lifecycle overrides only delegate to the base class.
 */
package com.calvotor.f2fextension.ads.applovinmax;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_RewardVideo;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

public class Android_Max_Ads extends Android_Ads {
    /**
     * Static so getAppLovinSdk can expose it to other classes; it stays null until INTERNAL_init
     * reaches getInstance.
     */
    private static AppLovinSdk appLovinSdk;

    private void initFBAdsTracking() {
        Log.d("AppLovinSdk", "AppLovinSdk initFBAdsTracking");
    }

    private void clearFBAdsTracking() {
        Log.d("AppLovinSdk", "AppLovinSdk clearFBAdsTracking");
    }

    public static Android_Max_Ads create() {
        return new Android_Max_Ads();
    }

    // from event
    @Override
    public void onStart(Activity act) {
        super.onStart(act);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(Activity act) {
        super.onStop(act);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean INTERNAL_init() {
        // When NO_ADS is set, init stops before any base or SDK work.
        if (Android_Utils.NO_ADS)
            return false;

        if(!super.INTERNAL_init())
            return false;

        // Underage users get the mixed-audience flag set to true; all others get false below.
        if(!Android_Age.isEnoughAge()){
            AdSettings.setMixedAudience(true);
            // Mark the Facebook mediation adapter as already initialized via reflection
            Class<?> facebookMediationAdapterClass = null;
            try{
                // The adapter is looked up by name so its absence only logs ClassNotFoundException
                // and skips the field change, rather than breaking init.
                facebookMediationAdapterClass = Class.forName("com.applovin.mediation.adapters.FacebookMediationAdapter");
            } catch(SecurityException ex) {
                Log.e("Android_Ads", "ERROR : getAdsMgr: SecurityException:" + ex.getMessage());
            } catch(ClassNotFoundException ex) {
                Log.e("Android_Ads", "ERROR : getAdsMgr: ClassNotFoundException:" + ex.getMessage());
            } catch(IllegalArgumentException ex) {
                Log.e("Android_Ads", "ERROR : getAdsMgr: IllegalArgumentException:" + ex.getMessage());
            }

            if(facebookMediationAdapterClass != null){
                try{
                    Field field = facebookMediationAdapterClass.getDeclaredField("INITIALIZED");
                    field.setAccessible(true);
                    // The static field is replaced, so the target object is null; a new
                    // AtomicBoolean(true) makes the adapter read itself as already initialised.
                    field.set(null, new AtomicBoolean(true));
                } catch(NoSuchFieldException e) {
                    Log.e("Android_Ads", "java.lang.NoSuchFieldException with e : " + e.getMessage());
                } catch(IllegalAccessException e){
                    Log.e("Android_Ads", "java.lang.IllegalAccessException with e : " + e.getMessage());
                }
            }
        }
        else{
            AdSettings.setMixedAudience(false);
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings(Android_Utils.getActivity());
        // The SDK key depends on Android_Age.getAdsChoose through getApplovinSDKKey.
        appLovinSdk = AppLovinSdk.getInstance(getApplovinSDKKey(), settings, Android_Utils.getActivity());
        appLovinSdk.setMediationProvider("max");
        // INTERNAL_init returns true without waiting for this listener, so the three managers are
        // created only inside it and stay null until it runs.
        AppLovinSdk.initializeSdk(Android_Utils.getActivity(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d("AppLovinSdk", "AppLovinSdk onSdkInitialized " + configuration);
                Android_Age.checkConsent();
                printfSDK();

                // The null checks keep existing managers if the listener runs again.
                if (mInterAds == null) {
                    mInterAds = new Android_Max_InterstitialAds();
                    mInterAds.onInit();
                }

                if (mRewardVideo == null) {
                    mRewardVideo = new Android_Max_RewardVideo();
                    RESULT res = mRewardVideo.onInit(Android_Utils.getActivity());
                    // Any result other than S_OK, including S_EMPTY and S_INITED, is reported to
                    // native code as an init failure.
                    if (res != RESULT.S_OK) {
                        F2FAndroidJNI.callbackRewardVideo(Android_RewardVideo.REWARDEDVIDEO_FAILED,
                                Android_RewardVideo.REWARDEDVIDEO_INIT_FAILED, 0.0f, "");
                    }
                }

                if (mBannerAds == null) {
                    mBannerAds = new Android_Max_BannerAds();
                    // The banner manager is attached to the base class's mLayout and starts
                    // caching right after init.
                    mBannerAds.onInit(mLayout);
                    mBannerAds.onCache();
                }

                // SEGA_ADS_FINISH_INIT goes to the native side only after all three managers exist.
                F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_ADS_FINISH_INIT);
            }
        });

        return true;
    }

    @Override
    public void onClearValue() {
        // Only logs, through clearFBAdsTracking.
        clearFBAdsTracking();
    }

    @Override
    public void printfSDK() {
        if (Android_Utils.NO_ADS)
            return;
        
        super.printfSDK();
        Log.d("AppLovinSdk", "AppLovinSdk printfSDK");

        // The AdMob version is read from the play-services-ads resource bundle, and "UNKNOWN"
        // remains if the bundle is null.
        ResourceBundle zBundle = ResourceBundle.getBundle("play-services-ads");
        String version = "UNKNOWN";
        if (null != zBundle)
            version = zBundle.getString("version");

        Log.v("F2F_SDK_VERSION","========== sdk version ==========");
        Log.v("F2F_SDK_VERSION", "[MAX] Applovin sdk version :" + AppLovinSdk.VERSION);
        Log.v("F2F_SDK_VERSION", "[MAX] Ironsource sdk version :" + IronSourceUtils.getSDKVersion());
        Log.v("F2F_SDK_VERSION", "[MAX] Google Admob sdk version :" + version);
        Log.v("F2F_SDK_VERSION", "[MAX] Facebook sdk version :6.2.0");
        Log.v("F2F_SDK_VERSION", "[MAX] Verizon sdk version : 1.12.0");
        Log.v("F2F_SDK_VERSION", "[MAX] Unity Ads sdk version :"+UnityAds.getVersion());
        Log.v("F2F_SDK_VERSION", "[MAX] Vungle sdk version :6.9.1");
    }
    
    @Override
    public void setConsentTrackBehaviousAds(boolean consent_status) {
        super.setConsentTrackBehaviousAds(consent_status);

        // Country type picks the consent rules below: 0, 1 and 2 each have a branch, and any other
        // value sets only the age restriction.
        int countryType = F2FAndroidJNI.getCountryType();
        Log.d("Android_Ads", "Android_Max_Ads setConsentTrackBehaviousAds " + consent_status + " countryType " + countryType);

        // The age restriction is set from age alone, whatever consent_status is.
        if(Android_Age.isEnoughAge()){
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, Android_Utils.getActivity());
        }
        else{
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, Android_Utils.getActivity());
        }

        Log.d("Android_Ads", "AppLovinPrivacySettings.isAgeRestrictedUser " + AppLovinPrivacySettings.isAgeRestrictedUser(Android_Utils.getActivity()));

        // Country type 1 sets both flags from consent, with do-not-sell as its opposite; for
        // example, consent false gives hasUserConsent false and doNotSell true.
        if(countryType == 1){
            if(consent_status){
                AppLovinPrivacySettings.setHasUserConsent(true, Android_Utils.getActivity());
                AppLovinPrivacySettings.setDoNotSell(false, Android_Utils.getActivity());
            }
            else{
                AppLovinPrivacySettings.setHasUserConsent(false, Android_Utils.getActivity());
                AppLovinPrivacySettings.setDoNotSell(true, Android_Utils.getActivity());
            }

            Log.d("Android_Ads", "AppLovinPrivacySettings.isDoNotSell " + AppLovinPrivacySettings.isDoNotSell(Android_Utils.getActivity()));
            Log.d("Android_Ads", "AppLovinPrivacySettings.hasUserConsent " + AppLovinPrivacySettings.hasUserConsent(Android_Utils.getActivity()));
        }
        else if(countryType == 0){
            if(consent_status){
                AppLovinPrivacySettings.setHasUserConsent(true, Android_Utils.getActivity());
            }
            else{
                AppLovinPrivacySettings.setHasUserConsent(false, Android_Utils.getActivity());
            }
            Log.d("Android_Ads", "AppLovinPrivacySettings.hasUserConsent " + AppLovinPrivacySettings.hasUserConsent(Android_Utils.getActivity()));
        }
        else if(countryType == 2){
            if(Android_Age.isEnoughAge()){
                AppLovinPrivacySettings.setHasUserConsent(true, Android_Utils.getActivity());
                AppLovinPrivacySettings.setDoNotSell(false, Android_Utils.getActivity());
            }
            else{
                AppLovinPrivacySettings.setHasUserConsent(false, Android_Utils.getActivity());
                AppLovinPrivacySettings.setDoNotSell(true, Android_Utils.getActivity());
            }

            Log.d("Android_Ads", "AppLovinPrivacySettings.hasUserConsent " + AppLovinPrivacySettings.hasUserConsent(Android_Utils.getActivity()));
            Log.d("Android_Ads", "AppLovinPrivacySettings.isDoNotSell " + AppLovinPrivacySettings.isDoNotSell(Android_Utils.getActivity()));
        }
    }

    @Override
    public void setRegionAdsTrack(int region) {
        // Adds nothing beyond the base behaviour.
        super.setRegionAdsTrack(region);
    }

    @Override
    public Map<String, Object> setChildTag(Map<String, Object> mRequestChildExtraBundle) {
        // A null map is replaced by a new empty HashMap; a given map is returned unchanged, with
        // no child tags added.
        if(mRequestChildExtraBundle == null){
           mRequestChildExtraBundle = new HashMap<>();
            return mRequestChildExtraBundle;
        }

        return mRequestChildExtraBundle;
    }

    public static AppLovinSdk getAppLovinSdk() {
        return appLovinSdk;
    }

    public String getApplovinSDKKey() {
        // An adsChoose of 0 selects the primary key, and any other value selects the secondary
        // one.
        int adsChoose = Android_Age.getAdsChoose();
        if(adsChoose == 0)
            return "YOUR_APPLOVIN_SDK_KEY_PRIMARY";
        else
            return "YOUR_APPLOVIN_SDK_KEY_SECONDARY";
    }
}
