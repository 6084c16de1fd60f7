package com.applovin.sdk;

/**
 * STAND-IN for the configuration the AppLovin SDK hands its initialization listener (an ad
 * service: no ad network is reached); the code only logs it.
 */
public class AppLovinSdkConfiguration {
}
