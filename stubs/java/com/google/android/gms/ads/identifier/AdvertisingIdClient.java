package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * STAND-IN for Play services' advertising id client. The id lives in Play services, which are
 * absent here, so the lookup reports them missing (status 9, SERVICE_INVALID).
 */
public class AdvertisingIdClient {
    public static class Info {
        public String getId() {
            return null;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(9);
    }
}
