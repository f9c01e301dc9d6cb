/*
 * Stand-in for the ad SDK's AdListener, not the SDK itself: the ad service is not served here.
 * Only what the app calls.
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the SDK class also has onAdFailedToLoad, onAdClosed and others.
 */
public abstract class AdListener {

	/** Called on the main looper once the requested ad has loaded. */
	public void onAdLoaded() {
	}
}
