package com.obvizo.v2.utils;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of the app's web views: the loading errors of their pages go to the log.
 * Each web view subclasses it for the links that it catches.
 */
public class CustomWebViewClient extends WebViewClient {

	private static final String TAG = CustomWebViewClient.class.getSimpleName();

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		GBLog.w(TAG, "Error " + errorCode + " (" + description + ") loading " + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		GBLog.w(TAG, "Error " + error.getErrorCode() + " (" + error.getDescription() + ") loading " + request.getUrl());
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		GBLog.w(TAG, "SSL error " + error.getPrimaryError() + " loading " + error.getUrl());
		super.onReceivedSslError(view, handler, error);
	}
}
