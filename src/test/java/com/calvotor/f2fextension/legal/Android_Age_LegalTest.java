/*
 * Robolectric tests that drive the age and legal consent manager through engine callbacks and taps
 * on its dialogs. They check which dialog events reach the shadowed JNI layer, and what completing
 * the consent flow starts. Each test first calls startGame, which sets the age the shadowed engine
 * reports, prepares a Play device, launches the program and installs an online module that records
 * helper creation. startedByCompletion then runs pending main-thread work and folds three effects
 * into one string in a fixed order, so a test compares against values such as "billing play online
 * ". clearEngine puts the shadow's static settings back after every test.
 */
package com.calvotor.f2fextension.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.google.PlayGames;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.RetroEngineOnline;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Android_Age_LegalTest {
    /** The online helper the completed flow creates, seen from the online module. */
    private final StringBuilder online = new StringBuilder();
    /**
     * Set by startGame and read by every helper below, so startGame has to run before any of them.
     */
    private Sonic2Activity game;

    /**
     * The age goes into the shadow before the launch, so the age manager sees it from the start.
     */
    private Sonic2Activity startGame(int userAge) {
        ShadowF2FAndroidJNI.userAge = userAge;
        PlayGames.device();
        game = Launch.start();
        // Installed after Launch.start, which resets onlineModule to null; each createOnlineHelper
        // call appends "online " to the shared builder.
        RetroEngine.onlineModule = new RetroEngineOnline() {
            @Override
            public void createOnlineHelper() {
                online.append("online ");
            }
        };
        return game;
    }

    /** What completing the flow started: billing set up, the Play sign-in screen, the online helper. */
    private String startedByCompletion() {
        // Completion work posted to the main thread has to run before the three effects are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads a private flag of the billing manager by reflection; it is true once billing setup
        // has finished.
        boolean billing = ReflectionHelpers.getField(game.getIABMgr(), "mIsInitIAPServiceComplete");
        // Drains the activities started for a result up to the first sign-in screen, so a later
        // call only sees newer starts.
        boolean play = PlayGames.startedSignInScreen(game) != null;
        // With billing set up, no sign-in screen and no helper, this yields "billing ", which is
        // what the under-age test expects.
        return (billing ? "billing " : "") + (play ? "play " : "") + online;
    }

    /**
     * The defaults written back here (age -1, ads choice 1, region 0, no strings) are what tests
     * that set nothing rely on.
     */
    @After
    public void clearEngine() {
        ShadowF2FAndroidJNI.userAge = -1;
        ShadowF2FAndroidJNI.adsChoice = 1;
        ShadowF2FAndroidJNI.regionType = 0;
        ShadowF2FAndroidJNI.strings.clear();
    }

    /**
     * Calls the legal entry point the way the engine would, then idles so that the dialog posted
     * to the main thread is attached before anything is looked up.
     */
    private void engineShows(int type, int state) {
        Android_Age.CALLBACK_showLegalDialog(type, state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the view up inside the layout wrapper, so tapping a dialog that has already been
     * removed fails with a null view.
     */
    private void tap(int id) {
        game.getLayoutWrapper().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the text the shadow records for each native call, such as "legalDialogEvent(0,18)"
     * for type 0 and event 18.
     */
    private boolean reached(String call) {
        return ShadowF2FAndroidJNI.called(call);
    }

    @Test
    public void agreeingAndCompletingTheFlowStartsBillingPlayAndOnline() {
        // The body text from the engine carries a %s, which the dialog fills to give "Platform
        // Game keeps your data".
        ShadowF2FAndroidJNI.strings.put(101006, "%s keeps your data");
        startGame(20);
        assertTrue(game.getAgeMgr() instanceof Android_Age_Legal);

        // Showing type 0 in state 1 is echoed back to the engine as event (0,1), and the terms
        // link points at URL 0 from the JNI layer.
        engineShows(0, 1);
        View dialog = game.getLayoutWrapper().findViewById(R.id.legal_handle_btn_agree);
        assertNotNull(dialog);
        assertTrue(reached("legalDialogEvent(0,1)"));
        assertEquals("Platform Game keeps your data", ((TextView) game.findViewById(R.id.legal_handle_body_top)).getText().toString());
        Spanned tou = (Spanned) ((TextView) game.findViewById(R.id.textViewToU)).getText();
        assertEquals(F2FAndroidJNI.getURL(0), tou.getSpans(0, tou.length(), URLSpan.class)[0].getURL());

        // Agreeing reports (0,18) and removes the dialog, but nothing is started yet because the
        // flow is not complete.
        tap(R.id.legal_handle_btn_agree);
        assertTrue(reached("legalDialogEvent(0,18)"));
        assertNull(game.getLayoutWrapper().findViewById(R.id.legal_handle_btn_agree));
        assertEquals("", startedByCompletion());

        // Last state 19 with result 0 completes the flow, so billing, the Play sign-in screen and
        // the online helper all start.
        Android_Age.CALLBACK_legalCallBackState(19, 0);
        assertEquals("billing play online ", startedByCompletion());
        assertTrue(Android_Age.haveCompleteAllState());
        assertTrue(Android_Age.isEnoughAge());
    }

    @Test
    public void eachDialogReportsItsButtonsToTheEngine() {
        startGame(20);
        // For type 1, confirm reports 24 and back reports 40, alongside the show events for states
        // 1 and 4.
        engineShows(1, 1);
        tap(R.id.legal_selection_ads_btn_confirm);
        engineShows(1, 4);
        tap(R.id.legal_selection_ads_btn_back);
        assertTrue(reached("legalDialogEvent(1,1)") && reached("legalDialogEvent(1,24)"));
        assertTrue(reached("legalDialogEvent(1,4)") && reached("legalDialogEvent(1,40)"));

        engineShows(2, 1);
        tap(R.id.legal_improve_ads_confirm_btn_confirm);
        engineShows(2, 1);
        View back = game.findViewById(R.id.legal_improve_ads_confirm_btn_back);
        back.performClick();
        // The count is taken after the first back click has closed the dialog, so the second click
        // on the detached view must add no call.
        int events = ShadowF2FAndroidJNI.calls.size();
        back.performClick();
        assertTrue(reached("legalDialogEvent(2,1042)") && reached("legalDialogEvent(2,72)"));
        assertEquals("a closed dialog reports nothing", events, ShadowF2FAndroidJNI.calls.size());

        engineShows(3, 1);
        tap(R.id.legal_selection_ads_btn_confirm);
        assertTrue(reached("legalDialogEvent(3,1042)"));
        // Type 3 reports 1042 when confirmed unchanged and 530 when confirmed after picking the
        // generic option; on the next show, interest-based is checked again.
        engineShows(3, 1);
        tap(R.id.legal_selection_ads_generic);
        assertFalse(((RadioButton) game.findViewById(R.id.legal_selection_ads_interst_based)).isChecked());
        tap(R.id.legal_selection_ads_btn_confirm);
        assertTrue(reached("legalDialogEvent(3,530)"));
        engineShows(3, 1);
        assertTrue(((RadioButton) game.findViewById(R.id.legal_selection_ads_interst_based)).isChecked());
        tap(R.id.legal_selection_ads_btn_back);
        assertTrue(reached("legalDialogEvent(3,72)"));

        // Type 4 adds no view to the wrapper and sends no show event.
        int views = game.getLayoutWrapper().getChildCount();
        engineShows(4, 1);
        assertEquals(views, game.getLayoutWrapper().getChildCount());
        assertFalse(reached("legalDialogEvent(4,1)"));
    }

    @Test
    public void underAgeKeepsTheOnlineHelperOffAndFollowsTheEnginesAdsChoice() {
        // Ads choice 0 and region 2 are set before the launch, so the manager starts with them.
        ShadowF2FAndroidJNI.adsChoice = 0;
        ShadowF2FAndroidJNI.regionType = 2;
        startGame(10);

        assertFalse(Android_Age.isEnoughAge());
        assertFalse(Android_Age.DEVICE_isEnoughAge(game));
        assertEquals(0, Android_Age.getAdsChoose());
        // getAdsChoose returns the shadow's new value straight away, so it is read on each call
        // rather than kept from startup.
        ShadowF2FAndroidJNI.adsChoice = 1;
        assertEquals(1, Android_Age.getAdsChoose());

        Android_Age_Legal legal = (Android_Age_Legal) game.getAgeMgr();
        // INTERNAL_isRegionType is true only for the region the engine reports (2 here).
        assertTrue(legal.INTERNAL_isRegionType(2));
        assertFalse(legal.INTERNAL_isRegionType(0));

        Android_Age.CALLBACK_legalCallBackState(19, 0);
        // For a ten-year-old the completed flow sets up billing only: no Play sign-in screen and
        // no online helper.
        assertEquals("billing ", startedByCompletion());
    }

    @Test
    public void onlyTheCompletedLastStateCompletesTheFlow() {
        startGame(20);
        // State 14 followed by state 19 with result 1 leaves the flow incomplete and starts
        // nothing.
        Android_Age.CALLBACK_legalCallBackState(14, 0);
        Android_Age.CALLBACK_legalCallBackState(19, 1);
        assertFalse(Android_Age.haveCompleteAllState());
        assertEquals("", startedByCompletion());

        Android_Age legal = game.getAgeMgr();
        // Of the pairs checked, only state 19 with result 0 counts as complete.
        assertTrue(legal.isCompleteALlState(19, 0));
        assertFalse(legal.isCompleteALlState(19, 2));
        assertFalse(legal.isCompleteALlState(17, 0));
    }
}
