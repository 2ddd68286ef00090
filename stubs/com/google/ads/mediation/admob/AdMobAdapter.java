/*
 * Stand-in for the ad SDK's AdMob mediation adapter (the SDK is not served here): only its class
 * is used, as the key of the network extras bundle.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
