/*
 * Launches the game through Launch under Robolectric, plays three frames, then prints what it
 * finds. It prints the activity's class, the view tree below the window's content view, the
 * settings RetroEngine was given, its startup, audio queue and frame counts, and the calls that
 * ShadowF2FAndroidJNI recorded. It has no assertions, so it fails only if a step throws.
 */
package com.calvotor.sonic2px;

import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): launches it in Robolectric, runs a few frames and prints what the
 * screen holds and what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        Sonic2Activity game = Launch.start();
        Launch.playFrames(game, 3);
        System.out.println("== screen: " + game.getClass().getName());
        // Starting at android.R.id.content prints only the views the activity set, not the window
        // decoration, with a two-space indent passed to viewTree.
        System.out.print(Launch.viewTree(game.getWindow().getDecorView().findViewById(android.R.id.content), "  "));
        System.out.println("== engine: language " + RetroEngine.language + ", version " + RetroEngine.versionNumber
                + ", screen " + RetroEngine.screenWidth + "x" + RetroEngine.screenHeight + ", bit depth " + RetroEngine.bitDepth
                + ", device type " + RetroEngine.deviceType);
        System.out.println("   APK " + RetroEngine.apkDirectory + " (data at " + RetroEngine.assetOffset + ", " + RetroEngine.assetLength + " bytes)");
        System.out.println("   save " + RetroEngine.saveFileName);
        System.out.println("   startups " + RetroEngine.startups + ", audio queues " + RetroEngine.audioQueuesCreated
                + ", frames " + RetroEngine.mainLoops + ", online module " + RetroEngine.boundModule.getClass().getSimpleName());
        System.out.println("== native calls: " + ShadowF2FAndroidJNI.calls);
    }
}
