package com.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * STAND-IN for the Play Games helper class that lives outside this code (used only when the new
 * Play API is off). It owns a legacy GoogleApiClient with the Games API: starting connects it up
 * to the allowed number of automatic attempts, a player's request always connects, and the
 * listener hears how it went.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private final Activity mActivity;
    private GoogleApiClient mClient;
    private GameHelperListener mListener;
    private int mMaxAutoSignInAttempts = Integer.MAX_VALUE;
    private int mAutoSignInAttempts = 0;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mClient = new GoogleApiClient.Builder(mActivity, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                mListener.onSignInSucceeded();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                mListener.onSignInFailed();
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                mListener.onSignInFailed();
            }
        }).addApi(Games.API, Games.GamesOptions.builder().build()).build();
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.isConnected();
    }

    public void beginUserInitiatedSignIn(boolean force) {
        mClient.connect();
    }

    public void onStart(Activity activity) {
        if (!mClient.isConnected() && mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            mAutoSignInAttempts++;
            mClient.connect();
        }
    }

    public void onStop() {
        mClient.disconnect();
    }

    public void disconnect() {
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
