package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

/**
 * Age and consent manager. The statics answer for the manager the game activity created
 * (Android_F2F.getAgeMgr) through its INTERNAL_ methods. The engine reaches the legal dialogs and
 * the states of its legal flow through CALLBACK_showLegalDialog and CALLBACK_legalCallBackState.
 * The base shows no dialog: it takes the user age from native code and has no flow to complete.
 */
public class Android_Age {
    /**
     * Saved when the activity's manager answers DEVICE_isEnoughAge, so the alarm path can answer
     * without an activity.
     */
    private static final String NAME_SAVE_ENOUGH_AGE = "F2F_SAVE_ENOUGH_AGE";
    private static Context m_context = null;

    private static Android_Age getMgr() {
        Activity activity = Android_Utils.getActivity();
        if (activity instanceof Android_F2F) {
            return ((Android_F2F) activity).getAgeMgr();
        }
        return null;
    }

    /**
     * False while no manager exists, so nothing age-gated runs before the age is known.
     */
    public static boolean isEnoughAge() {
        Android_Age mgr = getMgr();
        return mgr != null && mgr.INTERNAL_isEnoughAge();
    }

    public static boolean haveCompleteAllState() {
        Android_Age mgr = getMgr();
        return mgr != null && mgr.INTERNAL_completeAllState();
    }

    /**
     * 1 selects the regular ad ids, 0 the COPPA ids; 0 while no manager exists.
     */
    public static int getAdsChoose() {
        Android_Age mgr = getMgr();
        return mgr != null ? mgr.INTERNAL_getAdsChoose() : 0;
    }

    /**
     * Asks native code to verify the ads consent; it answers through the ads manager.
     */
    public static void checkConsent() {
        F2FAndroidJNI.verifyConsentAds();
    }

    public static void setContext(Context context) {
        m_context = context;
    }

    /**
     * Works with or without an activity: the activity's manager answers and its answer is saved;
     * without one the saved answer is read, false when none was saved.
     */
    public static boolean DEVICE_isEnoughAge(Context context) {
        SharedPreferences save = context.getSharedPreferences(context.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        Android_Age mgr = getMgr();
        if (mgr == null) {
            return save.getBoolean(NAME_SAVE_ENOUGH_AGE, false);
        }
        boolean enough = mgr.INTERNAL_isEnoughAge();
        save.edit().putBoolean(NAME_SAVE_ENOUGH_AGE, enough).commit();
        return enough;
    }

    /**
     * The engine's entry to the manager's legal dialogs.
     */
    public static void CALLBACK_showLegalDialog(int type, int state) {
        Android_Age mgr = getMgr();
        if (mgr != null) {
            mgr.onShowLegalDialog(type, state);
        }
    }

    /**
     * The engine's entry for each state its legal flow reaches.
     */
    public static void CALLBACK_legalCallBackState(int value, int result) {
        Android_Age mgr = getMgr();
        if (mgr != null) {
            mgr.legalCallBackState(value, result);
        }
    }

    public Context getContext() {
        Activity activity = Android_Utils.getActivity();
        return activity != null ? activity : m_context;
    }

    protected void legalCallBackState(int value, int result) {
        ((Android_F2F) Android_Utils.getActivity()).stateGDPRCallBack(value, result);
    }

    protected boolean onBackKey() {
        return false;
    }

    protected void setLayout(RelativeLayout layout) {
    }

    protected void onShowLegalDialog(int type, int state) {
    }

    protected void INTERNAL_setAge(int age) {
        F2FAndroidJNI.legalSetUserAge(age);
    }

    protected int INTERNAL_getAge() {
        return F2FAndroidJNI.legalGetUserAge();
    }

    protected boolean INTERNAL_isEnoughAge() {
        return INTERNAL_getAge() >= F2FAndroidJNI.getF2FCoppaAge();
    }

    protected boolean INTERNAL_isRegionType(int type) {
        return F2FAndroidJNI.legalGetCurrentTypeRegion() == type;
    }

    /**
     * The base has no legal flow, so there is nothing left to complete.
     */
    protected boolean INTERNAL_completeAllState() {
        return true;
    }

    protected int INTERNAL_getAdsChoose() {
        return INTERNAL_isEnoughAge() ? 1 : 0;
    }

    public boolean isCompleteALlState(int state, int result) {
        return true;
    }
}
