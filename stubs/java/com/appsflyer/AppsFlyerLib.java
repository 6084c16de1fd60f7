package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the AppsFlyer attribution SDK (5.x calls). No server is reached: it keeps what the app
 * sets, records every event the app sends in events, gives each install a device id of its own, and
 * calls the app's listeners: a tracking start succeeds when a dev key is known, and the conversion
 * data of an install without a campaign is organic.
 */
public class AppsFlyerLib {
    private static final String PREFERENCES = "appsflyer-stand-in";
    private static AppsFlyerLib instance;

    /** One event as the app sent it. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public final List<Event> events = new ArrayList<>();
    public String devKey;
    public String appId;
    public boolean deviceTrackingDisabled;
    public boolean started;
    public boolean stopped;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    /** The last event sent with this name, or null. */
    public Event lastEvent(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name))
                return events.get(i);
        }
        return null;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
        deviceTrackingDisabled = disabled;
    }

    public void setDebugLog(boolean enabled) {
    }

    public String getSdkVersion() {
        return "5 (stand-in)";
    }

    /** Made on the first call of an install and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void startTracking(Application application, String key, AppsFlyerTrackingRequestListener listener) {
        if (key == null || key.isEmpty()) {
            listener.onTrackingRequestFailure("no dev key");
            return;
        }
        devKey = key;
        started = true;
        if (conversionListener != null) {
            SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            boolean firstLaunch = !preferences.getBoolean("launched", false);
            preferences.edit().putBoolean("launched", true).commit();
            Map<String, Object> conversion = new HashMap<>();
            conversion.put("af_status", "Organic");
            conversion.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversion);
        }
        listener.onTrackingRequestSuccess();
    }

    public void stopTracking(boolean stop, Context context) {
        stopped = stop;
    }

    /** Recorded unless tracking was stopped. */
    public void trackEvent(Context context, String name, Map<String, Object> values) {
        if (stopped)
            return;
        events.add(new Event(name, values));
    }
}
