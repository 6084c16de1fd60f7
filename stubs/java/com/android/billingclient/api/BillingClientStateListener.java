package com.android.billingclient.api;

/** STAND-IN for the billing client's setup listener (see BillingClient). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
