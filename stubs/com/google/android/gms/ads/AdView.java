/*
 * Stand-in for the ad SDK's banner view (the SDK is not served and there is no ad server here):
 * a request loads a plain placeholder banner of the ad size's height, and once it is laid out the
 * listener hears onAdLoaded, as from the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize mAdSize;
	private AdListener mAdListener;
	private boolean mLoading;
	private boolean mLoaded;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		// no ad server, so no unit to ask
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		mLoading = true;
		mLoaded = true;
		setBackgroundColor(Color.LTGRAY);
		requestLayout();
	}

	public void pause() {
	}

	public void destroy() {
		mLoading = false;
		mAdListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mLoaded ? mAdSize.getHeightInPixels(getContext()) : 0;
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mLoading) {
			mLoading = false;
			post(new Runnable() {
				@Override
				public void run() {
					if (mAdListener != null) {
						mAdListener.onAdLoaded();
					}
				}
			});
		}
	}
}
