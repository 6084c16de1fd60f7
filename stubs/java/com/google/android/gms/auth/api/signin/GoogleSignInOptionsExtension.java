package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/**
 * STAND-IN for the sign-in options extension interface (see GoogleSignIn).
 */
public interface GoogleSignInOptionsExtension {
    int getExtensionType();
    List<Scope> getImpliedScopes();
    Bundle toBundle();
}
