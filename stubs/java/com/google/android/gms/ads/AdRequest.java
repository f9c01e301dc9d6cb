/*
 * Stand-in for the ad SDK's AdRequest, not the SDK itself: the ad service is not served here.
 * Only what the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * This builder takes no settings, unlike the SDK one, which accepts keywords and test devices.
	 */
	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
