/*
 * Shows an item's Disqus comment thread inside a web view. The static startActivity packs the
 * section id, shortname, page URL and title into the intent and slides the screen up from the
 * bottom. onCreate reads these extras and builds an HTML page that declares the Disqus variables
 * and appends the embed script. onBackPressed slides the screen back down. onStart and onStop keep
 * the application counter and stats tracking in step.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;

/**
 * The comments of an item when the section uses Disqus: the Disqus thread of the item's page in a web view.
 */
public class DisqusCommentsActivity extends GBNavbarActivity
{
	private static final String TAG = DisqusCommentsActivity.class.getSimpleName();

	/**
	 * The extra keys must match the ones that onCreate reads.
	 */
	public static void startActivity(Activity from, String sectionId, String shortname, String url, String title)
	{
		Intent intent = new Intent(from, DisqusCommentsActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("disqusShortname", shortname);
		intent.putExtra("disqusUrl", url);
		intent.putExtra("itemTitle", title);
		from.startActivity(intent);
		// The bottom-to-top entry pairs with the top-to-bottom exit in onBackPressed.
		from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String shortname = extras.getString("disqusShortname");
		String url = extras.getString("disqusUrl");
		String title = extras.getString("itemTitle");

		mNavBar.overrideNavbarTextIfAny(Languages.getCommentsTitle());
		mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		WebView webView = new WebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// JavaScript is needed because the page builds and appends the embed.js script tag itself.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setWebViewClient(new CustomWebViewClient());
		mContent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The top margin is the navbar height converted from device pixels to CSS pixels, e.g. 96
		// px at density 2.0 gives "48.0px". JSONObject.quote turns each value into a quoted,
		// escaped JavaScript string literal.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
				+ "<body style=\"margin-top:" + getResources().getDimensionPixelSize(R.dimen.navbar_height) / getResources().getDisplayMetrics().density + "px\">"
				+ "<div id=\"disqus_thread\"></div>"
				+ "<script type=\"text/javascript\">"
				+ "var disqus_shortname = " + JSONObject.quote(shortname) + ";"
				+ "var disqus_url = " + JSONObject.quote(url) + ";"
				+ "var disqus_title = " + JSONObject.quote(title) + ";"
				+ "(function() {"
				+ " var dsq = document.createElement('script'); dsq.type = 'text/javascript'; dsq.async = true;"
				+ " dsq.src = 'https://' + disqus_shortname + '.disqus.com/embed.js';"
				+ " (document.getElementsByTagName('head')[0] || document.getElementsByTagName('body')[0]).appendChild(dsq);"
				+ "})();"
				+ "</script></body></html>";
		GBLog.d(TAG, "Disqus thread of " + url + " on " + shortname);
		// The page is loaded with the shortname's disqus.com address as its base URL.
		webView.loadDataWithBaseURL("https://" + shortname + ".disqus.com/", html, "text/html", "UTF-8", null);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Each start increments the counter and each stop decrements it; stats tracking stops only
		// when the counter falls back to 0.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
		{
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A page view is recorded on every resume, not only on the first.
		StatsManager.getInstance().trackPageView("ListComment");
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
		{
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// The exit animation must be set right after finish() so that it replaces the default
		// transition.
		finish();
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
}
