package com.facebook.ads;

/**
 * STAND-IN for the Facebook Audience Network's ad settings (an ad service: no ad network is
 * reached). It keeps whether ads go to a mixed audience, children among them.
 */
public class AdSettings {
    public static boolean mixedAudience = false;

    public static void setMixedAudience(boolean mixed) {
        mixedAudience = mixed;
    }
}
