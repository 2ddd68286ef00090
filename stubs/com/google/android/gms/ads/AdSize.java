/*
 * Stand-in for the ad SDK's AdSize (the SDK is not served here): the smart banner, full width and
 * 32, 50 or 90 dp high by the screen's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenHeightDp = metrics.heightPixels / metrics.density;
		int heightDp = (screenHeightDp <= 400) ? 32 : ((screenHeightDp <= 720) ? 50 : 90);
		return Math.round(heightDp * metrics.density);
	}
}
