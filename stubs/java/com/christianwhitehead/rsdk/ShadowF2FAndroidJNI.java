/*
 * Supplies Java bodies for the native methods of F2FAndroidJNI when run under Robolectric. Values
 * the engine would own come from public static fields and maps that a run can set, with fixed
 * defaults when a key is missing. Most calls, including some that also store a value, append a
 * text such as "setAppState(2)" to calls, and called looks for that exact text. verifyConsentAds
 * is the one method that calls back into the game: it hands the stored ads choice to the ads
 * manager of the Android_F2F object that was given to SetJavaObj.
 */
package com.christianwhitehead.rsdk;

import android.content.Context;
import android.content.res.AssetManager;

import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.F2FAndroidJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the engine's native library behind F2FAndroidJNI (registered as a Robolectric
 * shadow in robolectric.properties). It keeps the values the engine owns (texts, urls, age, region,
 * ads choice, banner placement...) in public fields, derives the rest, and records every call that
 * reaches it in calls, as "name(arg,arg)", so a run or a check can read what reached the engine.
 */
@Implements(value = F2FAndroidJNI.class, callNativeMethodsByDefault = true)
public class ShadowF2FAndroidJNI {
    public static final List<String> calls = new ArrayList<>();
    public static final Map<Integer, String> strings = new HashMap<>();
    public static final Map<Integer, int[]> bannerInfo = new HashMap<>();
    public static final List<Integer> adsProviders = new ArrayList<>();
    public static Object javaObj;
    public static Context context;
    public static int userAge = -1;
    public static int coppaAge = 13;
    public static int middleAgeEnd = 16;
    public static int adsChoice = 1;
    public static int regionType = 0;
    public static int countryType = 0;
    public static boolean firebaseFeature = true;
    public static String popJamFeedUrl = "about:blank";
    public static String nameMPDB = "mp_rooms";
    public static int screenWidth;
    private static int datesGiven = 0;

    /**
     * Each argument is appended through String.valueOf. So setScreenScaleDesity(1.5f, 2f) is kept
     * as "setScreenScaleDesity(1.5,2.0)", and a null argument is kept as "null". called only
     * matches this exact form.
     */
    static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? "," : "").append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }

    /** True when the call, written as record writes it, has reached the engine. */
    public static boolean called(String call) {
        return calls.contains(call);
    }

    // values the engine owns

    @Implementation protected static String GETSTR(int id) {
        return strings.containsKey(id) ? strings.get(id) : "TEXT " + id;
    }

    @Implementation protected static String getURL(int index) {
        return "http://localhost/page/" + index;
    }

    /** Each call gives the date of the next notification: one day after the one before. */
    @Implementation protected static int[] GetArrayDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, ++datesGiven);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    @Implementation protected static String getNotifyParam(int index, int type) { return "Notification " + index; }
    @Implementation protected static int getF2FCoppaAge() { return coppaAge; }
    @Implementation protected static int getCountryType() { return countryType; }
    @Implementation protected static boolean useFirebaseFeature() { return firebaseFeature; }
    @Implementation protected static boolean isInitParam() { return context != null; }
    @Implementation protected static int legalGetUserAge() { return userAge; }
    @Implementation protected static void legalSetUserAge(int age) { record("legalSetUserAge", age); userAge = age; }

    /** 0 under the COPPA age, 1 up to the end of the middle age, 2 over it; -1 while no age is set. */
    @Implementation protected static int legalGetAgeRange() {
        if (userAge < 0)
            return -1;
        return userAge < coppaAge ? 0 : userAge < middleAgeEnd ? 1 : 2;
    }

    @Implementation protected static int legalGetAgePointByDetermine(int determine) { return determine == 0 ? coppaAge : middleAgeEnd; }
    @Implementation protected static int legalGetAdsChoice() { return adsChoice; }
    @Implementation protected static int legalGetCurrentTypeRegion() { return regionType; }
    @Implementation protected static String getPopJamVideoFeedUrl() { return popJamFeedUrl; }
    @Implementation protected static String getNameMPDB() { return nameMPDB; }

    /** {number, size, scale, x, y, w, h, gravity}: a 320x50 banner at 100% unless one was set. */
    @Implementation protected static int[] getBannerInfo(int bID) {
        return bannerInfo.containsKey(bID) ? bannerInfo.get(bID) : new int[] {0, 0, 100, 0, 0, -1, 100, 0};
    }

    @Implementation protected static void addTypeAdsProvider(int type) { record("addTypeAdsProvider", type); adsProviders.add(type); }
    @Implementation protected static int getTypeAdsProvider(int type) { return adsProviders.isEmpty() ? 0 : adsProviders.get(0); }
    @Implementation protected static void setScreenSize(int width, int height) { record("setScreenSize", width, height); screenWidth = width; }
    @Implementation protected static void setAppState(int state) { record("setAppState", state); }
    @Implementation protected static void SetJavaObj(Object obj) { javaObj = obj; }
    @Implementation protected static void nativeSetContext(Context ctx, AssetManager assets) { context = ctx; }
    @Implementation protected static void nativeSetApkPath(String path) { record("nativeSetApkPath", path); }

    /** The engine answers a consent check by telling the ads manager what the player chose. */
    @Implementation protected static void verifyConsentAds() {
        record("verifyConsentAds");
        if (javaObj instanceof Android_F2F && ((Android_F2F) javaObj).isAdsValid()) {
            ((Android_F2F) javaObj).getAdsMgr().setConsentTrackBehaviousAds(adsChoice == 1);
        }
    }

    // calls the engine only takes note of

    @Implementation protected static void setupNativeCrashesListener(String logPath) { record("setupNativeCrashesListener", logPath); }
    @Implementation protected static boolean receiceRoomChangeFromServer(int userID, String jsonData, String playerData) { record("receiceRoomChangeFromServer", userID, jsonData, playerData); return true; }
    @Implementation protected static void legalDialogEvent(int nDialogID, int sDialogID) { record("legalDialogEvent", nDialogID, sDialogID); }
    @Implementation protected static void callFuncBtnCancel() { record("callFuncBtnCancel"); }
    @Implementation protected static void callFuncBtnOK() { record("callFuncBtnOK"); }
    @Implementation protected static void callBackSegaState(int state) { record("callBackSegaState", state); }
    @Implementation protected static void callbackPopJam(int state) { record("callbackPopJam", state); }
    @Implementation protected static void callbackGridAds(int state) { record("callbackGridAds", state); }
    @Implementation protected static void setPremiumUserInfo(String playerId, int level) { record("setPremiumUserInfo", playerId, level); }
    @Implementation protected static void setScreenScaleDesity(float scaleX, float scaleY) { record("setScreenScaleDesity", scaleX, scaleY); }
    @Implementation protected static void addItemIAP(String name, String currency, int amount, boolean consume) { record("addItemIAP", name, currency, amount, consume); }
    @Implementation protected static void callbackRewardVideo(int placeID, int eventID, float amount, String currency) { record("callbackRewardVideo", placeID, eventID, amount, currency); }
    @Implementation protected static void readDataAssert(String path, String assetName, long pointer, long length) { record("readDataAssert", path, assetName, pointer, length); }
    @Implementation protected static void setSupportPlayPass() { record("setSupportPlayPass"); }
    @Implementation protected static void infoPlayPassChangeHandler(int type, int param) { record("infoPlayPassChangeHandler", type, param); }
    @Implementation protected static void setSupportNewGGPlayAPI(boolean support) { record("setSupportNewGGPlayAPI", support); }
    @Implementation protected static void callbackInterstitialAds(int pID, int state) { record("callbackInterstitialAds", pID, state); }
    @Implementation protected static void callbackBannerState(int pID, int bID, int state) { record("callbackBannerState", pID, bID, state); }
    @Implementation protected static void callbackIAP(String name, int price, boolean success) { record("callbackIAP", name, price, success); }
    @Implementation protected static void onStartMatch() { record("onStartMatch"); }
    @Implementation protected static void onStopMPService() { record("onStopMPService"); }
    @Implementation protected static void onKickPlayer() { record("onKickPlayer"); }
    @Implementation protected static void onCreateMatch() { record("onCreateMatch"); }
    @Implementation protected static void onFindQuickMatch() { record("onFindQuickMatch"); }
    @Implementation protected static void onReceiveInfoIAUJSONConfig(boolean enable, String config) { record("onReceiveInfoIAUJSONConfig", enable, config); }
    @Implementation protected static void onReceiveInfoIAUConfig(String key, String value) { record("onReceiveInfoIAUConfig", key, value); }
    @Implementation protected static void callbackStateIAU(int type) { record("callbackStateIAU", type); }
    @Implementation protected static void onDialogMPVisible(int id, boolean show) { record("onDialogMPVisible", id, show); }
    @Implementation protected static void onJoinMatch(String matchID) { record("onJoinMatch", matchID); }
    @Implementation protected static void onQuitCurrentMatch() { record("onQuitCurrentMatch"); }
    @Implementation protected static void setMPUserIDParam(int mpID, String userName) { record("setMPUserIDParam", mpID, userName); }
    @Implementation protected static void setObbFileName(String fileName, int obbType) { record("setObbFileName", fileName, obbType); }
    @Implementation protected static void receiveDataFromServer(String jsonData) { record("receiveDataFromServer", jsonData); }
}
