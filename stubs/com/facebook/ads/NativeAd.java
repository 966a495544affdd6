// Stand-in for Facebook Audience Network's NativeAd (the ads SDK is not served here). There is no ad network:
// loadAd answers the listener with onError(NETWORK_ERROR), unless a run has set up an ad with serveAd, which the
// next loads then get (onAdLoaded). A registered view's clicks go to onAdClicked and open the ad's link.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

	public static class Image {
		private final String mUrl;

		public Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	/** An ad as the network would serve it. */
	private static final class Content {
		final String title, body, callToAction, clickUrl;
		final Image coverImage;

		Content(String title, String body, String callToAction, Image coverImage, String clickUrl) {
			this.title = title;
			this.body = body;
			this.callToAction = callToAction;
			this.coverImage = coverImage;
			this.clickUrl = clickUrl;
		}
	}

	private static Content sServed;

	/** Sets up the ad that following loads get (not in the real SDK: there is no ad network here). */
	public static synchronized void serveAd(String title, String body, String callToAction, Image coverImage, String clickUrl) {
		sServed = new Content(title, body, callToAction, coverImage, clickUrl);
	}

	/** Back to no ad network: following loads fail. */
	public static synchronized void serveNoAd() {
		sServed = null;
	}

	private static synchronized Content served() {
		return sServed;
	}

	private final Context mContext;
	private final String mPlacementId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private Content mContent;
	private View mRegisteredView;

	public NativeAd(Context context, String placementId) {
		mContext = context;
		mPlacementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	@Override
	public void loadAd() {
		final Content content = served();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (content == null) {
					if (mAdListener != null)
						mAdListener.onError(NativeAd.this, AdError.NETWORK_ERROR);
					return;
				}
				mContent = content;
				if (mAdListener != null)
					mAdListener.onAdLoaded(NativeAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return mContent != null;
	}

	public String getAdTitle() {
		return mContent != null ? mContent.title : null;
	}

	public String getAdBody() {
		return mContent != null ? mContent.body : null;
	}

	public String getAdCallToAction() {
		return mContent != null ? mContent.callToAction : null;
	}

	public Image getAdCoverImage() {
		return mContent != null ? mContent.coverImage : null;
	}

	/**
	 * Only clicks are wired here; the real SDK also logs impressions for the registered view.
	 */
	public void registerViewForInteraction(View view) {
		if (mContent == null)
			return;
		if (mRegisteredView != null)
			unregisterView();
		mRegisteredView = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdListener != null)
					mAdListener.onAdClicked(NativeAd.this);
				if (mContent != null && mContent.clickUrl != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContent.clickUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}

	public void unregisterView() {
		if (mRegisteredView != null)
			mRegisteredView.setOnClickListener(null);
		mRegisteredView = null;
	}

	@Override
	public String toString() {
		return "NativeAd{" + mPlacementId + (mContent != null ? " \"" + mContent.title + "\"" : " not loaded") + "}";
	}

	@Override
	public void destroy() {
		unregisterView();
		mAdListener = null;
		mContent = null;
	}
}
