package com.ironsource.mediationsdk.utils;

/**
 * STAND-IN for the ironSource mediation SDK (an ad service: no ad network is reached); the code
 * only logs its version.
 */
public class IronSourceUtils {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
