package com.applovin.sdk;

import android.content.Context;

/**
 * STAND-IN for the AppLovin SDK's settings (an ad service: no ad network is reached); the code
 * changes none of them.
 */
public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
