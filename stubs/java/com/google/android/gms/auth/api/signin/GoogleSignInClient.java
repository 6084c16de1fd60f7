package com.google.android.gms.auth.api.signin;

/**
 * STAND-IN for Play services' sign-in client (Play services are absent here). The billing manager
 * only declares a field of this type, so it has no members yet.
 */
public class GoogleSignInClient {
}
