package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

/**
 * STAND-IN for the sign-in options (see GoogleSignIn). Of what a client asks for, only the id
 * token's web client id changes what the stand-in hands back.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String idTokenAudience;

    private GoogleSignInOptions(String idTokenAudience) {
        this.idTokenAudience = idTokenAudience;
    }

    public static class Builder {
        private String mIdTokenAudience;

        public Builder(GoogleSignInOptions options) {
            mIdTokenAudience = options.idTokenAudience;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mIdTokenAudience = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIdTokenAudience);
        }
    }
}
