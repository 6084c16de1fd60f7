/*
 * A base class for online services in which every method does nothing and every method returning a
 * boolean answers false.
 */
package com.christianwhitehead.rsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for the engine's online module base class (part of the engine, not of this project).
 * The game's online services extend it; its own bodies do nothing.
 */
public class RetroEngineOnline {
    public static int vsState = 0;
    public static boolean dismissedByCode = false;
    public int vsGameLength;
    public int vsItemMode;

    public RetroEngineOnline() {
    }

    public void connect2PVS(int gameLength, int itemMode) {}
    public void createOnlineHelper() {}
    public void disconnect2PVS() {}
    public void send2PVSData(byte[] data, int length) {}
    public boolean startQuickMatch() { return false; }
    public void showGameModesMenu() {}
    public void handleInvitationInboxResult(int resultCode, Intent data) {}
    public void handleSelectPlayersResult(int resultCode, Intent data) {}
    public void validActivityResult(int requestCode, int resultCode, Intent data) {}
    public void showAchievementsScreen() {}
    public void showLeaderboardsScreen() {}
    public void showOnlineSignIn() {}
    public void showOnlineSignInBg() {}
    public void submitAchievement(int id, int status) {}
    public void submitLeaderboard(int id, int score) {}
    public boolean isValid() { return false; }
    public void validDisconnect() {}
    public boolean validIsSignIn() { return false; }
    public void validStart(Activity activity) {}
    public void validStop() {}
    public void showWebView(int id) {}
}
