/*
 * Robolectric tests of the helper layer between Android and the native engine. They cover
 * network-state polling, dialogs, URL and e-mail intents, toasts, device naming, the intro video,
 * the thread helpers and the move of user values out of an older preference file. Each test starts
 * the game through Launch.start. It then checks either what Android recorded through the shadows
 * or the native calls logged by the shadow JNI class. That calls list is cleared between steps, so
 * each check sees only the calls its own step caused.
 */
package com.calvotor.f2fextension;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.utils.F2F_Func;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void networkChangesReachNativeOnTheNextCheck() {
        Sonic2Activity game = Launch.start();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, the next check must send state 6 to the engine and make
        // getInternetState report INTERNET_NOT_AVAILABLE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Advances the main looper's clock three seconds so that the scheduled network check runs.
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(6)"));
        assertEquals(Android_NetworkStatus.INTERNET_NOT_AVAILABLE, Android_Utils.getInternetState());

        // Cleared so the next assertion proves the wifi state was sent after the change, not
        // before.
        ShadowF2FAndroidJNI.calls.clear();
        // A connected wifi network built by ShadowNetworkInfo, which the check must turn into
        // state 5 and INTERNET_WIFI.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(5)"));
        assertEquals(Android_NetworkStatus.INTERNET_WIFI, Android_Utils.getInternetState());

        // no change, no state
        ShadowF2FAndroidJNI.calls.clear();
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertTrue(ShadowF2FAndroidJNI.calls.isEmpty());
    }

    @Test
    public void dialogButtonsAndBackReachNative() {
        Launch.start();
        // Title, message, positive and negative labels; the dialog is built on the main looper, so
        // the looper is idled before the shadow can return it.
        Android_Utils.onShowDialog("Title", "Text", "OK", "Cancel");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage());
        // The negative button must reach the engine as the cancel callback.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowF2FAndroidJNI.called("callFuncBtnCancel()"));

        // a one-button dialog takes Back as OK
        ShadowF2FAndroidJNI.calls.clear();
        // The empty negative label makes this a one-button dialog.
        Android_Utils.onShowDialog("Title", "Text", "OK", "");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The whole list is compared, so Back must produce exactly one OK callback, and the dialog
        // must also be dismissed.
        assertEquals("[callFuncBtnOK()]", ShadowF2FAndroidJNI.calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void urlEmailToastAndDeviceCallsOfTheEngine() {
        Sonic2Activity game = Launch.start();
        // showURL posts its work to the main looper; after idling, the started activity is a VIEW
        // intent carrying the same URL.
        Android_Utils.showURL("http://localhost/news");
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/news", view.getDataString());

        // onOpenEmail starts a chooser directly, without an idle, and returns S_OK. The SEND
        // intent sits in the chooser's EXTRA_INTENT, with the address as the first recipient.
        assertSame(RESULT.S_OK, Android_Utils.onOpenEmail("support@localhost", "Subject", "Body"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@localhost", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Android_Utils.onShowBackKeyDisable();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is checked exactly as the shadow engine supplies it.
        assertEquals("TEXT 100024", ShadowToast.getTextOfLatestToast());

        // Worked case: manufacturer "samsung" is capitalised and put before the model, and the
        // device code "g9" follows.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G9 note");
        ShadowBuild.setDevice("g9");
        assertEquals("Samsung SM-G9 note g9", Android_Utils.getDeviceName());
        // When the model already starts with the manufacturer, the expected name is the
        // reformatted model alone, without the device code.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google pixel 9x");
        assertEquals("Google Pixel 9X", Android_Utils.getDeviceName());
    }

    @Test
    public void introVideoReportsItsStartAndEnd() {
        Sonic2Activity game = Launch.start();
        Android_Utils.playIntroVideo();
        Intent intro = shadowOf(game).getNextStartedActivity();
        // The video activity is built from the very Intent playIntroVideo started, and its setup
        // must report state 0 to the engine.
        ActivityController<Android_IntroVideo> video = Robolectric.buildActivity(Android_IntroVideo.class, intro).setup();
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(0)"));

        // After one second of looper time the activity has finished itself, but state 1 is only
        // checked after it is torn down.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(1)"));
    }

    @Test
    public void functionsRunOnTheirThreadWithTheirParameters() throws Exception {
        Launch.start();
        final Map<String, Object> seen = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("title", "hello");
        // Stores the thread kind as key and the passed title as value, so each run proves both
        // where it ran and that it got the map.
        F2F_Func<Map<String, Object>, Void> record = new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> p) {
                seen.put(Thread.currentThread() == Looper.getMainLooper().getThread() ? "ui" : "thread", p.get("title"));
                return null;
            }
        };
        // runOnThread's result is joined so the worker's entry exists before the asserts;
        // runOnUiThread posts to the main looper, hence the idle.
        Android_Utils.runOnThread(params, record).join();
        Android_Utils.runOnUiThread(params, record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", seen.get("thread"));
        assertEquals("hello", seen.get("ui"));
    }

    @Test
    public void userValuesMoveOnceFromTheOldStore() {
        Sonic2Activity game = Launch.start();
        // Clears the static flag so the move from "MyPreferences" runs again against this test's
        // fresh preferences.
        ReflectionHelpers.setStaticField(UserValue.class, "mHaveMirage", false);
        SharedPreferences old = game.getSharedPreferences("MyPreferences", 0);
        old.edit().putString("name", "Ann").putInt("rings", 100).commit();

        // Reading a string moves the old strings over and removes them from the old file. The int
        // stays where it was and cannot be read through UserValue, so the default -1 comes back.
        assertEquals("Ann", UserValue.getValueDataString("name", ""));
        assertFalse(old.contains("name"));
        // only strings move
        assertTrue(old.contains("rings"));
        assertEquals(-1, UserValue.getValueDataInt("rings", -1));

        // once: later old values stay where they are
        old.edit().putString("late", "x").commit();
        // A string written after the move is never picked up, so the given default is returned.
        assertEquals("", UserValue.getValueDataString("late", ""));
    }
}
