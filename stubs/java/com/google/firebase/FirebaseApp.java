package com.google.firebase;

/**
 * STAND-IN for the Firebase app (Firebase services are absent here): the one app the stand-ins of
 * auth and the realtime database belong to.
 */
public class FirebaseApp {
    static final FirebaseApp DEFAULT = new FirebaseApp();

    /** The app the Firebase stand-ins share. */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    private FirebaseApp() {
    }
}
