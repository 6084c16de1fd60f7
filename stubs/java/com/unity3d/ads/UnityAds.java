package com.unity3d.ads;

/**
 * STAND-IN for the Unity Ads SDK (an ad service: no ad network is reached); the code only logs
 * its version.
 */
public class UnityAds {
    public static String getVersion() {
        return "stand-in";
    }
}
