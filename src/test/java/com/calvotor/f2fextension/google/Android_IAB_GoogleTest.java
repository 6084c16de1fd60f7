/*
 * Checks the Google Play billing layer against a BillingClient whose static owned list and
 * billingUnavailable flag each test sets. startAndConsent launches the game at age 20, registers
 * an extra consumable item, completes the consent flow and waits for the catalog. fromEngine runs
 * a purchase on a separate thread and then drains the main looper. Results are read from the
 * engine calls ShadowF2FAndroidJNI records, the saved no-ads value and Android_IAB's static
 * ad-state queries. The @After method empties the store and resets the age so each test starts
 * from the same state.
 */
package com.calvotor.f2fextension.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.sonic2px.Launch;
import com.calvotor.sonic2px.Sonic2Activity;
import com.christianwhitehead.rsdk.ShadowF2FAndroidJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Android_IAB_GoogleTest {
    /**
     * Kept so the store-link test can read the activities this game started.
     */
    private Sonic2Activity game;

    /** The game starts, the engine lists an item of its own and the player completes the consent flow. */
    private Android_IAB_Google startAndConsent() throws InterruptedException {
        // The engine's reported age has to be in place before the game starts.
        ShadowF2FAndroidJNI.userAge = 20;
        game = Launch.start();
        Android_IAB_Google iab = (Android_IAB_Google) game.getIABMgr();
        // Added before consent; the catalog then lists it with type 0 next to remove_ads and
        // premium_subscription.
        iab.addListItemIAP("coins", Android_IAB.IAP_CONSUMABLE_ITEM);
        // Completes the consent flow, which is what sets off the catalog query waited for below.
        Android_Age.CALLBACK_legalCallBackState(19, 0);
        // the catalog is asked for on a thread of its own; the store answers on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 1000 times, 5 ms apart, so about 5 seconds at most, draining the main looper
        // each round. It stops early once a product is available or billing is unavailable,
        // because in that case no catalog arrives.
        for (int i = 0; i < 1000 && !BillingClient.billingUnavailable && !iab.isProductAvailable(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return iab;
    }

    /** The engine calls in from its GL thread; what that posts to the main thread then runs. */
    private void fromEngine(Runnable call) throws InterruptedException {
        // join makes sure the call has finished before idle() runs the main-thread work it posted;
        // without it idle could drain the queue before anything was posted.
        Thread gl = new Thread(call);
        gl.start();
        gl.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean reached(String call) {
        return ShadowF2FAndroidJNI.called(call);
    }

    private static int savedNoAds() {
        // -2 comes back only when nothing is saved, which keeps a missing value apart from the -1
        // and state values the tests expect.
        return UserValue.getValueDataInt(F2FAndroidJNI.NO_AD_SAVE, -2);
    }

    @After
    public void clearStoreAndEngine() {
        // These are static on BillingClient and would otherwise leak into the next test.
        BillingClient.owned.clear();
        BillingClient.billingUnavailable = false;
        ShadowF2FAndroidJNI.userAge = -1;
    }

    @Test
    public void consentLoadsTheCatalogAndRestoresNothingOwned() throws InterruptedException {
        startAndConsent();

        // With nothing owned, every product is listed and gets code 11; remove_ads and
        // premium_subscription get the restore callbacks with code 3, and coins does not.
        assertTrue(reached("setSupportPlayPass()"));
        assertTrue(reached("addItemIAP(remove_ads,0.99 USD,2,true)"));
        assertTrue(reached("addItemIAP(premium_subscription,0.99 USD,3,true)"));
        assertTrue(reached("addItemIAP(coins,0.99 USD,0,true)"));
        assertTrue(reached("callbackIAP(remove_ads,11,false)") && reached("callbackIAP(coins,11,false)"));
        assertTrue(reached("callbackIAP(remove_ads,3,true)") && reached("callbackIAP(remove_ads,1,true)"));
        assertTrue(reached("callbackIAP(premium_subscription,3,true)"));
        assertFalse(reached("callbackIAP(coins,3,true)"));
        // Nothing restored leaves -1 saved for both the no-ads and the previous subscription
        // value, so the user stays free-with-ads and banners of type 0 may show.
        assertTrue(reached("infoPlayPassChangeHandler(-2,-1)"));
        assertTrue(reached("setPremiumUserInfo(remove_ads,-1)"));
        assertEquals(-1, savedNoAds());
        assertEquals(-1, UserValue.getValueDataInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, -2));
        assertEquals(Android_IAB.STATE_FREE_ADS_USER, Android_IAB.stateUserRemoveAds());
        assertTrue(Android_Utils.canShowBannerWithType(0));
    }

    @Test
    public void ownedRemoveAdsIsRestoredAndTurnsAdsOff() throws InterruptedException {
        // Owned before launch, so the restore at startup must leave it acknowledged, report code 5
        // and turn ads off.
        Purchase removeAds = new Purchase("remove_ads", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED, false);
        BillingClient.owned.add(removeAds);
        final Android_IAB_Google iab = startAndConsent();

        assertTrue(reached("callbackIAP(remove_ads,5,true)"));
        assertTrue(reached("setPremiumUserInfo(remove_ads,0)"));
        assertTrue(removeAds.isAcknowledged());
        assertEquals(Android_IAB.STATE_PREMIUM_USER, savedNoAds());
        assertTrue(Android_IAB.isUserRemoveAds());
        assertFalse(Android_Utils.canShowBannerWithType(0));

        // buying it again opens no purchase screen
        fromEngine(() -> iab.purchaseProducts("remove_ads"));
        // The repeat purchase reports code 5 and never code 4, which a started purchase reports
        // first, as the cancelled test shows.
        assertTrue(reached("callbackIAP(remove_ads,5,false)"));
        assertFalse(reached("callbackIAP(remove_ads,4,false)"));
    }

    @Test
    public void aCancelledPurchaseChangesNothing() throws InterruptedException {
        final Android_IAB_Google iab = startAndConsent();
        // With the recorded calls cleared, the next assertion requires exactly codes 4 and then 2,
        // in that order and with nothing else.
        ShadowF2FAndroidJNI.calls.clear();

        fromEngine(() -> iab.purchaseProducts("remove_ads"));
        assertEquals(Arrays.asList("callbackIAP(remove_ads,4,false)", "callbackIAP(remove_ads,2,false)"), ShadowF2FAndroidJNI.calls);
        assertEquals(Android_IAB.STATE_FREE_ADS_USER, savedNoAds());
    }

    @Test
    public void aBoughtItemIsConsumedOrAcknowledgedByItsTypeAndTracked() throws InterruptedException {
        final Android_IAB_Google iab = startAndConsent();
        // Cleared so that only the two purchases of this test are compared.
        AppsFlyerLib.getInstance().events.clear();
        Purchase coins = new Purchase("coins", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED, false);
        Purchase removeAds = new Purchase("remove_ads", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED, false);
        // Both are put into owned before buying, so the purchase flow finds each one bought.
        BillingClient.owned.addAll(Arrays.asList(coins, removeAds));

        fromEngine(() -> iab.purchaseProducts("coins"));
        assertTrue(reached("callbackIAP(coins,4,false)") && reached("callbackIAP(coins,0,false)"));
        // The consumable is consumed, so the store no longer lists it as owned.
        assertFalse("consumed", BillingClient.owned.contains(coins));

        // remove_ads is acknowledged instead, stays owned and moves the saved no-ads value to the
        // premium state.
        fromEngine(() -> iab.purchaseProducts("remove_ads"));
        assertTrue(reached("callbackIAP(remove_ads,0,false)"));
        assertTrue(removeAds.isAcknowledged() && BillingClient.owned.contains(removeAds));
        assertEquals(Android_IAB.STATE_PREMIUM_USER, savedNoAds());
        List<String> tracked = new ArrayList<>();
        // Each event becomes its name plus its sku, giving one purchase event per item in the
        // order bought.
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().events) {
            tracked.add(event.name + " " + event.values.get("sku"));
        }
        assertEquals(Arrays.asList("af_purchase coins", "af_purchase remove_ads"), tracked);
    }

    @Test
    public void billingUnavailableLoadsNoCatalogAndRemovesNoAds() throws InterruptedException {
        // Set before launch, so setup sees the store as unavailable: nothing is listed, the
        // premium-info call carries an empty sku, and a later purchase makes no engine call.
        BillingClient.billingUnavailable = true;
        final Android_IAB_Google iab = startAndConsent();

        assertFalse(ShadowF2FAndroidJNI.calls.toString().contains("addItemIAP"));
        assertTrue(reached("setPremiumUserInfo(,-1)"));
        assertEquals(Android_IAB.STATE_FREE_ADS_USER, savedNoAds());

        ShadowF2FAndroidJNI.calls.clear();
        fromEngine(() -> iab.purchaseProducts("remove_ads"));
        assertEquals(0, ShadowF2FAndroidJNI.calls.size());
        assertFalse(Android_IAB.isUserRemoveAds());
    }

    @Test
    public void anUnknownSkuOpensNoPurchaseAndLeavesTheNextOneFree() throws InterruptedException {
        final Android_IAB_Google iab = startAndConsent();
        ShadowF2FAndroidJNI.calls.clear();

        // An unknown sku makes no engine call, and the remove_ads purchase after it still runs
        // through to code 2.
        fromEngine(() -> iab.purchaseProducts("no_such_item"));
        assertEquals(0, ShadowF2FAndroidJNI.calls.size());

        fromEngine(() -> iab.purchaseProducts("remove_ads"));
        assertTrue(reached("callbackIAP(remove_ads,2,false)"));
    }

    @Test
    public void storeLinksOpenThePremiumGameAndThisGame() throws InterruptedException {
        Android_IAB_Google iab = startAndConsent();

        // the engine's restore that may open the store: nothing owned, so the premium game's page opens
        iab.restorePurchase("remove_ads", false, true);
        Intent premium = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, premium.getAction());
        assertEquals("market://details?id=com.calvotor.sonic2", premium.getDataString());

        // The store link uses this game's own package name, read from the activity.
        iab.openStore();
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
    }
}
