package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * STAND-IN for Firebase authentication (absent here). An anonymous sign-in makes a new user with
 * its own uid and no name or email; a Google credential signs in the user of its account.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser mCurrentUser = null;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private FirebaseAuth() {
    }

    public FirebaseApp getApp() {
        return FirebaseApp.getInstance();
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        mCurrentUser = new FirebaseUser(UUID.randomUUID().toString(), null, null);
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        mCurrentUser = new FirebaseUser(credential.idToken, null, null);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
