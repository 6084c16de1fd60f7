/*
 * Drives the game activity's in-app update prompt under Robolectric and checks what the engine is
 * told through the calls the shadowed native bridge records. prompt() flushes the main looper
 * before it looks for the update button, so a prompt that was posted rather than added at once is
 * already in the layout. reached() requires every listed call and then clears the record, so the
 * next check sees only calls made after it.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Android_IAUTest {
    private Sonic2Activity game;

    /**
     * Null means the update button is no longer in the layout wrapper, which the tests take as the
     * prompt being closed.
     */
    private View prompt() {
        shadowOf(Looper.getMainLooper()).idle();
        return game.getLayoutWrapper().findViewById(R.id.update_app_btn);
    }

    private boolean skipShown() {
        return game.getLayoutWrapper().findViewById(R.id.update_app_skip_btn).getVisibility() == View.VISIBLE;
    }

    private boolean reached(String... calls) {
        for (String call : calls) {
            if (!ShadowF2FAndroidJNI.called(call)) {
                return false;
            }
        }
        // The record is cleared only when every call was found, so a later reached() cannot pass
        // on calls made before this one.
        ShadowF2FAndroidJNI.calls.clear();
        return true;
    }

    @Test
    public void theEnginesUpdatePromptOpensTheStoreOrIsSkipped() {
        // The shadow serves id 215 as this template, and the assertion below expects its %s to be
        // filled with the app's name.
        ShadowF2FAndroidJNI.strings.put(215, "Update %s now");
        game = Launch.start();
        game.onTriggerInAppUpdate(2);
        assertEquals("Update Platform Game now", ((android.widget.TextView) game.findViewById(R.id.update_app_body)).getText().toString());
        prompt().performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        // Opening the store leaves the prompt up and adds the skip button.
        assertTrue(skipShown());
        assertTrue(reached("callBackSegaState(7)", "callbackStateIAU(0)"));

        game.findViewById(R.id.update_app_skip_btn).performClick();
        assertNull(prompt());
        assertTrue(reached("callBackSegaState(8)", "callbackStateIAU(1)"));
        ShadowF2FAndroidJNI.strings.clear();
    }

    @Test
    public void theEngineShowsChangesAndClosesThePromptByFlag() {
        game = Launch.start();
        game.onForceTriggerIAU(1);
        // A trigger of 0 shows nothing and reports nothing, even after a force flag of 1.
        game.onTriggerInAppUpdate(0);
        assertNull(prompt());
        assertFalse(ShadowF2FAndroidJNI.called("callBackSegaState(7)"));

        // Each force flag takes effect at once: 1 opens the prompt without skip, 2 opens it with
        // skip, and 0 closes it, and every open or close reports its pair of calls.
        game.onForceTriggerIAU(1);
        assertTrue(prompt() != null && !skipShown());
        assertTrue(reached("callBackSegaState(7)", "callbackStateIAU(0)"));
        game.onForceTriggerIAU(2);
        assertTrue(prompt() != null && skipShown());
        game.onForceTriggerIAU(0);
        assertNull(prompt());
        assertTrue(reached("callBackSegaState(8)", "callbackStateIAU(1)"));
        game.onForceTriggerIAU(2);
        assertTrue(prompt() != null && skipShown());
        assertTrue(reached("callBackSegaState(7)", "callbackStateIAU(0)"));
    }
}
