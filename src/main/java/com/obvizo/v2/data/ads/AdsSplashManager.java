package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

/**
 * Gets the splash ad of the interstitial screen, shown at each opening of the app. The settings say how often it
 * shows (AdsStrategy.getSplashFrequency): at the first opening, then at one opening out of that number;
 * the openings are counted in the app start preferences.
 */
public class AdsSplashManager implements AbstractAdHandler.AdHandlerListener {

	private static final String TAG = AdsSplashManager.class.getSimpleName();

	public static final String SPLASH_COUNT_PREFERENCE = "GB_SPLASH_AD_COUNT";

	private final AdsManagerListener.AdsSplashManagerListener mListener;

	public AdsSplashManager(Activity activity, AdsManagerListener.AdsSplashManagerListener listener) {
		mListener = listener;

		AdsStrategy strategy = AdsStrategy.getInstance();
		final AbstractAdHandler handler = strategy.getSplashHandler(activity);

		SharedPreferences preferences = activity.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.APP_START_SHARED_PREFERENCES,
				Context.MODE_PRIVATE);
		int openings = preferences.getInt(SPLASH_COUNT_PREFERENCE, 0);
		preferences.edit().putInt(SPLASH_COUNT_PREFERENCE, openings + 1).apply();

		if (handler == null) {
			GBLog.d(TAG, "No splash ad in the settings");
			postFailed();
		} else if (openings % strategy.getSplashFrequency() != 0) {
			GBLog.d(TAG, "No splash ad at this opening (" + openings + ", one out of " + strategy.getSplashFrequency() + ")");
			postFailed();
		} else {
			GBLog.i(TAG, "Asking the splash ad of " + strategy.getSplashNetwork());
			handler.loadAd(this);
		}
	}

	/** The listener is told after its onCreate, as when an ad comes */
	private void postFailed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onSplashFailed();
			}
		});
	}

	@Override
	public void onAdLoaded(AbstractAdHandler handler, View adView) {
		mListener.onSplashExists(adView, handler.needsCustomCloseButton(), handler.needsTimer(), handler);
	}

	@Override
	public void onAdFailed(AbstractAdHandler handler) {
		mListener.onSplashFailed();
	}

	@Override
	public void onAdClosed(AbstractAdHandler handler) {
		mListener.onClosedAd();
	}
}
