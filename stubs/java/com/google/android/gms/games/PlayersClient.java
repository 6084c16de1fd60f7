package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * STAND-IN for the Play Games players client (see Games): the Intent of the player search screen.
 */
public class PlayersClient {
    PlayersClient() {
    }

    public Task<Intent> getPlayerSearchIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SEARCH_PLAYERS"));
    }
}
