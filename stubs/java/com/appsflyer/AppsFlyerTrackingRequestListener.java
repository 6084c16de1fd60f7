package com.appsflyer;

/**
 * STAND-IN for the AppsFlyer SDK's listener of a tracking start (see AppsFlyerLib).
 */
public interface AppsFlyerTrackingRequestListener {
    void onTrackingRequestSuccess();

    void onTrackingRequestFailure(String error);
}
