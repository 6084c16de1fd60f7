package com.calvotor.f2fextension;

/**
 * Billing events for a listener handed to Android_IAB.onInit.
 */
public interface Android_IABListener {
    void onGetProductResult(String productId, boolean success);
    void onPurchaseProductSuccess(String productId);
}
