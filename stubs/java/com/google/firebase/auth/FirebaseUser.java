/*
 * Keeps only a uid, name and email, unlike Firebase's much larger abstract user class.
 */
package com.google.firebase.auth;

/**
 * STAND-IN for a Firebase user (see FirebaseAuth).
 */
public class FirebaseUser {
    private final String mUid;
    private final String mDisplayName;
    private final String mEmail;

    FirebaseUser(String uid, String displayName, String email) {
        mUid = uid;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getUid() { return mUid; }
    public String getDisplayName() { return mDisplayName; }
    public String getEmail() { return mEmail; }
}
