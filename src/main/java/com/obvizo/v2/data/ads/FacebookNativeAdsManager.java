package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.obvizo.v2.utils.GBLog;

/**
 * Gets the Facebook native ad that the article lists show among their items, for the placement of the settings
 * (AdsStrategy.getNativeAdsPlacementId), and hands it to the list (AdsManagerListener.onAdExists(NativeAd)).
 * A refresh asks a new one; the one shown stays until the new one is there.
 */
public class FacebookNativeAdsManager implements AdListener {

	private static final String TAG = FacebookNativeAdsManager.class.getSimpleName();

	private final AdsManagerListener mListener;
	private NativeAd mNativeAd;
	private NativeAd mNativeAdShown;

	public FacebookNativeAdsManager(Activity activity, AdsManagerListener listener) {
		mListener = listener;
		refreshBanner(activity);
	}

	/**
	 * Asks a new native ad
	 */
	public void refreshBanner(Activity activity) {
		String placementId = AdsStrategy.getInstance().getNativeAdsPlacementId();
		if (placementId == null || activity == null) {
			GBLog.d(TAG, "No native ad in the settings");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mListener.onAdFailed();
				}
			});
			return;
		}
		if (mNativeAd != null && mNativeAd != mNativeAdShown)
			mNativeAd.destroy();
		mNativeAd = new NativeAd(activity, placementId);
		mNativeAd.setAdListener(this);
		mNativeAd.loadAd();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (ad != mNativeAd)
			return;
		if (mNativeAdShown != null)
			mNativeAdShown.destroy();
		mNativeAdShown = mNativeAd;
		mListener.onAdExists(mNativeAd);
	}

	@Override
	public void onError(Ad ad, AdError error) {
		if (ad != mNativeAd)
			return;
		GBLog.i(TAG, "No native ad: " + error);
		mListener.onAdFailed();
	}

	@Override
	public void onAdClicked(Ad ad) {
		GBLog.i(TAG, "Native ad clicked");
	}
}
