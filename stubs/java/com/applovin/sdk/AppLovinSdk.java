package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the AppLovin SDK (an ad service: no ad network is reached). There is one instance
 * per SDK key; initialization answers on the main thread, as the SDK does, with its configuration.
 */
public class AppLovinSdk {
    public static final String VERSION = "stand-in";
    /** Error code of a load that found no ad. */
    public static final int NO_FILL = 204;
    /** Set by a test: the next ad load of any format fails with NO_FILL. */
    public static boolean failNextLoad = false;

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    public final String sdkKey;
    public String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (!instances.containsKey(sdkKey)) {
            instances.put(sdkKey, new AppLovinSdk(sdkKey));
        }
        return instances.get(sdkKey);
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /** Takes the failure a test asked for, so that it applies to one load only. */
    public static boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }
}
