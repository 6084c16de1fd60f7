package com.calvotor.sonic2px;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program as Android does from the manifest's launcher intent (the application, then the
 * launcher activity, then the activity it starts) and plays the GL thread's part, which
 * Robolectric's GLSurfaceView never does.
 */
public class Launch {
    public static Activity launcher;
    public static ActivityController<Sonic2Activity> game;

    public static Sonic2Activity start() {
        // what a fresh process would hold; the sandbox keeps statics from one test to the next
        Sonic2Activity.activityRef = null;
        RetroEngine.onlineModule = null;
        RetroEngine.audioCreated = false;
        ShadowF2FAndroidJNI.calls.clear();
        Context app = RuntimeEnvironment.getApplication();
        // normal permissions, which Android grants at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            launcher = Robolectric.buildActivity(main, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        game = Robolectric.buildActivity(Sonic2Activity.class, next).setup();
        return game.get();
    }

    /** What the GL thread does once the surface exists: create it, size it, draw frames. */
    public static void playFrames(Sonic2Activity activity, int frames) {
        Sonic2Renderer renderer = activity.mGLView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, RetroEngine.screenWidth, RetroEngine.screenHeight);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
        }
    }

    public static String viewTree(View view, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            sb.append(" id=").append(view.getId());
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(viewTree(group.getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
