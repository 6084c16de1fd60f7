package com.calvotor.ptxpromo;

/**
 * One enabled ad from the metadata: its icon for the launch button, its fullscreen image for the
 * interstitial and the store link opened on tap.
 */
public class PTXPromoAd {
    /** Ad id from the metadata's Ads list; matched against LaunchButtonMeta.FirstAd */
    public String Name;
    public PTXPromoTexture IconTexture;
    public PTXPromoTexture FullscreenTexture;
    public String StoreURL;

    public PTXPromoAd(String name, PTXPromoTexture icon, PTXPromoTexture full, String storeLink) {
        Name = name;
        IconTexture = icon;
        FullscreenTexture = full;
        StoreURL = storeLink;
    }
}
