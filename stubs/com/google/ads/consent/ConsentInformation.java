/*
 * Stand-in for the ad-consent SDK (not served here). Without a consent server the request
 * location is never learnt, so it stays unknown.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
	private static ConsentInformation sInstance;

	public static synchronized ConsentInformation getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConsentInformation();
		}
		return sInstance;
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}
}
