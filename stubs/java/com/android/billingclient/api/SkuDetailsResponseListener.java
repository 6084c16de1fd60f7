package com.android.billingclient.api;

import java.util.List;

/** STAND-IN for the billing client's catalog listener (see BillingClient). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
