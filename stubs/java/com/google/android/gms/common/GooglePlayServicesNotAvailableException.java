package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services' exception: thrown by the stand-ins when Play services are
 * needed, since they are absent here.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
