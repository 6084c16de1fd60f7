package com.calvotor.sonic2px;

import android.content.Intent;

import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.RetroEngineOnline;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.safedk.android.utils.Logger;

/**
 * Offline backend. Construction sets onlineType 0 and switches off all online capabilities in the
 * engine.
 */
public class OnlineDummyService extends RetroEngineOnline {
    Sonic2Activity activityRef;
    public OnlineDummyService(Sonic2Activity aRef) {
        super();
        activityRef=aRef;
        aRef.onlineType=Sonic2Activity.ONLINE_NONE;
        RetroEngine.setOnlineCapabilities(0);
    }

    public static void safedk_Sonic2Activity_startActivity(Sonic2Activity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/calvotor/sonic2px/Sonic2Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * The page id is turned into its address, passed as the "URL" extra to GameWebView. Launching
     * goes through the logged wrapper, so a null intent is ignored.
     */
    @Override
    public void showWebView(int id) {
        Intent in = new  Intent(activityRef, GameWebView.class);
        in.putExtra("URL", F2FAndroidJNI.getURL(id));
        safedk_Sonic2Activity_startActivity(activityRef, in);
    }
}
