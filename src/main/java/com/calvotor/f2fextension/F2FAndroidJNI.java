/*
 * Declares the Java side of a native bridge: nearly every member is a static native method whose
 * body lives in native code, alongside integer string ids and a few preference names. The only
 * Java bodies are the jni_-prefixed static wrappers, which do a small Java-side step and then
 * forward their arguments to the matching native callback, so native code is told only after that
 * step is done. No instance state is held, since every field and method is static.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;

import com.calvotor.RESULT;

public class F2FAndroidJNI {
    /**
     * These four names are public static but not final, so any code can reassign them at runtime,
     * unlike the int ids below.
     */
    public static String ANDROID_VERSION = "Version";
    public static String ANDROID_ADS_SELECTION = "AdsNetwork";
    public static String NO_AD_SAVE = "NoAds";
    public static String PREVIOUS_SUBCRIBLE_STATE = "PREVIOUS_SUBCRIBLE_STATE";

    
    // STRING FROM F2F
    public static final int STRING_LEGAL_OVER_AGE               = 100005;
    public static final int STRING_LEGAL_UNDER_AGE              = 100006;
    public static final int STRING_LEGAL_DEVICEID_SHARE         = 100007;
    public static final int STRING_LEGAL_OPTOUT_INS             = 100008;

    public static final int STRING_MORE_INFO_IOS                = 100009;
    public static final int STRING_MORE_INFO_ANDROID            = 100010;
    public static final int STRING_MORE_INFO                    = 100011;

    public static final int STRING_BTN_SET_AGE                  = 100012;
    public static final int STRING_BTN_OPT_OUT                  = 100013;
    public static final int STRING_BTN_WD_CONSENT               = 100014;
    public static final int STRING_SCR_WD_CONSENT               = 100015;
    public static final int STRING_SCR_WD_CONSENT_OVER          = 100016;
    public static final int STRING_SCR_WD_CONSENT_OVER1         = 100017;
    public static final int STRING_SCR_WD_CONSENT_OVER2         = 100018;

    public static final int STRING_GDPR_PRIVACY                 = 100019;
    public static final int STRING_GDPR_TERM                    = 100020;
    public static final int STRING_GDPR_CLICK                   = 100021;

    /**
     * Ids jump from 100021 to 100024 here; 100022 and 100023 are not declared in this class.
     */
    public static final int STRING_BACKKEY_DISABLE              = 100024;

    /**
     * These two ids sit in a separate low range from the 1000xx values above and are not part of
     * that sequence.
     */
    public static final int F2F_STR_DIALOG_BUTTON_CANCEL        = 38;
    public static final int F2F_STR_DIALOG_BUTTON_OK            = 39;

    // Looks up a localized string by its id
    public static native String GETSTR(int stringID);

    public static native void setupNativeCrashesListener (String logPath);

    static public native int[] GetArrayDate();
    static public native int getF2FCoppaAge();
    
    static public native boolean receiceRoomChangeFromServer(int nUserID, String jsonData, String playerData);


    static public native int     getCountryType();
    static public native boolean useFirebaseFeature();
    static public native void   legalDialogEvent(int nDialogID, int sDialogID);
    static public native boolean isUserConsentGDPR();           // input country is in gdpr, or user is child <= min age of gdpr.
    static public native boolean isInitParam();
    static public native boolean isUserWithdrawConsent();

    // check neu la button cua dialog
    static public native void callFuncBtnCancel();
    static public native void callFuncBtnOK();

    // setup callback
    
    public static native void callBackSegaState(int nstate);
    public static native void callbackPopJam(int nState);
    public static native void callbackGridAds(int nState);
    public native static void SetJavaObj(Object obj_java);
    public static native void setPremiumUserInfo(String playerId, int subscribLevel);
    public static native int getTypeAdsProvider(int type);
    public static native void addTypeAdsProvider(int type);
    public static native boolean containTypeAdsProvider(int id);
    public static native int legalGetUserAge();
    public static native void legalSetUserAge(int age);
    public static native void setScreenSize(int width, int height);
    public static native void setScreenScaleDesity(float fscaleX, float fscaleY);
    public static native void setAppState(int nstate);
    public static native int legalGetAgeRange();
    public static native int legalGetAgePointByDetermine(int size);

        // ham kiem tra xem co cho back key
    static public native int canHandleBackButtonAtState(int nContext);

    public static native void verifyConsentAds();
    // ham add cac item IAP
    public static native void addItemIAP( String iapName, String currencyCode, int amount, boolean consume);

    public static native void callbackRewardVideo(int placeID, int eventID, float amount, String currency);

    // ham thong bao se hien dieu ban quang caos
    static public native boolean isInterstitialDisplay();
    

    // rất quan trọng được dùng để khởi tạo
    static native void readDataAssert(String path, String assetName, long pointer, long length);

    public static native String getPopJamVideoFeedUrl();
    public static native String getURL(int nIndex);

    //legal
    public static native int legalGetAdsChoice();
    public static native int legalGetCurrentTypeRegion();
    
    public static native void setSupportPlayPass();
    public static native void infoPlayPassChangeHandler(int nType, int paramInt);
    public static native void setSupportNewGGPlayAPI(boolean support);


    public static native void callbackInterstitialAds(int pID, int state);

    /**
     * Adjusts the GL view before forwarding: state 1 hides it, state 3 makes it visible again, and
     * every other state leaves visibility alone. The native callbackInterstitialAds runs for every
     * state, always after any visibility change.
     */
    public static void jni_callbackInterstitialAds(int pID, int state) {
        if (state == 1) {
            // The activity is cast to Android_F2F without a check, so a different activity class
            // throws ClassCastException before the native callback is reached.
            View glView = ((Android_F2F) Android_Utils.getActivity()).getGLView();
            if (glView != null) {
                // Visibility is set only when it differs from the wanted value, so repeated calls
                // with state 1 or 3 change nothing.
                if (glView.getVisibility() == View.VISIBLE){
                    glView.setVisibility(View.INVISIBLE);
                }
            }
            
        }else if(state == 3){
            View glView = ((Android_F2F) Android_Utils.getActivity()).getGLView();
            if (glView != null) {
                if (glView.getVisibility() != View.VISIBLE){
                    glView.setVisibility(View.VISIBLE);
                }
            }
        }
        callbackInterstitialAds(pID, state);
        
    }

    

    // banner

    public static native RESULT showBanner(int pID);
    public static native RESULT hideBanner(int pID);
    public static native void  callbackBannerState(int pID,int bID,int state);

    //GDPR
    public static void jni_callback_SEGA_State(int sState) {
        // Native code is notified only once the activity reports itself initialised; calls made
        // before that are dropped, not queued.
        if (Android_F2F.IsInitActivity() == true)
            callBackSegaState(sState);
    }

    public static native void callBackLegalForm(int nstate);
    public static native void callbackIAP(String IAPName, int Price, boolean success);
    public static native byte[] convertArray(long array, int length);
    public static native String getNameMPDB();

    public static void jni_callbackIAP(String IAPName, int Price, boolean success) {
        // Pure pass-through: the arguments reach callbackIAP unchanged and nothing else happens.
        callbackIAP(IAPName, Price, success);
        
    }
    public static native String getNotifyParam(int type, int index);
    public static native int[] getBannerInfo(int bID);
    

    //-----------GAME MULTIPLAYER---------------//
    public static native void onStartMatch();
    public static native void onStopMPService();
    public static native void onKickPlayer();
    public static native void onCreateMatch();
    public static native void onFindQuickMatch();
    public static native void onReceiveInfoIAUJSONConfig(boolean enable, String config);
    public static native void onReceiveInfoIAUConfig(String key, String value);
    public static native void callbackStateIAU(int type);
    public static native void onDialogMPVisible(int ID, boolean show);
    public static native void onJoinMatch(String matchID);
    public static native void onQuitCurrentMatch();
    public static native void setMPUserIDParam(int mpID, String userName);

    //---INIT APK OBB------------------------//

    static native void setObbFileName(String fileName,int obbType);
    static native void nativeSetApkPath(final String apkFilePath);
    static native void nativeSetContext(final Context context, final AssetManager assets);

    public static native void receiveDataFromServer(String jsonData);

    /**
     * Package-private enum whose constants carry only a name and an ordinal, and the ordinals
     * follow declaration order.
     */
    enum SEGA_WEBSITES {
        TERMS_OF_USE,
        PRIVCY_POLICY,
        CONTACT
    }
}
