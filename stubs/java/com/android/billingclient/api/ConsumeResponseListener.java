package com.android.billingclient.api;

/** STAND-IN for the billing client's consumption listener (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
