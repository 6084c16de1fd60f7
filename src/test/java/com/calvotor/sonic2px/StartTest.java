/*
 * Checks the launch path under Robolectric. MainActivity starts Sonic2Activity and finishes, and
 * an ad is requested on the way. Launched again while the game lives, it reorders that activity to
 * the front instead. The game screen is built and the engine configured. The facts come from
 * static fields that RetroEngine, Android_F2F, StartAppAd and ShadowF2FAndroidJNI keep, and from
 * Robolectric's record of started intents and permission requests.
 */
package com.calvotor.sonic2px;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvotor.f2fextension.Android_F2F;
import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.startapp.sdk.adsbase.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheGameActivityAndFinishes() {
        // The counter is static and may already hold counts from earlier tests, so only the
        // increase over this value shows that this launch asked for an ad.
        int adsBefore = StartAppAd.adsRequested;
        Sonic2Activity game = Launch.start();

        assertTrue(Launch.launcher instanceof MainActivity);
        assertTrue(Launch.launcher.isFinishing());
        assertTrue(StartAppAd.adsRequested > adsBefore);
        assertSame(Sonic2Activity.class, Android_F2F.gameActivityClass);
        assertSame(game, Sonic2Activity.activityRef);
    }

    @Test
    public void launcherBringsALiveGameActivityToTheFront() {
        // The first game activity stays alive, so the second MainActivity finds it, sends an
        // intent carrying REORDER_TO_FRONT and finishes.
        Launch.start();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(Sonic2Activity.class.getName(), next.getComponent().getClassName());
        // Masking with the flag checks only that bit, so other flags on the intent don't affect
        // the result.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertTrue(again.isFinishing());
    }

    @Test
    public void gameScreenIsSetUpAndTheEngineConfigured() {
        Sonic2Activity game = Launch.start();

        ViewGroup content = game.findViewById(android.R.id.content);
        // The content view's first child must be the wrapper the activity reports; the cast throws
        // if the layout puts something else there.
        RelativeLayout wrapper = (RelativeLayout) content.getChildAt(0);
        assertSame(wrapper, game.getLayoutWrapper());
        assertSame(game.mGLView, wrapper.findViewById(Android_F2F.GL_VIEW_ID));
        assertTrue(RetroEngine.onlineModule instanceof OnlineGooglePlayGS);
        assertEquals(Sonic2Activity.ONLINE_GOOGLE_PLAY, game.onlineType);
        assertSame(RetroEngine.onlineModule, RetroEngine.boundModule);

        assertEquals(0, RetroEngine.language);
        assertEquals("3.6.9", RetroEngine.versionNumber);
        assertEquals(1, RetroEngine.deviceType);
        assertTrue(RetroEngine.screenWidth > 0 && RetroEngine.screenHeight > 0);
        assertEquals(game.getApplicationInfo().sourceDir, RetroEngine.apkDirectory);
        assertEquals(game.getFilesDir().getPath() + "/SGame.bin", RetroEngine.saveFileName);

        assertTrue(ShadowF2FAndroidJNI.called("addTypeAdsProvider(4)"));
        // measured once per process
        assertEquals(RetroEngine.screenWidth, ShadowF2FAndroidJNI.screenWidth);
        assertTrue(ShadowF2FAndroidJNI.called("setSupportNewGGPlayAPI(true)"));
        assertTrue(ShadowF2FAndroidJNI.called("nativeSetApkPath(" + game.getApplicationInfo().sourceDir + ")"));
        assertSame(game, ShadowF2FAndroidJNI.javaObj);
        assertTrue(Android_F2F.IsInitActivity());
        // Index 1 of the last permission request must be the external storage write, so this check
        // depends on the order of the requested permissions.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[1]);
    }
}
