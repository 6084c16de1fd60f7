package com.safedk.android.internal;

import android.app.Application;

/**
 * STAND-IN for the SafeDK SDK's hook: the SDK that would watch the app is absent, so it only
 * records that the application reached it.
 */
public class DexBridge {
    public static Application application;

    public static void appClassOnCreateBefore(Application app) {
        application = app;
    }
}
