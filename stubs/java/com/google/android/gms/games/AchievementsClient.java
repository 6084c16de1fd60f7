package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * STAND-IN for the Play Games achievements client (see Games).
 */
public class AchievementsClient {
    /** The achievements the player has unlocked. */
    public static final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(Games.ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        unlocked.add(id);
    }
}
