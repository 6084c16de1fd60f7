package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Play Games leaderboards client (see Games). A leaderboard keeps the player's
 * best score.
 */
public class LeaderboardsClient {
    /** The player's best score on each leaderboard. */
    public static final Map<String, Long> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    static void submit(String leaderboardId, long score) {
        Long best = scores.get(leaderboardId);
        if (best == null || score > best) {
            scores.put(leaderboardId, score);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(Games.ACTION_SHOW_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        submit(leaderboardId, score);
    }
}
