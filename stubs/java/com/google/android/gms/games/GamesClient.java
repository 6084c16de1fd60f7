package com.google.android.gms.games;

import android.view.View;

/**
 * STAND-IN for the Play Games client (see Games): it shows no pop-ups, so where they would show
 * is not kept.
 */
public class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
