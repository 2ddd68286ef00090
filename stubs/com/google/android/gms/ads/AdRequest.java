/*
 * Stand-in for the ad SDK's AdRequest (the SDK is not served here): it only carries what the
 * builder was given, since no ad server is asked.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdRequest {
	private final List<String> mTestDevices;

	private AdRequest(Builder builder) {
		mTestDevices = new ArrayList<String>(builder.mTestDevices);
	}

	public static class Builder {
		private final List<String> mTestDevices = new ArrayList<String>();
		private final HashMap<Class<?>, Bundle> mNetworkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			mNetworkExtras.put(adapterClass, networkExtras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
