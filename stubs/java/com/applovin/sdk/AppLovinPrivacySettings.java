package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * STAND-IN for the AppLovin SDK's privacy settings (an ad service: no ad network is reached). It
 * keeps each flag in the app's preferences, as the SDK does, and answers from there.
 */
public class AppLovinPrivacySettings {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
        preferences(context).edit().putBoolean("age_restricted", ageRestricted).commit();
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return preferences(context).getBoolean("age_restricted", false);
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        preferences(context).edit().putBoolean("user_consent", consent).commit();
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean("user_consent", false);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        preferences(context).edit().putBoolean("do_not_sell", doNotSell).commit();
    }

    public static boolean isDoNotSell(Context context) {
        return preferences(context).getBoolean("do_not_sell", false);
    }
}
