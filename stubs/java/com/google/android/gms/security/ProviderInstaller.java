package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * STAND-IN for Play services' security provider installer. Play services are absent here, so it
 * reports them missing (status 9, SERVICE_INVALID).
 */
public class ProviderInstaller {
    public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(9);
    }
}
