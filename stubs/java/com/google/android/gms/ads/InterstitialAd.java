/*
 * Stand-in for the ad SDK's InterstitialAd, not the SDK itself: the ad service is not served here.
 * It contacts nothing. A request is reported loaded later on the main looper, and showing an ad
 * logs its unit under the tag "InterstitialAd".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	/**
	 * The context is ignored here; the SDK uses it to display the ad.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request is ignored and nothing is fetched; loading always succeeds on a later
	 * main-looper pass, while the SDK loads over the network and can fail.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Logs the unit instead of displaying anything, whether or not an ad has loaded.
	 */
	public void show() {
		Log.i("InterstitialAd", "shown: " + adUnitId);
	}
}
