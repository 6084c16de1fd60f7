package com.calvotor.ptxpromo;

import java.util.ArrayList;

/**
 * Result of PTXPromoDataParser.ParseMetadata.
 */
public class PTXPromoMetaData {
    /** SystemEnabled from the meta root; only checked when PTXConfiguration.CheckSystem is set */
    public boolean IsSystemEnabled;
    /** Localised "press to play" text, or null when the metadata has none */
    public String PressToPlayString;
    /** Ads in metadata order; the index is also the interstitial page index */
    public ArrayList<PTXPromoAd> allAds = new ArrayList<PTXPromoAd>();
    public LaunchButtonMetaData LaunchButtonMeta;

    public PTXPromoMetaData() {
        LaunchButtonMeta = new LaunchButtonMetaData();
    }

    /**
     * Launch button settings from the meta root.
     */
    public static class LaunchButtonMetaData {
        /** Name of the ad the launch button shows first; null when the metadata has no FirstAd */
        public String FirstAd;
    }
}
