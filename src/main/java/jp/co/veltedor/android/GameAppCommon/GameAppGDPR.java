package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;

import com.google.ads.consent.ConsentInformation;

/**
 * EU GDPR: whether the ad-consent SDK places the user in the EEA, or could not tell.
 */
public class GameAppGDPR {
	public static boolean isRequestLocationInEeaOrUnknown(Activity activity) {
		return ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
	}
}
