package com.google.firebase.auth;

/**
 * STAND-IN for a Firebase sign-in credential (see FirebaseAuth).
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
