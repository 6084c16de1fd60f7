package com.google.android.gms.games;

import android.view.View;

/**
 * STAND-IN for the Play Games client (see Games): where its pop-ups would show.
 */
public class GamesClient {
    View popupView;
    int popupGravity;

    GamesClient() {
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }

    public void setGravityForPopups(int gravity) {
        popupGravity = gravity;
    }
}
