package com.applovin.mediation;

/**
 * STAND-IN for the reward the AppLovin MAX SDK grants after a rewarded ad (an ad service: no ad
 * network is reached); the code reads nothing from it.
 */
public class MaxReward {
}
