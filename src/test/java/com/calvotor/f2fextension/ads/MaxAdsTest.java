/*
 * Robolectric tests of the AppLovin MAX ads manager, started through the private initAdsMgr as the
 * engine starts it. The SDK classes deliver their ad events as main-looper time passes.
 * startWithAds sets the age and consent answers the shadow JNI returns, saves the remove-ads
 * state, starts the ads and idles once, so each test begins with the first loads answered. The
 * tests then check privacy settings, ad unit ids, layouts and popup windows, and the interstitial,
 * banner and reward callbacks the engine receives. The After method restores every static the
 * tests change, including the flag that fails the SDK's next load and the popup-window switch.
 */
package com.calvotor.f2fextension.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.f2fextension.ads.applovinmax.Android_Max_Ads;
import com.calvotor.f2fextension.ads.applovinmax.Android_Max_RewardVideo;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.R;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;
import com.facebook.ads.AdSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

/** AppLovin MAX ads, started as the engine starts them. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsTest {
    /**
     * The remove-ads state under which ads are shown.
     */
    private static final int FREE = Android_IAB.STATE_FREE_ADS_USER;

    /**
     * The program's start, the remove-ads state as billing saves it, then ads started as the engine
     * does (Android_F2F.initAdsMgr) and the SDK's answers delivered.
     */
    static Sonic2Activity startWithAds(int userAge, int adsChoice, int removeAds) throws Exception {
        ShadowF2FAndroidJNI.userAge = userAge;
        ShadowF2FAndroidJNI.adsChoice = adsChoice;
        Sonic2Activity game = Launch.start();
        // the cross-promo grid the ads manager starts too is configured anew, as in a fresh process
        PTXPromo.Config = null;
        savedRemoveAds(removeAds);
        Method initAdsMgr = Android_F2F.class.getDeclaredMethod("initAdsMgr");
        initAdsMgr.setAccessible(true);
        initAdsMgr.invoke(game);
        idle();
        return game;
    }

    /** Billing saves the remove-ads state under UserValue "NoAds" (-1 free, 0 removed, 1 subscribed). */
    static void savedRemoveAds(int state) {
        // Written straight to the saved value; later tests change it mid-test and expect the next
        // show to follow it.
        UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, state);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock so that delayed events, such as an ad closing or a reload,
     * run.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void clearEngine() {
        ShadowF2FAndroidJNI.userAge = -1;
        ShadowF2FAndroidJNI.adsChoice = 1;
        ShadowF2FAndroidJNI.countryType = 0;
        ShadowF2FAndroidJNI.bannerInfo.clear();
        AppLovinSdk.failNextLoad = false;
        Android_Utils.USE_POPUP_WINDOW = false;
    }

    @Test
    public void engineStartsMaxAdsAndAnInterstitialShowsOverTheGame() throws Exception {
        // Country type 1 with age 20 and ads choice 1 must give consent, no do-not-sell and no age
        // restriction.
        ShadowF2FAndroidJNI.countryType = 1;
        Sonic2Activity game = startWithAds(20, 1, FREE);

        Android_Max_Ads ads = (Android_Max_Ads) game.getAdsMgr();
        // The SDK must be built with the manager's own key and the "max" mediation provider.
        assertEquals(ads.getApplovinSDKKey(), Android_Max_Ads.getAppLovinSdk().sdkKey);
        assertEquals("max", Android_Max_Ads.getAppLovinSdk().mediationProvider);
        assertTrue(ShadowF2FAndroidJNI.called("verifyConsentAds()"));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(game));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(game));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(game));
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(3)"));
        // Each of the four interstitial types must report status 0 at start, the same status later
        // seen when a dismissed ad is loaded again.
        for (int type = 0; type < 4; type++) {
            assertTrue(ShadowF2FAndroidJNI.called("callbackInterstitialAds(" + type + ",0)"));
        }
        // the game has no reward video id: its manager reports that it could not start
        assertTrue(ShadowF2FAndroidJNI.called("callbackRewardVideo(-1,-3,0.0,)"));

        // Showing type 1 sends status 1 and hides the GL view under the ad.
        assertEquals(RESULT.S_OK, ads.mInterAds.onShow(Android_Ads.INTERSTITIAL_INTERSTITIAL));
        idle();
        assertTrue(ShadowF2FAndroidJNI.called("callbackInterstitialAds(1,1)"));
        assertEquals(View.INVISIBLE, game.getGLView().getVisibility());
        assertTrue(ads.isInterstitialDisplay());

        wait(3000); // the ad has played and closes
        assertTrue(ShadowF2FAndroidJNI.called("callbackInterstitialAds(1,3)"));
        assertEquals(View.VISIBLE, game.getGLView().getVisibility());
        // Cleared so the reload check cannot match the status 0 reported at start.
        ShadowF2FAndroidJNI.calls.clear();
        wait(5000); // a dismissed ad is loaded again
        assertTrue(ShadowF2FAndroidJNI.called("callbackInterstitialAds(1,0)"));

        // Destroying the manager must report state 4 to the engine.
        ads.onDestroy();
        assertTrue(ShadowF2FAndroidJNI.called("callBackSegaState(4)"));
    }

    @Test
    public void bannerShowsInTheLayoutOfItsTypeWhereTheEngineSaysAndHides() throws Exception {
        // Banner info the shadow engine returns for type 2; with it the banner is expected at the
        // parent's top and scaled to 0.5.
        ShadowF2FAndroidJNI.bannerInfo.put(2, new int[] {0, 0, 50, 0, 0, -1, 100, 0});
        Sonic2Activity game = startWithAds(20, 1, FREE);
        Android_Ads ads = game.getAdsMgr();

        assertEquals(RESULT.S_OK, ads.mBannerAds.onShow(2));
        idle();
        // The banner sits in the view with id native_outer_view inside the layout wrapper, which
        // holds the MaxAdView as its first child.
        ViewGroup outer = game.getLayoutWrapper().findViewById(R.id.native_outer_view);
        // the pause menu's layout puts it at the top
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) outer.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0.5f, outer.getScaleX(), 0.001f);
        assertTrue(outer.getChildAt(0) instanceof MaxAdView);
        // Showing type 2 sends banner state 4, hiding sends 5, and hiding also removes the outer
        // view.
        assertTrue(ShadowF2FAndroidJNI.called("callbackBannerState(2,0,4)"));
        assertTrue(ads.mBannerAds.isDisplay(2));

        assertEquals(RESULT.S_OK, ads.mBannerAds.onHide(2));
        assertTrue(ShadowF2FAndroidJNI.called("callbackBannerState(2,0,5)"));
        assertNull(game.getLayoutWrapper().findViewById(R.id.native_outer_view));
    }

    @Test
    public void bannerStopsWhileTheGameIsPausedAndRefreshesAgainOnResume() throws Exception {
        Sonic2Activity game = startWithAds(20, 1, FREE);
        Android_Ads ads = game.getAdsMgr();
        ads.mBannerAds.onShow(0);
        idle();

        // Pausing the activity takes the banner off display.
        Launch.game.pause();
        assertFalse(ads.mBannerAds.haveDisplay());
        // shown again while paused: it replaces the first and stays hidden
        int layouts = ads.mBannerAds.mainLayout.getChildCount();
        ads.mBannerAds.onShow(0);
        idle();
        assertEquals(layouts, ads.mBannerAds.mainLayout.getChildCount());
        assertEquals(View.INVISIBLE, ads.mBannerAds.layoutBanner.getVisibility());
        ShadowF2FAndroidJNI.calls.clear();
        // A full minute of paused time must send no callbackBannerState(0,0,2).
        wait(60000);
        assertFalse(ShadowF2FAndroidJNI.called("callbackBannerState(0,0,2)"));

        Launch.game.resume();
        assertTrue(ads.mBannerAds.haveDisplay());
        // After resume, 30 seconds of looper time is enough for that callback to arrive.
        wait(30000);
        assertTrue(ShadowF2FAndroidJNI.called("callbackBannerState(0,0,2)"));
    }

    @Test
    public void inPopupModeAPopupBannerShowsInTheWindowAndANormalOneInTheLayout() throws Exception {
        Android_Utils.USE_POPUP_WINDOW = true;
        // With this info and popup mode on, type 2 is shown in bannerWindow, whose content is the
        // banner layout, while type 0 is added to the main layout.
        ShadowF2FAndroidJNI.bannerInfo.put(2, new int[] {7, 0, 100, 10, 20, 320, 50, Gravity.TOP});
        Sonic2Activity game = startWithAds(20, 1, FREE);
        Android_BannerAds banners = game.getAdsMgr().mBannerAds;
        int layouts = banners.mainLayout.getChildCount();

        assertEquals(RESULT.S_OK, banners.onShow(2));
        idle();
        assertTrue(banners.bannerWindow.isShowing());
        assertSame(banners.layoutBanner, banners.bannerWindow.getContentView());
        assertEquals(RESULT.S_OK, banners.onHide(2));
        assertFalse(banners.bannerWindow.isShowing());

        banners.onShow(0);
        idle();
        assertEquals(layouts + 1, banners.mainLayout.getChildCount());
        assertEquals(RESULT.S_OK, banners.onHide(0));
        assertEquals(layouts, banners.mainLayout.getChildCount());
    }

    @Test
    public void noInterstitialOrBannerWhenNotLoadedOrAdsRemoved() throws Exception {
        // Only the first load fails, so its status is -1, and the retry a second later reports
        // status 0.
        AppLovinSdk.failNextLoad = true; // the first load, the prestitial's
        Sonic2Activity game = startWithAds(20, 1, FREE);
        Android_Ads ads = game.getAdsMgr();
        assertTrue(ShadowF2FAndroidJNI.called("callbackInterstitialAds(0,-1)"));

        // An unloaded ad gives S_NOT_EXIST and shows nothing.
        assertEquals(RESULT.S_NOT_EXIST, ads.mInterAds.onShow(0));
        idle();
        assertFalse(ShadowF2FAndroidJNI.called("callbackInterstitialAds(0,1)"));
        wait(1000); // asked again
        assertTrue(ShadowF2FAndroidJNI.called("callbackInterstitialAds(0,0)"));

        // With ads removed, both kinds answer S_NOT_EXIST. A subscriber's show fails with
        // S_FAILED. Neither case shows an ad or hides the GL view.
        savedRemoveAds(Android_IAB.STATE_PREMIUM_USER);
        assertEquals(RESULT.S_NOT_EXIST, ads.mInterAds.onShow(0));
        assertEquals(RESULT.S_NOT_EXIST, ads.mBannerAds.onShow(0));
        savedRemoveAds(Android_IAB.STATE_SUBSCRIPTON_USER);
        assertEquals(RESULT.S_FAILED, ads.mInterAds.onShow(1));
        idle();
        assertFalse(ShadowF2FAndroidJNI.called("callbackInterstitialAds(0,1)"));
        assertFalse(ShadowF2FAndroidJNI.called("callbackInterstitialAds(1,1)"));
        assertEquals(View.VISIBLE, game.getGLView().getVisibility());
    }

    @Test
    public void underTheCoppaAgeAdsUseCoppaIdsAndNoTracking() throws Exception {
        // Age 8 with country type 2 and choice 0 makes the user age restricted. That means the
        // primary SDK key, AdSettings.mixedAudience, no consent, do-not-sell, and coppa ids,
        // except for banner type 2, which keeps its own id.
        ShadowF2FAndroidJNI.countryType = 2;
        Sonic2Activity game = startWithAds(8, 0, FREE);
        Android_Max_Ads ads = (Android_Max_Ads) game.getAdsMgr();

        assertEquals("YOUR_APPLOVIN_SDK_KEY_PRIMARY", Android_Max_Ads.getAppLovinSdk().sdkKey);
        assertTrue(AdSettings.mixedAudience);
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(game));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(game));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(game));
        assertEquals("max-prestitial-coppa", ads.mInterAds.getInterstitialByType(0).getAdsID());
        assertEquals("max-xpromotion-coppa", ads.mInterAds.getInterstitialByType(3).getAdsID());
        assertEquals("max-banner-320x50-coppa", ads.mBannerAds.mListBanners[0].getAdsID());
        assertEquals("max-banner-popjam", ads.mBannerAds.mListBanners[2].getAdsID());
    }

    @Test
    public void rewardVideoReportsLoadStartRewardAndEnd() throws Exception {
        Sonic2Activity game = startWithAds(20, 1, FREE);
        // An anonymous subclass supplies the ad id, because the game's own reward manager has
        // none.
        Android_RewardVideo reward = new Android_Max_RewardVideo() {
            @Override
            protected String getAdsID(int type) {
                return "max-reward";
            }
        };
        assertEquals(RESULT.S_OK, reward.onInit(game));
        // Not available until idling delivers the load and its status 0.
        assertEquals(RESULT.S_FAILED, reward.isAvailable(0));
        idle();
        assertTrue(ShadowF2FAndroidJNI.called("callbackRewardVideo(0,0,0.0,)"));
        assertEquals(RESULT.S_OK, reward.isAvailable(0));

        // A negative type is rejected with S_NOT_EXIST.
        assertEquals(RESULT.S_NOT_EXIST, reward.onShow(-1));
        assertEquals(RESULT.S_OK, reward.onShow(0));
        idle();
        // Showing sends status 1. Statuses 4 and 2 arrive only after three seconds, and the video
        // is then unavailable until it loads again.
        assertTrue(ShadowF2FAndroidJNI.called("callbackRewardVideo(0,1,0.0,)"));
        assertFalse(ShadowF2FAndroidJNI.called("callbackRewardVideo(0,4,0.0,)"));
        wait(3000);
        assertTrue(ShadowF2FAndroidJNI.called("callbackRewardVideo(0,4,0.0,)"));
        assertTrue(ShadowF2FAndroidJNI.called("callbackRewardVideo(0,2,0.0,)"));
        assertEquals(RESULT.S_FAILED, reward.isAvailable(0));
    }
}
