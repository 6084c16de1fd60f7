package com.google.android.gms.auth.api.signin;

/**
 * STAND-IN for a signed-in Google account (see GoogleSignIn). It carries an id token only when
 * the client asked for one for a web client id.
 */
public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mEmail;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, String email) {
        this(id, displayName, email, null);
    }

    private GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
        mIdToken = idToken;
    }

    /** The account as a client with these options sees it. */
    GoogleSignInAccount forOptions(GoogleSignInOptions options) {
        if (options == null || options.idTokenAudience == null) {
            return this;
        }
        return new GoogleSignInAccount(mId, mDisplayName, mEmail, options.idTokenAudience + ":" + mId);
    }

    public String getId() { return mId; }
    public String getDisplayName() { return mDisplayName; }
    public String getEmail() { return mEmail; }
    public String getIdToken() { return mIdToken; }
    public boolean isExpired() { return false; }
}
