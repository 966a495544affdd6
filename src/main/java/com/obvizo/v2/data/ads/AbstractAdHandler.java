package com.obvizo.v2.data.ads;

import android.content.Context;
import android.view.View;

/**
 * Gets one ad (a banner or a splash) from an ad network, for the placement the settings give.
 * A handler serves one load: AdsStrategy makes a new one for each ad.
 */
public abstract class AbstractAdHandler {

	/**
	 * Told of the ad, on the main thread.
	 */
	public interface AdHandlerListener {
		/** @param adView the ad's view, null when the ad shows itself */
		void onAdLoaded(AbstractAdHandler handler, View adView);

		void onAdFailed(AbstractAdHandler handler);

		/** The user closed the ad, or clicked it away */
		void onAdClosed(AbstractAdHandler handler);
	}

	protected final Context mContext;
	protected final String mPlacement;
	protected final boolean mIsSplash;
	protected AdHandlerListener mListener;

	protected AbstractAdHandler(Context context, String placement, boolean isSplash) {
		mContext = context;
		mPlacement = placement;
		mIsSplash = isSplash;
	}

	public String getPlacement() {
		return mPlacement;
	}

	/**
	 * Asks the ad network for the ad; the listener is told once.
	 */
	public void loadAd(AdHandlerListener listener) {
		mListener = listener;
		requestAd();
	}

	protected abstract void requestAd();

	/** For a splash: the ad has no close button of its own */
	public abstract boolean needsCustomCloseButton();

	/** For a splash: the ad closes after a few seconds */
	public abstract boolean needsTimer();

	/** Stops the ad: the listener is told nothing more */
	public void destroy() {
		mListener = null;
	}

	protected void notifyLoaded(View adView) {
		if (mListener != null)
			mListener.onAdLoaded(this, adView);
	}

	protected void notifyFailed() {
		AdHandlerListener listener = mListener;
		mListener = null;
		if (listener != null)
			listener.onAdFailed(this);
	}

	protected void notifyClosed() {
		AdHandlerListener listener = mListener;
		mListener = null;
		if (listener != null)
			listener.onAdClosed(this);
	}
}
