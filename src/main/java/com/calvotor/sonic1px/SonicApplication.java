/*
 * Application class that installs multidex support when the base context is attached, and wraps
 * onCreate so that a SafeDK log line and the DexBridge hook run before the framework's own
 * onCreate.
 */
package com.calvotor.sonic1px;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SonicApplication extends Application {

    public static void safedk_SonicApplication_onCreate(SonicApplication application) {
        application.superOnCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both the AndroidX and the support-library MultiDex installers run here, after
        // super.attachBaseContext, so that classes in secondary dex files can load.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/calvotor/sonic1px/SonicApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        // The static helper calls superOnCreate, so Application.onCreate runs only after the hook
        // on the line above.
        safedk_SonicApplication_onCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
