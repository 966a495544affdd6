/*
 * Shows a full-screen dialog holding a WebView that loads a mobile ad wall. Each constructor
 * starts an asynchronous GAID lookup, and only when it returns does init build the layout and
 * WebView, so a show() call made earlier just sets a flag and init shows the dialog later. Once
 * shown, the dialog installs a JavaScript bridge and a WebViewClient, builds the request URL
 * through LanneRoHttpRequest and loads it. Page events, load results and dismissal are reported to
 * an optional LanneRoAdListener. The dialog always stays its own dismiss listener and passes
 * dismissals on to a second listener.
 */
package com.lannero.android.publisher.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lannero.android.publisher.http.LanneRoHttpRequest;
import com.lannero.android.publisher.mraid.JavaScriptHandler;
import com.lannero.android.publisher.utils.LanneRoGetGAID;
import com.obvizo.v2.GBApplication;

/**
 * An LanneRoMobWall will display an MobWall
 * 
 * @see LanneRoAdView
 */
@SuppressLint("SetJavaScriptEnabled") public class LanneRoMobWall extends Dialog implements DialogInterface.OnDismissListener, LanneRoAdView {
	/* LanneRoAdView Interface */
	private JavaScriptHandler jsHandler;
	/**
	 * May be null, so every callback checks it first; it receives onReady, onStartDownloadAds,
	 * onLoadAdSucceeded, onLoadAdFailed and onAdDisappeared.
	 */
	private LanneRoAdListener mLanneRoAdListener = null;
	/**
	 * The listener a caller passes to setOnDismissListener; onDismiss calls it after notifying the
	 * ad listener.
	 */
	private OnDismissListener mSecondaryOnDismissListener = null;

	/* Private members */
	private Context mContext;
	private String mURL;
	private LinearLayout mContentView;
	private Handler mHandler;
	private WebView mWebView;
	/**
	 * Stays null until the GAID task calls back, and init runs only after that point.
	 */
	private String mGaid;
	private String mPoolID;
	/**
	 * Set when show() is called before init has created the WebView; init then calls show()
	 * itself.
	 */
	private boolean mShowWhenReady;

	/**
	 * Instantiates a new LanneRoMobWall.
	 * 
	 * @param context
	 *            The context.
	 */
	public LanneRoMobWall(Context context) {
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;

		// Created with no Looper argument, so it posts to the thread that built the dialog;
		// loadSuccesful and hideWebView change visibility through it.
		mHandler = new Handler();

		// Get the GAID
		LanneRoGetGAID getGAID = new LanneRoGetGAID();
		getGAID.context = context;
		getGAID.setListener(new LanneRoGetGAID.LanneRoAsyncTaskListener() {
			public void onPostExecuteConcluded(String result) {
				mGaid = result;
				// The layout and WebView exist only after this callback, so the dialog cannot
				// display anything until the GAID result arrives.
				init();
			}
		});
		getGAID.execute();

		//Setting the MobWall
		super.setOnDismissListener(this);
	}
	
	/**
	 * Instantiates a new LanneRoMobWall.
	 * 
	 * @param poolId
	 *            The pool id.
	 */
	public LanneRoMobWall(Context context, String poolId) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;
		mPoolID = poolId;

		mHandler = new Handler();

		// Get the GAID
		LanneRoGetGAID getGAID = new LanneRoGetGAID();
		getGAID.context = context;
		getGAID.setListener(new LanneRoGetGAID.LanneRoAsyncTaskListener() {
			public void onPostExecuteConcluded(String result) {
				mGaid = result;
				init();
			}
		});
		getGAID.execute();

		//Setting the MobWall
		super.setOnDismissListener(this);
	}

	/**
	 * Initialize the MobWall and setting the views.
	 */
	@SuppressWarnings("deprecation") private void init() {
		mContentView = new LinearLayout(mContext);
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContentView.setLayoutParams(lParam);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setGravity(Gravity.CENTER);

		// Creating the WebView
		LinearLayout.LayoutParams wParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(wParam);
		// Passing true also drops the on-disk cache, so earlier wall content is not reused.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mContentView.addView(mWebView);
		
		//Now, displaying te elements on the MobWall.
		setContentView(mContentView);
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onReady();
		}
		// Handles the case where show() ran before the GAID arrived.
		if (mShowWhenReady) {
			show();
		}
	}

	public String getPoolId() {
		return mPoolID;
	}
	
	public void setPoolId(String poolId) {
		this.mPoolID = poolId;
	}

	/** 
	 * Function to manage the MobWall visualization.
	 * 
	 * @see Dialog#show()
	 */
	@Override
	public void show() {
		// A null WebView means init has not run yet.
		if (mWebView == null) {
			// shown once the GAID is known and the MobWall is initialized
			mShowWhenReady = true;
			return;
		}
		super.show();
		
		// Doing the JavascriptHandler
		jsHandler = new JavaScriptHandler(mContext, mWebView, this, null);
		mWebView.addJavascriptInterface(jsHandler, "mraid");

		mWebView.setWebChromeClient(new WebChromeClient());
		
		LanneRoWebviewClient customClient = new LanneRoWebviewClient();
		customClient.mWebView = this.mWebView;
		customClient.mLanneRoAdListener = mLanneRoAdListener;
		
		// Every navigation is sent to an external app with ACTION_VIEW and NEW_TASK, and returning
		// true stops the WebView from loading it; if no app can handle the URL, the link is
		// ignored.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					view.getContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onStartDownloadAds();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mLanneRoAdListener != null) {
					mLanneRoAdListener.onLoadAdFailed(description);
				}
			}
		});

		LanneRoHttpRequest request = new LanneRoHttpRequest();
		// The view passes itself to the request builder as its LanneRoAdView, and the resulting
		// URL goes through getBackendUrl before loading. show only reaches this point after init,
		// so mGaid already holds the lookup result.
		mURL = request.getUrl(mContext, mPoolID, this);
		mWebView.loadUrl(GBApplication.getBackendUrl(mURL));
	}

	/**
	 * The view is loaded correctly from the HTTP server. Render it!
	 */
	public void loadSuccesful() {
		Runnable showView = new Runnable() {
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
			}
		};
		mHandler.post(showView);
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdSucceeded();
		}
	}
	
	/**
	 * Redirect to this URL.
	 * 
	 * @param redirectUrl The url.
	 */
	public void redirect(final String redirectUrl) {
		if (redirectUrl == null)
			return;
		// Starts the activity from the WebView's context, which is the context given to the
		// constructor.
		Context cont = mWebView.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
		try {
			cont.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app can open this URL
		}
	}

	/**
	 * There was a problem loading the view. Kill it!
	 */
	public void hideWebView() {
		// Hides the WebView, reports a fixed failure message and then dismisses, which also sends
		// onAdDisappeared through onDismiss.
		Runnable showView = new Runnable() {
			public void run() {
				mWebView.setVisibility(View.GONE);
			}
		};
		mHandler.post(showView);
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onLoadAdFailed("There was a problem displaying your ad.");
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// The dialog keeps itself as the real listener. Storing the dialog itself as the second
		// listener would make onDismiss call itself without end, so passing this clears the slot.
		super.setOnDismissListener(this);
		if (listener != this) {
			mSecondaryOnDismissListener = listener;
		} else {
			mSecondaryOnDismissListener = null;
		}
	}

	public void onDismiss(DialogInterface dialog) {
		// The ad listener is notified before the caller's own dismiss listener.
		if (mLanneRoAdListener != null) {
			mLanneRoAdListener.onAdDisappeared();
		}
		
		if (mSecondaryOnDismissListener != null) {
			mSecondaryOnDismissListener.onDismiss(dialog);
		}
	}

	/* LanneRoAdView Interface Implementation */
	@Override
	public void appendSpecificQueryParameters(Uri.Builder builder) {
		builder.appendQueryParameter("output", "xhtml");
		// These parameters mark the request as a mobwall request with xhtml output.
		builder.appendQueryParameter("disp_banner", "2").appendQueryParameter("medium", "mobwall");
		builder.appendQueryParameter("gaid", mGaid);
	}

	/* Setters */
	/**
	 * Sets a listener for all LanneRo related events happening on this MobWall.
	 * 
	 * @param listener
	 *            The listener
	 * 
	 * @see LanneRoAdListener
	 */
	public void setLanneRoAdListener(LanneRoAdListener listener) {
		// The WebViewClient in show reads this field each time an event fires, so a listener set
		// after show still receives page events.
		mLanneRoAdListener = listener;
	}

	@Override
	public LanneRoAdListener getAdListener() {
		return mLanneRoAdListener;
	}
}
