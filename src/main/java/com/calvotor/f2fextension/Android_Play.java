/*
 * Default handler for the *_GG_PLAY states, where most hooks have empty bodies or return false or
 * -1. onHandleState only reports sign-in begin and end to F2FAndroidJNI, back to back. It also
 * holds the multiplayer service, which onStartMPService creates on demand and onStopMPService
 * drops, and isMPValid checks before use. Remote config is created once with callbacks that ignore
 * their results. GET_GAME_ACTIVITY_CODE reaches the live instance through the current activity.
 */
package com.calvotor.f2fextension;

import android.content.Intent;

import com.calvotor.RESULT;

public class Android_Play {
    /**
     * Set through setDefaultWebID and readable by subclasses.
     */
    protected static String m_default_web_id = "";
    /**
     * States 0 to 2, chained by +1 from STATE_START_GG_PLAY.
     */
    public static final int STATE_START_GG_PLAY = 0;
    public static final int STATE_STOP_GG_PLAY = STATE_START_GG_PLAY + 1;
    public static final int STATE_DISCONNECT_GG_PLAY = STATE_STOP_GG_PLAY + 1;

    public static final int RESULT_CONNECTED = 0;
    public static final int RESULT_DISCONNECTED = 1;
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public static boolean USE_ANONYMOUS_SIGNIN = true;
    private static final String TAG = "Android_Play";

    /**
     * Returns -1 in this base class for any input.
     */
    protected int getCodeResult(int result_code) {
        return -1;
    }

    public static int GET_GAME_ACTIVITY_CODE(int result_code) {
        // Needs the current activity to be an Android_F2F, or the cast throws ClassCastException.
        return ((Android_F2F) Android_Utils.getActivity()).getGGPlay().getCodeResult(result_code);
    }

    public static void setDefaultWebID(String web_id) {
        m_default_web_id = web_id;
    }

    protected Android_Play() {
    }

    protected void onInit() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    protected boolean onBackKey() {
        return false;
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onHandleState(int state, boolean force) {
        // state and force are ignored, so callers see sign-in begin and end at once.
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_BEGIN);
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
    }

    protected boolean isSignedIn() {
        return false;
    }

    public Object getOLDGoogleClient()
    {
        return null;
    }


    //REAL-TIME MULTIPLAYER

    protected Android_MP m_multiplayer_service = null;

    protected RESULT isMPValid() {
        // The name check runs first and may call into F2FAndroidJNI, so S_NOT_EXIST wins over
        // S_NULL_POINTER when both apply.
        if (Android_MP.getNameDatabase().isEmpty()) {
            return RESULT.S_NOT_EXIST;
        }
        if (m_multiplayer_service == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }

    protected boolean onStartMPService() {
        // Returns true only when a new service is created, and a second call keeps the existing
        // one and returns false.
        if (m_multiplayer_service == null) {
            m_multiplayer_service = Android_MP.create();
            return true;
        } else {
            return false;
        }


    }

    protected boolean onStopMPService() {
        // Drops the reference without calling the service's onStop or onDestroy, and always
        // returns true.
        m_multiplayer_service = null;
        return true;
    }

    protected void onDestroyMPService() {
    }

    //REMOTE CONFIG
    protected Android_Config m_remote_config = null;

    protected void onStartRemoteConfig() {
        // Created once, and its callbacks have empty bodies, so config results are ignored here.
        if (m_remote_config == null) {
            m_remote_config = Android_Config.create(new Android_Config.Android_Config_Callback() {
                @Override
                public void onFailed() {
                }

                @Override
                public void onSucceed(String key, Object value) {
                }
            });
        }
    }

    /**
     * The leaderboard and achievement hooks below all return false in this base class.
     */
    public boolean onUnlockAchievement(final String square_id) {
        return false;
    }

    public boolean onShowAchievementPopUp() {
        return false;
    }

    public boolean onSubmitScoreLeaderboard(final String square_id, long score) {
        return false;
    }

    public boolean onShowLeaderboardPopUp() {
        return false;
    }

    public boolean onHandlePlayerClient()
    {
        return false;
    }
}
