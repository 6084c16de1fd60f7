/*
 * Keeps a cached connectivity status by polling. activateTimer runs a CountDownTimer that ticks
 * every 3 s over a 10 s span and restarts itself from onFinish. Each tick calls
 * checkThreadNetworkConnection, which maps the active network to WIFI, WWAN or not available and
 * reports changes through F2FAndroidJNI.jni_callback_SEGA_State. An activity must be stored first,
 * through getInstance or a first activateTimer call. Polling starts only when the network-state
 * permission is held, and that check is cached after the first time.
 */
package com.calvotor.f2fextension;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

public class Android_NetworkStatus {
    public static final int INTERNET_NOT_AVAILABLE = 0;
    /**
     * Values are 0, 1 and 2, and haveNetworkConnection treats both 1 and 2 as connected.
     */
    public static final int INTERNET_WWAN = INTERNET_NOT_AVAILABLE + 1;
    public static final int INTERNET_WIFI = INTERNET_WWAN + 1;
    /**
     * One shared instance, while getInstance overwrites the static activity on every call.
     */
    private static Android_NetworkStatus instance = new Android_NetworkStatus();
    private static Activity activity;

    private static CountDownTimer timer;

    /**
     * Reads as not available until the first poll runs.
     */
    private static int networkStatus = INTERNET_NOT_AVAILABLE;

    public static boolean haveNetworkConnection() {
        if (networkStatus == INTERNET_NOT_AVAILABLE) {
            return false;
        }
        return true;
    }

    public static int checkNetwork() {
        // Returns the value from the last poll, not a live query.
        return networkStatus;
    }

    public static Android_NetworkStatus getInstance(Activity act) {
        activity = act;
        return instance;
    }

    /**
     * Forces a callback on the very first check even when the status stays at
     * INTERNET_NOT_AVAILABLE.
     */
    private static boolean mNeedToCheckFirst = true;

    public void checkThreadNetworkConnection() {
        int newNetworkStatus = 0;

        if (activity == null)
            return;

        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeInfo = null;
        if (connMgr != null)
            activeInfo = connMgr.getActiveNetworkInfo();

        // Any active network that is not WIFI, mobile included, counts as WWAN.
        if (activeInfo != null) {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                newNetworkStatus = INTERNET_WIFI;
            } else {
                newNetworkStatus = INTERNET_WWAN;
            }
        } else {
            newNetworkStatus = INTERNET_NOT_AVAILABLE;
        }

        // Notify native code on the first check and whenever connectivity is gained or lost
        if (networkStatus != newNetworkStatus || mNeedToCheckFirst == true) {
            // After the first check, only moves into or out of 0 send a callback. For example,
            // WIFI (2) to WWAN (1) sends nothing, yet networkStatus still becomes 1.
            if (mNeedToCheckFirst == false) {
                if (networkStatus == INTERNET_NOT_AVAILABLE) {
                    F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_AVAILABLE);
                } else if (newNetworkStatus == INTERNET_NOT_AVAILABLE) {
                    F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_UNAVAILABLE);
                }
            } else {
                if (newNetworkStatus == INTERNET_NOT_AVAILABLE) {
                    F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_UNAVAILABLE);
                } else {
                    F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_AVAILABLE);
                }
            }
            mNeedToCheckFirst = false;
        }


        // Stored after the callbacks, so the comparisons above still see the previous status.
        networkStatus = newNetworkStatus;
    }

    /**
     * -1 means not checked, 1 granted and 0 denied. The value is set once and never rechecked, so
     * a denial stops polling for good.
     */
    private static int mPreviousHavePermission = -1;

    public static void activateTimer() {
        if (activity == null) {
            // The first call with no activity only stores one and returns, so a second call is
            // needed to start polling.
            activity = Android_Utils.getActivity();
            return;
        }
        if (mPreviousHavePermission == -1) {
            if (Android_Utils.hasPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
                mPreviousHavePermission = 1;
            } else {
                mPreviousHavePermission = 0;
            }
        }
        if (mPreviousHavePermission != 1) {
            return;
        }
        if (timer == null) {
            // The timer is built once and reused, and each run gives roughly three or four status
            // checks.
            timer = new CountDownTimer(10000, 3000) {
                @Override
                public void onTick(long l) {
                    // Passes the current activity back to getInstance, which returns the static
                    // instance. That instance is set at class load.
                    Android_NetworkStatus instance = getInstance(activity);
                    if (instance != null) {
                        instance.checkThreadNetworkConnection();
                    }
                }

                @Override
                public void onFinish() {
                    activateTimer();
                }
            };
        }

        // Cancelling before start makes repeated calls restart the one timer instead of running it
        // twice.
        timer.cancel();
        timer.start();
    }
}
