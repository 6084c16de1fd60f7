package com.android.billingclient.api;

/** STAND-IN for the billing client's purchase history entry (see BillingClient). */
public class PurchaseHistoryRecord {
    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * Sku given separately; the library parses it from the JSON.
     */
    PurchaseHistoryRecord(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
