/*
 * Tracks the page load of an ad WebView. A page start clears the failure flag and notifies the
 * listener. An error hides the WebView and reports its description. A finish with no earlier error
 * shows the WebView and reports success. Every link the page navigates to is sent to another app
 * through ACTION_VIEW rather than loaded in place. The owner sets the public fields, and either
 * may stay null.
 */
package com.lannero.android.publisher.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of an ad WebView: reports the loading to the listener
 * and opens the clicked links outside the ad.
 */
public class LanneRoWebviewClient extends WebViewClient {
	
	public WebView mWebView;
	public LanneRoAdListener mLanneRoAdListener;
	/**
	 * Needed because WebView can still call onPageFinished after onReceivedError; without this
	 * flag, a failed load would also be reported as a success.
	 */
	private boolean mLoadFailed = false;
	
	public LanneRoWebviewClient(){}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mLoadFailed = false;
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onStartDownloadAds();
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mLoadFailed) {
			return;
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdSucceeded();
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mLoadFailed = true;
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdFailed(description);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			view.getContext().startActivity(i);
		} catch (ActivityNotFoundException e) {
			// no installed app handles this link
		}
		// Returning true keeps the WebView from loading the link itself; a link that no app
		// handles is silently ignored.
		return true;
	}
}
