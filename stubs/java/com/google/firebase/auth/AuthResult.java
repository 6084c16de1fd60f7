package com.google.firebase.auth;

/**
 * STAND-IN for the result of a Firebase sign-in (see FirebaseAuth); the user is read from the
 * FirebaseAuth afterwards.
 */
public class AuthResult {
    AuthResult() {
    }
}
