/*
 * Stand-in for the ad SDK's AdListener (the SDK is not served here): the callbacks an ad view or
 * an interstitial calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
