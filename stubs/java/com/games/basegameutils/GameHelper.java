package com.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * STAND-IN for the Play Games helper class that lives outside this code. Nothing in this program
 * reaches it (the game turns the new Play API on before the online module could build one), so it
 * holds only the members the online module calls: it is never signed in and starts nothing.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
    }

    public void setMaxAutoSignInAttempts(int max) {
    }

    public GoogleApiClient getApiClient() {
        return null;
    }

    public boolean isSignedIn() {
        return false;
    }

    public void beginUserInitiatedSignIn(boolean force) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void disconnect() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
