package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obvizo.v2.utils.GBLog;

/**
 * Gets the banner of a screen from the network that AdsStrategy names, and hands it to the screen, which shows it
 * in its ad container (AdsManagerListener.onAdExists), or hides the container (onAdFailed). Each refresh asks a new
 * banner; the answer of an earlier request that did not come yet is dropped.
 */
public class AdsBannerManager implements AbstractAdHandler.AdHandlerListener {

	private static final String TAG = AdsBannerManager.class.getSimpleName();

	private final AdsManagerListener mListener;
	private final boolean mIsDetail;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AbstractAdHandler mHandlerInProgress;
	private AbstractAdHandler mHandlerShown;
	private boolean mStopped;

	/**
	 * Asks the banner right away
	 * @param isDetail the banner of a detail screen, else of a list
	 */
	public AdsBannerManager(Activity activity, AdsManagerListener listener, boolean isDetail) {
		mListener = listener;
		mIsDetail = isDetail;
		refreshBanner(activity);
	}

	/**
	 * Asks a new banner
	 */
	public void refreshBanner(Activity activity) {
		mStopped = false;
		if (mHandlerInProgress != null) {
			mHandlerInProgress.destroy();
			mHandlerInProgress = null;
		}
		AbstractAdHandler handler = activity != null ? AdsStrategy.getInstance().getBannerHandler(activity, mIsDetail) : null;
		if (handler == null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mStopped)
						mListener.onAdFailed();
				}
			});
			return;
		}
		mHandlerInProgress = handler;
		handler.loadAd(this);
	}

	/**
	 * No more banner: the one asked is dropped, the one shown stops
	 */
	public void stopBanner() {
		mStopped = true;
		if (mHandlerInProgress != null) {
			mHandlerInProgress.destroy();
			mHandlerInProgress = null;
		}
		if (mHandlerShown != null) {
			mHandlerShown.destroy();
			mHandlerShown = null;
		}
	}

	@Override
	public void onAdLoaded(AbstractAdHandler handler, View adView) {
		if (handler != mHandlerInProgress || mStopped)
			return;
		mHandlerInProgress = null;
		if (mHandlerShown != null)
			mHandlerShown.destroy();
		mHandlerShown = handler;
		GBLog.d(TAG, "Banner of " + handler.getPlacement());
		mListener.onAdExists(adView);
	}

	@Override
	public void onAdFailed(AbstractAdHandler handler) {
		if (mStopped)
			return;
		if (handler == mHandlerInProgress) {
			mHandlerInProgress = null;
			mListener.onAdFailed();
		} else if (handler == mHandlerShown) {
			// The banner shown could not show its ad after all
			mHandlerShown = null;
			mListener.onAdFailed();
		}
	}

	@Override
	public void onAdClosed(AbstractAdHandler handler) {
		if (handler == mHandlerShown && !mStopped)
			mListener.onAdFailed();
	}
}
