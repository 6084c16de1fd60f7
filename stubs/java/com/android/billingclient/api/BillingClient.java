package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for Google Play's billing client. The Play Store's billing service is absent here, so it
 * answers as the store would for a player who has paid for nothing: setup succeeds, the catalog
 * answers for the SKUs asked (details made from the sku and type asked, with a plain price), no
 * purchase is owned, and a purchase flow ends with USER_CANCELED, the player leaving the store's
 * screen without paying. Only tests change that: they put purchases in owned (the purchases the
 * store keeps for the player; a purchase flow for one of their SKUs completes with it) or set
 * billingUnavailable. The stand-in itself never fills either. Answers reach the listeners on the
 * main thread, as the store's do.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The purchases the store keeps for the player: only tests add to it. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** Set by tests only: the device has no billing (setup answers BILLING_UNAVAILABLE). */
    public static boolean billingUnavailable = false;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = !billingUnavailable;
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device");
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = connectionResult();
        final List<SkuDetails> details = new ArrayList<>();
        if (ready) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getType(), "$0.99", "USD"));
            }
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (ready) {
            for (Purchase purchase : owned) {
                if (purchase.getSkuType().equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(connectionResult(), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final BillingResult result = connectionResult();
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : queryPurchases(skuType).getPurchasesList()) {
            records.add(new PurchaseHistoryRecord(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature()));
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result, records);
            }
        });
    }

    /**
     * The flow is launched at once; the store's screen then answers through the purchases listener:
     * the test's purchase of that SKU when there is one, else USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return connectionResult();
        }
        SkuDetails details = params.getSkuDetails();
        Purchase bought = null;
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(details.getSku()) && purchase.getSkuType().equals(details.getType())) {
                bought = purchase;
            }
        }
        final BillingResult result = bought != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "The player left the purchase screen");
        final List<Purchase> purchases = bought != null ? Collections.singletonList(bought) : null;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ready ? ownedWithToken(params.getPurchaseToken()) : null;
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final BillingResult result = ownedResult(purchase);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** Consuming takes the purchase off the player's, so the item can be bought again. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = ready ? ownedWithToken(params.getPurchaseToken()) : null;
        owned.remove(purchase);
        final BillingResult result = ownedResult(purchase);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    private BillingResult connectionResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Not connected to the billing service");
    }

    private BillingResult ownedResult(Purchase purchase) {
        if (!ready) {
            return connectionResult();
        }
        return purchase != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
    }

    private static Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
