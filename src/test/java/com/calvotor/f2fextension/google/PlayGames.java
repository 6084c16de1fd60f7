package com.calvotor.f2fextension.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calvotor.f2fextension.Android_Age;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A device with Play services and Play Games, fresh Google services, and the program on it. */
public class PlayGames {
    public static final int RC_SIGN_IN = 9002;

    /** Play services and Play Games installed; nobody signed in; the services hold nothing. */
    public static void device() {
        for (String name : new String[] {"com.google.android.gms", "com.google.android.play.games"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        GoogleSignIn.lastSignedIn = null;
        AchievementsClient.unlocked.clear();
        LeaderboardsClient.scores.clear();
        FirebaseRemoteConfig.values.clear();
        FirebaseDatabase.instance = null;
    }

    /** The program started for a grown-up player who then completes the consent flow. */
    public static Sonic2Activity startAndConsent() {
        ShadowF2FAndroidJNI.userAge = 20;
        Sonic2Activity game = Launch.start();
        Android_Age.CALLBACK_legalCallBackState(19, 0);
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in screen the program started since the last look; null when it started none. */
    public static Intent startedSignInScreen(Sonic2Activity game) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
            if (GoogleSignIn.ACTION_SIGN_IN.equals(started.intent.getAction())) {
                assertEquals(RC_SIGN_IN, started.requestCode);
                return started.intent;
            }
        }
        return null;
    }

    private static Intent signInScreen(Sonic2Activity game) {
        Intent screen = startedSignInScreen(game);
        assertNotNull("no sign-in screen", screen);
        return screen;
    }

    /** The player signs in as id on the sign-in screen the program started last. */
    public static void signIn(Sonic2Activity game, String id) {
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Player " + id);
        shadowOf(game).receiveResult(signInScreen(game), Activity.RESULT_OK, account);
        idle();
    }

    /** The sign-in screen the program started last ends with this status (null data: cancelled). */
    public static void signInFails(Sonic2Activity game, Integer status) {
        Intent data = status == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, (int) status);
        shadowOf(game).receiveResult(signInScreen(game), Activity.RESULT_CANCELED, data);
        idle();
    }
}
