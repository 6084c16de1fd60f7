package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services' exception for a fixable Play services install.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String msg) {
        super(msg);
    }
}
