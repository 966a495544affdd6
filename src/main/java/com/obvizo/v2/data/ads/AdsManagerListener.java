package com.obvizo.v2.data.ads;

import android.view.View;

import com.facebook.ads.NativeAd;

/**
 * Told of the ad a banner manager (AdsBannerManager, FacebookNativeAdsManager) got for the screen.
 */
public interface AdsManagerListener {

	/** A banner is there: the view to show */
	void onAdExists(View v);

	/** A native ad is there: the screen shows it among its items */
	void onAdExists(NativeAd ad);

	/** No ad to show */
	void onAdFailed();

	/**
	 * Told of the splash ad that AdsSplashManager got for the interstitial screen.
	 */
	interface AdsSplashManagerListener {

		/**
		 * @param v the ad's view to show, null when the ad shows itself (a full screen wall)
		 * @param needCustomCloseButton the ad has no close button of its own
		 * @param needTimer the ad closes after a few seconds
		 * @param handler the handler of the ad's network
		 */
		void onSplashExists(View v, boolean needCustomCloseButton, boolean needTimer, AbstractAdHandler handler);

		/** No splash ad this time */
		void onSplashFailed();

		/** The ad was closed (or clicked) */
		void onClosedAd();
	}
}
