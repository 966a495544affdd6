package com.lannero.android.publisher.views;

/**
 * Events of a LanneRoAdView.
 */
public interface LanneRoAdListener {
	/** The ad view is set up and can be shown. */
	void onReady();
	/** The ad starts downloading. */
	void onStartDownloadAds();
	/** The ad is loaded and displayed. */
	void onLoadAdSucceeded();
	/** The ad could not be loaded or displayed. */
	void onLoadAdFailed(String error);
	/** The ad was closed. */
	void onAdDisappeared();
}
