package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Firebase analytics (absent here): it keeps the user properties set, and sends
 * nothing.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    public final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    private FirebaseAnalytics() {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
