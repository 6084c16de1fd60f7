/*
 * Robolectric tests of the game activity's link to the engine: the renderer's frame loop, keys,
 * touches, controller polling, the lifecycle, focus loss, destroy, import of an old save, the web
 * page screen and the language chosen from the locale. Each test launches through Launch.start and
 * checks counters and fields on the engine and JNI shadow classes. Those statics survive between
 * tests, so counters are read before acting and compared as differences.
 */
package com.calvotor.sonic2px;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.RetroEngineOnline;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Test
    public void frameLoopStartsTheEngineOnceAndPacesFrames() {
        Sonic2Activity game = Launch.start();
        // Baselines for the counters, which keep the values left by earlier tests.
        int startups = RetroEngine.startups, queues = RetroEngine.audioQueuesCreated, loops = RetroEngine.mainLoops;
        long start = System.nanoTime();
        Launch.playFrames(game, 10);
        // Nanoseconds divided by 1,000,000 give the elapsed milliseconds.
        long elapsedMs = (System.nanoTime() - start) / 1000000;

        // Ten frames start the engine once, without the reinit flag, create one audio queue and
        // run ten main loops.
        assertEquals(startups + 1, RetroEngine.startups);
        assertFalse(RetroEngine.lastReInit);
        assertEquals(queues + 1, RetroEngine.audioQueuesCreated);
        assertEquals(loops + 10, RetroEngine.mainLoops);
        // 60 frames a second: nine waits of a sixtieth after the first frame
        assertTrue("10 frames took " + elapsedMs + " ms", elapsedMs >= 140);

        // a later surface restarts the engine without a second audio queue
        Sonic2Renderer renderer = game.mGLView.mRenderer;
        // A second surface creation reinitialises the engine but leaves the audio queue count
        // unchanged.
        renderer.onSurfaceCreated(null, null);
        assertTrue(RetroEngine.lastReInit);
        assertEquals(queues + 1, RetroEngine.audioQueuesCreated);

        // only landscape sizes reach the engine
        renderer.onSurfaceChanged(null, 400, 800);
        // A 400x800 portrait size is ignored; only the later 800x400 size is stored.
        assertFalse(RetroEngine.screenWidth == 400);
        renderer.onSurfaceChanged(null, 800, 400);
        assertEquals(800, RetroEngine.screenWidth);
        assertEquals(400, RetroEngine.screenHeight);
    }

    @Test
    public void keysPressAndReleaseTheirEngineSlots() {
        Sonic2Activity game = Launch.start();
        // Each pair is a key code and the engine slot it drives; BACK and BUTTON_B share slot 5.
        int[][] keySlots = {{KeyEvent.KEYCODE_DPAD_UP, 0}, {KeyEvent.KEYCODE_S, 1}, {KeyEvent.KEYCODE_A, 2},
                {KeyEvent.KEYCODE_DPAD_RIGHT, 3}, {KeyEvent.KEYCODE_BUTTON_A, 4}, {KeyEvent.KEYCODE_BUTTON_B, 5},
                {KeyEvent.KEYCODE_BACK, 5}, {KeyEvent.KEYCODE_L, 6}, {KeyEvent.KEYCODE_BUTTON_START, 7}};
        for (int[] keySlot : keySlots) {
            // A handled key returns true on both press and release, and the slot goes 1 and then
            // back to 0.
            assertTrue(game.onKeyDown(keySlot[0], new KeyEvent(KeyEvent.ACTION_DOWN, keySlot[0])));
            assertEquals("key " + keySlot[0], 1, RetroEngine.keys[keySlot[1]]);
            assertTrue(game.onKeyUp(keySlot[0], new KeyEvent(KeyEvent.ACTION_UP, keySlot[0])));
            assertEquals("key " + keySlot[0], 0, RetroEngine.keys[keySlot[1]]);
        }

        // keys the game has no slot for fall through
        int[] before = RetroEngine.keys.clone();
        // Z returns false and leaves every slot as it was.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z)));
        assertArrayEquals(before, RetroEngine.keys);
    }

    /**
     * Builds an event with one pointer per point; the pointer ids equal their indexes.
     */
    private static MotionEvent touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Apart from action, pointers and coordinates, every argument is a fixed zero or one:
        // times, meta and button state, precision 1 and 1, device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesFollowPointerIds() {
        Sonic2Activity game = Launch.start();
        game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {10, 20}));
        // Shifting index 1 into the action marks the second pointer as the one going down.
        game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {10, 20}, new float[] {30, 40}));
        assertArrayEquals(new float[] {30, 40}, RetroEngine.touches.get(1), 0);

        game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {11, 21}, new float[] {31, 41}));
        assertArrayEquals(new float[] {11, 21}, RetroEngine.touches.get(0), 0);
        assertArrayEquals(new float[] {31, 41}, RetroEngine.touches.get(1), 0);

        // the first finger lifts: the engine drops id 0 and keeps id 1
        game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new float[] {11, 21}, new float[] {31, 41}));
        // After a pointer-up, the engine keeps only id 1.
        assertNull(RetroEngine.touches.get(0));
        assertEquals(1, RetroEngine.touches.size());

        // A cancel clears every touch, even with a pointer still listed.
        game.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, new float[] {31, 41}));
        assertTrue(RetroEngine.touches.isEmpty());
    }

    @Test
    public void mogaControllerIsPolledEachFrame() {
        Sonic2Activity game = Launch.start();
        // Connected, product version 1, stick y -0.3 and x 0.2, and key 96 (KEYCODE_BUTTON_A)
        // held.
        game.mController.connection = 1;
        game.mController.productVersion = 1;
        game.mController.axes[1] = -0.3f;
        game.mController.axes[0] = 0.2f;
        game.mController.pressedKeys.add(96);
        Launch.playFrames(game, 1);
        // After one frame, global 8 reads 3, slot 0 is pressed, slot 3 is not, and slot 4 is set
        // by key 96.
        assertEquals(3, (int) RetroEngine.globals.get(8));
        assertEquals(1, RetroEngine.keys[0]);
        assertEquals(0, RetroEngine.keys[3]);
        assertEquals(1, RetroEngine.keys[4]);

        game.mController.productVersion = 0;
        game.mController.pressedKeys.clear();
        // Product version 0 turns global 8 to 2 and releases slot 4; with the connection dropped
        // it reads 0.
        game.ReadPowerAController();
        assertEquals(2, (int) RetroEngine.globals.get(8));
        assertEquals(0, RetroEngine.keys[4]);

        game.mController.connection = 0;
        game.ReadPowerAController();
        assertEquals(0, (int) RetroEngine.globals.get(8));
    }

    @Test
    public void lifecycleReachesRenderingAudioAndNative() {
        Sonic2Activity game = Launch.start();
        Launch.playFrames(game, 1);
        // Drawing a frame leaves the latest wake lock held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        int stops = RetroEngine.audioStops, starts = RetroEngine.audioStarts;

        ShadowF2FAndroidJNI.calls.clear();
        // Pause and stop send app states 4, 1 and 5 first, switch rendering to on-demand, stop the
        // audio once and release the wake lock.
        Launch.game.pause().stop();
        assertTrue(ShadowF2FAndroidJNI.calls.toString().startsWith("[setAppState(4), setAppState(1), setAppState(5)"));
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, game.mGLView.getRenderMode());
        assertEquals(stops + 1, RetroEngine.audioStops);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ShadowF2FAndroidJNI.calls.clear();
        // Restart, start and resume begin with app state 0 and return to continuous rendering, one
        // audio start and a held wake lock.
        Launch.game.restart().start().resume();
        assertTrue(ShadowF2FAndroidJNI.calls.toString().startsWith("[setAppState(0)"));
        // in between, the Play manager's resume reports its sign-in state (no silent sign-in before consent)
        assertTrue(ShadowF2FAndroidJNI.calls.toString().endsWith("setAppState(2), callBackSegaState(10), setAppState(3)]"));
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, game.mGLView.getRenderMode());
        assertEquals(starts + 1, RetroEngine.audioStarts);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void focusLossPausesAVersusSessionOrStopsOnlinePlay() {
        Sonic2Activity game = Launch.start();
        // With versus state 2 and focus status 1, losing focus sets game mode 8; with focus status
        // 2 the mode stays 0, and callback state 9 is sent both times.
        RetroEngine.gameMode = 0;
        RetroEngineOnline.vsState = 2;
        RetroEngine.focusChangeStatus = 1;
        ShadowF2FAndroidJNI.calls.clear();
        game.onWindowFocusChanged(false);
        assertEquals(8, RetroEngine.gameMode);
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(9)"));
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, game.mGLView.getRenderMode());

        RetroEngine.gameMode = 0;
        RetroEngine.focusChangeStatus = 2;
        ShadowF2FAndroidJNI.calls.clear();
        game.onWindowFocusChanged(false);
        assertEquals(0, RetroEngine.gameMode);
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(9)"));
        RetroEngineOnline.vsState = 0;
        RetroEngine.focusChangeStatus = 0;

        // Regaining focus puts rendering back to continuous.
        game.onWindowFocusChanged(true);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, game.mGLView.getRenderMode());
    }

    @Test
    public void destroyShutsTheEngineDownAndExits() {
        Launch.start();
        int shutdowns = RetroEngine.shutdowns;
        SecurityManager previous = System.getSecurityManager();
        // System.exit would end the test process, so checkExit turns it into an exception, while
        // checkPermission is left empty so other checks still pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Destroy has to reach exit with status 0, and the shutdown counter rises by one
            // before it does.
            Launch.game.pause().stop().destroy();
            fail("the game did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored even when the test fails, so later tests run without this manager.
            System.setSecurityManager(previous);
        }
        assertEquals(shutdowns + 1, RetroEngine.shutdowns);
        assertFalse(RetroEngine.audioCreated);
    }

    @Test
    public void grantedStoragePermissionImportsTheOldSave() throws Exception {
        Sonic2Activity game = Launch.start();
        File saved = new File(game.getFilesDir(), "SGame.bin");
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        // Request 101 with both storage permissions granted; with no old save present, nothing is
        // created.
        game.onRequestPermissionsResult(101, permissions, granted);
        assertFalse(saved.exists());

        File old = new File(Environment.getExternalStorageDirectory(), "Android/data/com.calvotor.sonic2.freetime/files/SGame.bin");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        // Once the old save exists, its bytes are copied into the files directory and the old file
        // is deleted.
        game.onRequestPermissionsResult(101, permissions, granted);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
        assertFalse(old.exists());
    }

    @Test
    public void webViewShowsThePageForItsIdAndClosesOnB() {
        Sonic2Activity game = Launch.start();
        // the offline module's pages: the program picks it when the Play Games module is absent
        new OnlineDummyService(game).showWebView(1);
        Intent page = shadowOf(game).getNextStartedActivity();
        GameWebView web = Robolectric.buildActivity(GameWebView.class, page).setup().get();
        WebView view = web.findViewById(R.id.android_web_view);
        assertEquals("http://localhost/page/1", shadowOf(view).getLastLoadedUrl());

        // DPAD_DOWN scrolls by 20 and releasing B finishes the page.
        web.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(20, view.getScrollY());
        web.onKeyUp(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        assertTrue(web.isFinishing());
    }

    @Test
    public void chineseScriptsGetTheirOwnLanguages() {
        Locale locale = Locale.getDefault();
        try {
            // Traditional Chinese gives language 9 and Simplified Chinese gives 10; the default
            // locale is JVM-wide, so the finally block restores it.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            Launch.start();
            assertEquals(9, RetroEngine.language);
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            Launch.start();
            assertEquals(10, RetroEngine.language);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
