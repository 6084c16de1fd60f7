/*
 * Tests for the Play Games online module: achievements and scores reaching the fake Play clients,
 * the request codes of the Play screens, skipped ids, sign-out on a reconnect answer, the versus
 * menu without a connection, and renewed sign-in. Before each test, device reinstalls the Play
 * packages and empties the fake clients; after each test, clearEngine resets the engine fields the
 * tests change. signedIn runs consent and then signs in as "player-1". screenRequest runs pending
 * work and then drains started activities until one has the wanted action.
 */
package com.calvotor.sonic2px;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvotor.f2fextension.google.PlayGames;
import com.christianwhitehead.rsdk.RetroEngine;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OnlineGooglePlayGSTest {
    @Before
    public void device() {
        // Installs the Play packages and clears the static state of the fake clients, which would
        // otherwise carry over between tests.
        PlayGames.device();
    }

    @After
    public void clearEngine() {
        ShadowF2FAndroidJNI.userAge = -1;
        RetroEngine.onlineCapabilities = 0;
        RetroEngine.gameMode = 0;
        RetroEngine.matchCode = 0;
    }

    private Sonic2Activity signedIn() {
        Sonic2Activity game = PlayGames.startAndConsent();
        PlayGames.signIn(game, "player-1");
        return game;
    }

    /**
     * Returns -1 when no activity with that action was started; the activities it skips are
     * consumed.
     */
    private int screenRequest(Sonic2Activity game, String action) {
        PlayGames.idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
            if (action.equals(started.intent.getAction())) {
                return started.requestCode;
            }
        }
        return -1;
    }

    @Test
    public void achievementsAndScoresReachPlayGamesAndItsScreensShow() {
        Sonic2Activity game = signedIn();
        // Achievement 3 is recorded as "achievement_3"; after scores of 5000 and then 4000 on
        // leaderboard 1, the record still holds 5000.
        RetroEngine.onlineModule.submitAchievement(3, 100);
        RetroEngine.onlineModule.submitLeaderboard(1, 5000);
        RetroEngine.onlineModule.submitLeaderboard(1, 4000);
        assertEquals(Collections.singleton("achievement_3"), AchievementsClient.unlocked);
        assertEquals(Long.valueOf(5000), LeaderboardsClient.scores.get("leaderboard_1"));

        RetroEngine.onlineModule.showAchievementsScreen();
        // Both Play screens are opened with request code 9003.
        assertEquals(9003, screenRequest(game, "com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
        RetroEngine.onlineModule.showLeaderboardsScreen();
        assertEquals(9003, screenRequest(game, "com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    @Test
    public void idsOutOfRangeOrBlankAreSkippedAndNothingGoesOutSignedOut() {
        // Consent without sign-in: the submission is dropped.
        PlayGames.startAndConsent();
        RetroEngine.onlineModule.submitAchievement(0, 100);
        assertTrue(AchievementsClient.unlocked.isEmpty());

        Sonic2Activity game = signedIn();
        // Ids -1 and 12 are outside the handled range, and leaderboard 2 is skipped too even
        // though it lies between them.
        for (int id : new int[] {-1, 12}) {
            RetroEngine.onlineModule.submitAchievement(id, 100);
            RetroEngine.onlineModule.submitLeaderboard(id, 100);
        }
        RetroEngine.onlineModule.submitLeaderboard(2, 100);
        assertTrue(AchievementsClient.unlocked.isEmpty());
        assertTrue(LeaderboardsClient.scores.isEmpty());

        // a screen that answers "reconnect required" signs the player out
        RetroEngine.onlineModule.showAchievementsScreen();
        PlayGames.idle();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // The first activity started for a result here is the achievements screen opened just
        // above.
        shadowOf(game).receiveResult(screen.intent, 10001, null);
        PlayGames.idle();
        assertNull(GoogleSignIn.lastSignedIn);
        assertEquals(0, RetroEngine.onlineCapabilities);
    }

    @Test
    public void theVersusMenuWithoutAConnectionGoesBackToTheGame() {
        // A plain launch with no consent and no sign-in, so no versus connection exists.
        Launch.start();
        RetroEngine.onlineModule.connect2PVS(3, 1);
        PlayGames.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2P VS", shadowOf(menu).getMessage().toString());
        // The positive button sets game mode 8 and shows a disconnection toast.
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayGames.idle();
        assertEquals(8, RetroEngine.gameMode);
        assertEquals("2P VS Mode has been disconnected.", ShadowToast.getTextOfLatestToast());

        RetroEngine.onlineModule.connect2PVS(3, 1);
        PlayGames.idle();
        // Cancelling the menu sets both the match code and the game mode to 1.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        PlayGames.idle();
        assertEquals(1, RetroEngine.matchCode);
        assertEquals(1, RetroEngine.gameMode);
    }

    @Test
    public void thePlayerOrTheEngineCanSignInAgain() {
        Sonic2Activity game = PlayGames.startAndConsent();
        // The first cancelled sign-in is the one started after consent, and the second is the one
        // showOnlineSignIn starts.
        PlayGames.signInFails(game, null);
        RetroEngine.onlineModule.showOnlineSignIn();
        PlayGames.idle();
        PlayGames.signInFails(game, null);

        // back in the game after ten seconds: no new sign-in while the engine is offline ...
        Sonic2Activity.time_start_game = 0;
        game.onWindowFocusChanged(true);
        RetroEngine.onlineModule.showOnlineSignInBg();
        PlayGames.idle();
        assertNull(PlayGames.startedSignInScreen(game));
        // ... and one while it still counts on being online
        RetroEngine.onlineCapabilities = 1;
        Sonic2Activity.time_start_game = 0;
        // With online capabilities set, regaining focus alone starts a new sign-in screen.
        game.onWindowFocusChanged(true);
        assertNotNull(PlayGames.startedSignInScreen(game));
    }
}
