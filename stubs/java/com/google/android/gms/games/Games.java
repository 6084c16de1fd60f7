package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * STAND-IN for Play Games services (absent here). The clients of a signed-in account and the
 * legacy calls through a connected GoogleApiClient keep the player's achievements and scores in
 * AchievementsClient.unlocked and LeaderboardsClient.scores, and hand out the Intents of the
 * achievements and leaderboards screens.
 */
public final class Games {
    /**
     * A plain string here, where Play services hold an Api object; the stub's builder ignores it
     * anyway.
     */
    public static final Object API = "Games.API";
    public static final Scope SCOPE_GAMES = new Scope("games");
    public static final Scope SCOPE_GAMES_LITE = new Scope("games_lite");
    static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private Games() {
    }

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    /**
     * The activity and account are ignored here: each call makes a new client, and all of them
     * share the static unlocks and scores.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** The legacy achievements calls. */
    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public static void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            AchievementsClient.unlocked.add(id);
        }
    }

    /** The legacy leaderboards calls. */
    public static final class Leaderboards {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            // The stub always keeps the higher score, while a real leaderboard may be set so that
            // lower scores rank better.
            LeaderboardsClient.submit(leaderboardId, score);
        }
    }
}
