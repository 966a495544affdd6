package com.lannero.android.publisher.mraid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lannero.android.publisher.views.LanneRoMobWall;

/**
 * The MRAID bridge of an ad WebView, added to it as the JavaScript object "mraid".
 * The ad page calls mraid.ready() once it shows, mraid.noAd() when it has nothing to show,
 * mraid.open(url) on a click and mraid.close() to close the ad.
 */
public class JavaScriptHandler {
	
	private static final String STATE_LOADING = "loading";
	private static final String STATE_DEFAULT = "default";
	private static final String STATE_HIDDEN = "hidden";
	private static final String PLACEMENT_INTERSTITIAL = "interstitial";
	
	private Context mContext;
	private WebView mWebView;
	private LanneRoMobWall mMobWall;
	private String mPlacementType;
	private volatile String mState = STATE_LOADING;
	
	/**
	 * @param mobWall the MobWall showing the WebView
	 * @param placementType the MRAID placement type, "interstitial" when null
	 */
	public JavaScriptHandler(Context context, WebView webView, LanneRoMobWall mobWall, String placementType) {
		mContext = context;
		mWebView = webView;
		mMobWall = mobWall;
		mPlacementType = placementType != null ? placementType : PLACEMENT_INTERSTITIAL;
	}
	
	@JavascriptInterface
	public void ready() {
		mState = STATE_DEFAULT;
		if (mMobWall != null) {
			mWebView.post(new Runnable() {
				public void run() {
					mMobWall.loadSuccesful();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void noAd() {
		mState = STATE_HIDDEN;
		if (mMobWall != null) {
			mWebView.post(new Runnable() {
				public void run() {
					mMobWall.hideWebView();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void open(final String url) {
		mWebView.post(new Runnable() {
			public void run() {
				if (mMobWall != null) {
					mMobWall.redirect(url);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void close() {
		mState = STATE_HIDDEN;
		if (mMobWall != null) {
			mWebView.post(new Runnable() {
				public void run() {
					mMobWall.dismiss();
				}
			});
		}
	}
	
	@JavascriptInterface
	public String getState() {
		return mState;
	}
	
	@JavascriptInterface
	public String getPlacementType() {
		return mPlacementType;
	}
}
