package com.google.firebase.auth;

/**
 * STAND-IN for Firebase's Google provider (see FirebaseAuth): a credential from a Google id token.
 */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
