/*
 * Stand-in for the ad SDK's interstitial (the SDK is not served and there is no ad server here): a
 * request loads at once, and show() puts a plain placeholder dialog over the app; closing it calls
 * onAdClosed, as from the SDK.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		// no ad server, so no unit to ask
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View placeholder = new View(mContext);
		placeholder.setBackgroundColor(Color.DKGRAY);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(d -> {
			if (mAdListener != null) {
				mAdListener.onAdClosed();
			}
		});
		dialog.show();
		if (mAdListener != null) {
			mAdListener.onAdOpened();
		}
	}
}
