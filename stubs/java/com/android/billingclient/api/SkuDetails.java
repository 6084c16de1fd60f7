package com.android.billingclient.api;

/** STAND-IN for the billing client's catalog entry (see BillingClient): sku, type and price. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Package-private here; the library's getType is public.
     */
    String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
