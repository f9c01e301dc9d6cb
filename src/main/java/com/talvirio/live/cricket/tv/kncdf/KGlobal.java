/*
 * Application object that connects the Parse client when the process starts. It then holds values
 * the activities share for the process lifetime: the ad counter and four strings the splash copies
 * from the adUnits rows. The fields start as 0 or null until the splash sets them.
 */
package com.talvirio.live.cricket.tv.kncdf;

import android.app.Application;

import com.parse.Parse;
import com.talvirio.live.cricket.tv.R;

public class KGlobal extends Application {
	
	private int adCount;	// Number of times intestitial ad is done.
	private String bannerAdUnit;
	private String insertialAdUnit;
	private String isInReview;
	private String eboundHash;
	
	
	/**
	 * This runs before any activity is created, so the activities' Parse queries find the client
	 * already set up.
	 */
	public void onCreate(){
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY").server(getString(R.string.parse_server_url)).build());	//parse server connect
	}
	
	public int getAdCount() {
		return adCount;
	}
	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}
	public String getBannerAdUnit() {
		return bannerAdUnit;
	}
	public void setBannerAdUnit(String bannerAdUnit) {
		this.bannerAdUnit = bannerAdUnit;
	}
	public String getInsertialAdUnit() {
		return insertialAdUnit;
	}
	public void setInsertialAdUnit(String insertialAdUnit) {
		this.insertialAdUnit = insertialAdUnit;
	}
	
	public String getIsInReview() {
		return isInReview;
	}
	public void setIsInReview(String isInReview) {
		this.isInReview = isInReview;
	}
	public String getEboundHash() {
		return eboundHash;
	}
	public void setEboundHash(String eboundHash) {
		this.eboundHash = eboundHash;
	}
	
}
