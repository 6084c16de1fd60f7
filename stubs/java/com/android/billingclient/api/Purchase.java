package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * STAND-IN for the billing client's purchase (see BillingClient). Only tests make one, to put in
 * BillingClient.owned; a new purchase is not yet acknowledged. Nothing here signs it: the store's
 * key is absent, so the signature is empty.
 */
public class Purchase {
    /**
     * Only PURCHASED here; the library also defines PENDING and UNSPECIFIED_STATE.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private static int purchasesMade = 0;

    private final String sku;
    private final String skuType;
    private final int purchaseState;
    private final boolean autoRenewing;
    private final String purchaseToken;
    boolean acknowledged = false;

    /**
     * The library builds a Purchase from the store's JSON and signature. Here the token is the sku
     * plus a process-wide counter, as in sku.1.
     */
    public Purchase(String sku, String skuType, int purchaseState, boolean autoRenewing) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
        this.purchaseToken = sku + "." + (++purchasesMade);
    }

    public String getSku() {
        return sku;
    }

    String getSkuType() {
        return skuType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", sku).put("purchaseToken", purchaseToken)
                    .put("purchaseState", purchaseState).put("autoRenewing", autoRenewing)
                    .put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String getSignature() {
        return "";
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
