package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * STAND-IN for the Google sign-in client (see GoogleSignIn): the sign-in screen, the silent
 * sign-in with the device's account, sign-out and revoke.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = mOptions;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Succeeds with the device's account; with none the player has to sign in on the screen. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedIn == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignIn.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(GoogleSignIn.lastSignedIn.forOptions(mOptions));
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }
}
