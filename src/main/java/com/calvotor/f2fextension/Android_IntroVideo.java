package com.calvotor.f2fextension;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Plays the intro video and reports its start and end to native code. No video ships, so a plain
 * black screen stands in for it for PLACEHOLDER_LENGTH_MS.
 */
public class Android_IntroVideo extends Activity {
    private static final long PLACEHOLDER_LENGTH_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View placeholder = new View(this);
        placeholder.setBackgroundColor(Color.BLACK);
        setContentView(placeholder);
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_STARTED);
        placeholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, PLACEHOLDER_LENGTH_MS);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_ENDED);
        super.onDestroy();
    }
}
