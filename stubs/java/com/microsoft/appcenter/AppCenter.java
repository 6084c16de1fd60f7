package com.microsoft.appcenter;

import android.app.Application;

import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the App Center SDK's entry (no App Center server is reached). start keeps the app
 * secret and the services the app names, and starts crash reporting when Crashes is among them.
 */
public class AppCenter {
    public static String appSecret;
    public static final List<Class<?>> services = new ArrayList<>();

    public static void start(Application application, String secret, Class<?>... started) {
        appSecret = secret;
        for (Class<?> service : started) {
            if (!services.contains(service))
                services.add(service);
        }
        if (services.contains(Crashes.class))
            Crashes.start(application);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
