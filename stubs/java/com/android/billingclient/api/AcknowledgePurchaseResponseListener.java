package com.android.billingclient.api;

/** STAND-IN for the billing client's acknowledgement listener (see BillingClient). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
