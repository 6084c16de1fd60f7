package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * STAND-IN for Google sign-in (the account service of Play services is absent here). The sign-in
 * screen is the Intent a client hands out; the Intent it returns says how it went: one with an
 * EXTRA_ACCOUNT_ID signs that account in, any other fails with its EXTRA_STATUS (12501, cancelled,
 * when it has none or when no Intent comes back). The signed-in account stays on the device until
 * sign-out or revoke.
 */
public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_STATUS = "status";
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    /** The device's signed-in account; null while none is. */
    public static GoogleSignInAccount lastSignedIn = null;
    /** The options of the client whose sign-in screen was shown last. */
    static GoogleSignInOptions pendingOptions = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(new Status(status)));
        }
        lastSignedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL));
        return Tasks.forResult(lastSignedIn.forOptions(pendingOptions));
    }
}
