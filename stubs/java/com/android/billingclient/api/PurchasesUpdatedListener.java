package com.android.billingclient.api;

import java.util.List;

/** STAND-IN for the billing client's purchase flow listener (see BillingClient). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
