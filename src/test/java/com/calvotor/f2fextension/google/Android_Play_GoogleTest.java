/*
 * Checks Google Play Games sign-in and the in-app update values read from Firebase Remote Config.
 * Each test sets the device up with PlayGames.device(), launches the game through
 * PlayGames.startAndConsent and drives sign-in results with the PlayGames helpers. Outcomes are
 * read from the calls ShadowF2FAndroidJNI records, RetroEngine.onlineCapabilities, GoogleSignIn's
 * last signed-in account and FirebaseAuth's current user. @After resets the user age and the
 * online capabilities, both static, so they do not carry into the next test.
 */
package com.calvotor.f2fextension.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Android_Play_GoogleTest {
    @Before
    public void device() {
        PlayGames.device();
    }

    @After
    public void clearEngine() {
        ShadowF2FAndroidJNI.userAge = -1;
        RetroEngine.onlineCapabilities = 0;
    }

    private Sonic2Activity start() {
        return PlayGames.startAndConsent();
    }

    @Test
    public void consentStartsTheSignInWhichConnectsTheGameOnline() {
        Sonic2Activity game = start();
        // Consent alone must already have sent state 9; clearing the calls means the state 10
        // checked below can only come from the sign-in.
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(9)"));
        ShadowF2FAndroidJNI.calls.clear();

        PlayGames.signIn(game, "player-1");

        assertEquals("player-1", GoogleSignIn.lastSignedIn.getId());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(10)"));
        // A signed-in game reports online capability 1, and the analytics user property for
        // personalized ads is set to the string "true".
        assertEquals(1, RetroEngine.onlineCapabilities);
        assertTrue(game.isSignedIn());
        assertEquals("true", FirebaseAnalytics.getInstance(game).userProperties.get("allow_personalized_ads"));
    }

    @Test
    public void aFailedSignInIsRetriedTwiceThenTheGameStaysOffline() {
        Sonic2Activity game = start();
        // Failure code 7 is given three times, each followed by one second of looper time, which
        // runs any retry posted with a delay of up to a second. After the third failure no sign-in
        // screen is started, so two retries is the limit.
        PlayGames.signInFails(game, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlayGames.signInFails(game, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cleared before the last failure, so the state 10 checked below comes from giving up, not
        // from an earlier attempt.
        ShadowF2FAndroidJNI.calls.clear();
        PlayGames.signInFails(game, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(PlayGames.startedSignInScreen(game));
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(10)"));
        assertEquals(0, RetroEngine.onlineCapabilities);
        assertFalse(game.isSignedIn());
    }

    @Test
    public void aCancelledOrRefusedSignInEndsAtOnce() {
        // The engine string under key 73 is given a value so the dialog's message can be matched
        // against it.
        ShadowF2FAndroidJNI.strings.put(73, "Sign-in failed");
        Sonic2Activity game = start();
        // Unlike code 7, failure code 4 is not retried: the dialog shows at once and the game
        // stays signed out.
        PlayGames.signInFails(game, 4);
        assertEquals("Sign-in failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(game.isSignedIn());

        // Action 0 starts a new sign-in; failing it with no code ends it with no new sign-in
        // screen and the game offline.
        game.onHandleGGPLay(0, true);
        PlayGames.signInFails(game, null);
        assertNull(PlayGames.startedSignInScreen(game));
        assertEquals(0, RetroEngine.onlineCapabilities);
        // a cancelled sign-in is not tried again silently on resume
        ShadowF2FAndroidJNI.calls.clear();
        // After a sign-out a resume tries a silent sign-in and sends state 9, as the next test
        // shows; after a cancelled sign-in it must not.
        Launch.game.pause().resume();
        PlayGames.idle();
        assertFalse(ShadowF2FAndroidJNI.called("callBackSegaState(9)"));
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(10)"));
    }

    @Test
    public void signOutRevokeAndTheSilentSignInOnResume() {
        Sonic2Activity game = start();
        PlayGames.signIn(game, "player-1");

        // After action 1 both the Google account and the Firebase user are gone and the game is
        // offline.
        game.onHandleGGPLay(1, true);
        PlayGames.idle();
        assertNull(GoogleSignIn.lastSignedIn);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, RetroEngine.onlineCapabilities);

        ShadowF2FAndroidJNI.calls.clear();
        // After a sign-out, unlike after a cancel, the resume tries the silent sign-in, but it
        // does not sign the game in by itself.
        Launch.game.pause().resume();
        PlayGames.idle();
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(9)"));
        assertFalse(game.isSignedIn());
        assertEquals(0, RetroEngine.onlineCapabilities);

        game.onHandleGGPLay(0, true);
        PlayGames.signIn(game, "player-1");
        assertEquals(1, RetroEngine.onlineCapabilities);
        // Action 2 with false leaves a newly signed-in game just as offline, with no account.
        game.onHandleGGPLay(2, false);
        PlayGames.idle();
        assertNull(GoogleSignIn.lastSignedIn);
        assertEquals(0, RetroEngine.onlineCapabilities);
    }

    @Test
    public void remoteConfigSendsTheUpdateValuesOrTheDefaults() {
        // The old key is sent field by field, with force arriving as 1.0 though its JSON holds 1
        // and ios_version not sent at all; the new key's JSON is passed on unchanged with true.
        String versions = "{\"versions\":[{\"from\":\"0.0.0\",\"to\":\"3.6.9\",\"force\":1}]}";
        FirebaseRemoteConfig.values.put("in_app_update", "{\"version\":\"3.7.0\",\"force\":1,\"ios_version\":\"9.0\"}");
        FirebaseRemoteConfig.values.put("new_in_app_update", versions);
        PlayGames.startAndConsent();
        assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(version,3.7.0)"));
        assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(force,1.0)"));
        assertFalse(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(ios_version,9.0)"));
        assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUJSONConfig(true," + versions + ")"));
        assertFalse(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(version,0.0.0)"));

        // Recorded calls are not cleared between launches, which is why the first launch was
        // checked to send no 0.0.0 default; with Remote Config empty, this launch sends version
        // 0.0.0, force 0 and a default JSON flagged false.
        FirebaseRemoteConfig.values.clear();
        PlayGames.startAndConsent();
        assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(version,0.0.0)"));
        assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(force,0)"));
        assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUJSONConfig(false,{\"versions\" : [{\"from\" : \"0.0.0\",\"to\" : \"inf\",\"force\" : 0}]})"));

        // firebaseFeature is static on the shadow, so finally restores it even if an assertion
        // fails; with it off, the JSON callback is absent while the old defaults are still sent.
        try {
            ShadowF2FAndroidJNI.firebaseFeature = false;
            FirebaseRemoteConfig.values.put("new_in_app_update", versions);
            PlayGames.startAndConsent();
            assertTrue(ShadowF2FAndroidJNI.called("onReceiveInfoIAUConfig(version,0.0.0)"));
            assertFalse(ShadowF2FAndroidJNI.calls.toString().contains("onReceiveInfoIAUJSONConfig"));
        } finally {
            ShadowF2FAndroidJNI.firebaseFeature = true;
        }
    }
}
