package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.utils.GBLog;

/**
 * Opens a link of the app's custom scheme that started the app (SplashscreenActivity gives it as
 * "externalLinkIntentData" once the settings are loaded): the section or item it names, over the app's root;
 * the root alone when the link leads nowhere.
 */
public class DeepLinkActivity extends Activity implements GBLinksManager.DeepLinkListener {

	private static final String TAG = DeepLinkActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String link = getIntent().getStringExtra("externalLinkIntentData");
		GBLog.i(TAG, "Deep link " + link);
		if (!GBLinksManager.instance().launchInternalLinkChecking(this, this, link, null, true))
			openRoot();
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		GBLog.w(TAG, "Deep link leads nowhere: " + url);
		openRoot();
	}

	private void openRoot() {
		Intent intent = NavigationAndDetailsFactory.getNavigationIntent(this, null);
		if (intent != null)
			startActivity(intent);
		finish();
	}
}
