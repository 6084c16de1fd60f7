package com.appsflyer;

import java.util.Map;

/**
 * STAND-IN for the AppsFlyer SDK's conversion listener (see AppsFlyerLib).
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
