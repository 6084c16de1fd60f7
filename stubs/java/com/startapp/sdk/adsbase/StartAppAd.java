package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * STAND-IN for the StartApp ads SDK (an ad service: no ad network is reached). showAd counts the
 * requests, which is all an ad call leaves behind here.
 */
public class StartAppAd {
    public static int adsRequested = 0;

    public static boolean showAd(Context context) {
        adsRequested++;
        return false;
    }
}
