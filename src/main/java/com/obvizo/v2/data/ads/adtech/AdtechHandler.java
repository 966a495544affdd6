/*
 * Asks the ad server for one ad of a placement on a background task and turns the answer into a
 * view for the screen. requestAd starts an AdRequestTask, which fetches and parses the answer off
 * the main thread; onPostExecute then builds an html or image view with createAdView and reports
 * it with notifyLoaded or notifyFailed. Clicks on either view go through openClick, which opens
 * the click address and closes a splash. destroy cancels the task so that a late answer is
 * dropped.
 */
package com.obvizo.v2.data.ads.adtech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ads of the ad server, for a placement (its alias). The server is asked
 * GET https://api.adnetwork.example/adtech/?alias=...&kind=banner|interstitial&width=...&height=...&lang=...&format=json
 * and answers {"ad": {"image": url, "html": "...", "clickurl": url, "width": w, "height": h}}, or {"ad": null}
 * when it has no ad. An "html" ad shows in a web view, else the "image"; a click opens "clickurl".
 * width and height are the ad's size in dp (a banner is 50 dp high when the ad does not say).
 */
public class AdtechHandler extends AbstractAdHandler {

	private static final String TAG = AdtechHandler.class.getSimpleName();

	private static final String AD_SERVER_URL = "https://api.adnetwork.example/adtech/";
	private static final int DEFAULT_BANNER_HEIGHT_DP = 50;

	/**
	 * Null until setActivity is called; openClick then starts the click from mContext with a new
	 * task flag.
	 */
	private Activity mActivity;
	private AdRequestTask mTask;
	/**
	 * Both are set by createAdView, so needsTimer and image clicks depend on an ad having been
	 * built.
	 */
	private String mClickUrl;
	private boolean mIsImage;

	public AdtechHandler(Context context, String alias, boolean isSplash) {
		super(context, alias, isSplash);
	}

	/**
	 * The activity that shows the ad: a click opens from it, and closes a splash
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected void requestAd() {
		// Each request makes a new task; destroy cancels only the latest one.
		mTask = new AdRequestTask();
		mTask.execute();
	}

	private Map<String, String> getRequestParams() {
		Map<String, String> params = new HashMap<>();
		params.put("alias", mPlacement);
		params.put("kind", mIsSplash ? "interstitial" : "banner");
		// The display's size in pixels, read from mContext.
		params.put("width", String.valueOf(mContext.getResources().getDisplayMetrics().widthPixels));
		params.put("height", String.valueOf(mContext.getResources().getDisplayMetrics().heightPixels));
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("format", "json");
		return params;
	}

	private class AdRequestTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HttpResult r = GBNetworkManager.instance().get(AD_SERVER_URL, getRequestParams());
				// A non-2xx answer or an empty body gives null, which onPostExecute reports as a
				// failure.
				if (!r.is2XX() || r.getDownloadStream() == null) {
					GBLog.w(TAG, "No answer from the ad server (" + r.getHTTPCode() + ")");
					return null;
				}
				JSONObject answer = new JSONObject(readStream(r.getDownloadStream()));
				// optJSONObject gives null both for "ad": null and for a missing "ad", so having
				// no ad is reported as a failure too.
				return answer.optJSONObject("ad");
			} catch (Exception e) {
				GBLog.e(TAG, "Ad could not be read", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject ad) {
			// Runs on the main thread; returns without telling anyone when destroy cancelled the
			// task or no listener is set.
			if (isCancelled() || mListener == null)
				return;
			View adView = ad != null ? createAdView(ad) : null;
			if (adView == null) {
				GBLog.i(TAG, "No ad for " + mPlacement);
				notifyFailed();
			} else {
				notifyLoaded(adView);
			}
		}
	}

	private View createAdView(JSONObject ad) {
		mClickUrl = ad.optString("clickurl", null);
		String html = ad.optString("html", null);
		String image = ad.optString("image", null);
		View v;
		// When both html and image are given, the html ad is the one shown.
		if (Utils.isStringValid(html)) {
			WebView webView = new WebView(mContext);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link the page opens goes out through openClick, and the web view stays
					// on the ad.
					openClick(url);
					return true;
				}
			});
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			v = webView;
		} else if (Utils.isStringValid(image)) {
			mIsImage = true;
			ImageView imageView = new ImageView(mContext);
			// A splash picture keeps its proportions inside the screen; a banner picture is
			// stretched to fill its strip.
			imageView.setScaleType(mIsSplash ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
			DataManager.instance().loadItemImage(image, imageView, null);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openClick(mClickUrl);
				}
			});
			v = imageView;
		} else {
			return null;
		}
		if (mIsSplash) {
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// In dp, converted to pixels: with no "height" the banner is 50 dp high, and its width
			// always fills the parent.
			int height = ad.optInt("height", DEFAULT_BANNER_HEIGHT_DP);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(height, mContext)));
		}
		return v;
	}

	private void openClick(String url) {
		if (!Utils.isStringValid(url))
			return;
		GBLog.i(TAG, "Ad clicked: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// When nothing can open the address, no activity starts, but a splash is still closed
		// below.
		if (!Utils.canResolveIntent(mContext, intent)) {
			GBLog.w(TAG, "Nothing opens " + url);
		} else if (mActivity != null) {
			mActivity.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		// A click on a splash ends it, as the close button would.
		if (mIsSplash)
			notifyClosed();
	}

	@Override
	public boolean needsCustomCloseButton() {
		return true;
	}

	@Override
	public boolean needsTimer() {
		// A picture closes by itself after a while, an html ad waits for the user
		return mIsImage;
	}

	@Override
	public void destroy() {
		super.destroy();
		// cancel(true) interrupts the background read and keeps onPostExecute from running.
		if (mTask != null)
			mTask.cancel(true);
	}

	/**
	 * Reads the whole body in 4096-byte chunks as UTF-8 and closes the stream even when reading
	 * fails.
	 */
	private static String readStream(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
