package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class GBApplication extends Application {

	private static final String TAG = GBApplication.class.getSimpleName();

	/** System property that points every backend host at one server (a local stand-in) */
	public static final String BACKEND_PROPERTY = "gb.backend";

	/** Backend hosts named in the code, pointed at the backend override when it is set */
	private static final String[] BACKEND_HOSTS = {
		"https://api.appbuilder.example",
		"https://api.wmaker.net",
		"http://api.wmaker.net",
		"https://api.stats.example",
		"https://api.adnetwork.example",
		"https://a.tiles.mapbox.com",
		"http://a.tiles.mapbox.com",
		"https://api.twitter.com",
		"https://graph.facebook.com"
	};

	private static Context sAppContext;

	// Number of the app's activities started and not stopped: 0 means the app went to background
	private static int sCounter = 0;

	// Number of root activities in the stack
	private static int sNavigationDepth = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
		// each new process counts as killed once: the splash screen then starts the stats
		StatsManager.getInstance();
		GBLog.i(TAG, "Application created, base url " + getAppBaseUrl());
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static Resources getAppResources() {
		return sAppContext == null ? null : sAppContext.getResources();
	}

	// MARK: - Activities in foreground

	public static void incrementCounter() {
		sCounter++;
	}

	public static void decrementCounter() {
		if (sCounter > 0) {
			sCounter--;
		}
	}

	public static int getCounterStateForBackground() {
		return sCounter;
	}

	// MARK: - Navigation depth

	public static void incrementNavigationDepth() {
		sNavigationDepth++;
	}

	public static void decrementNavigationDepth() {
		if (sNavigationDepth > 0) {
			sNavigationDepth--;
		}
	}

	public static int getNavigationDepth() {
		return sNavigationDepth;
	}

	// MARK: - Backend

	private static String getBackendOverride() {
		String backend = System.getProperty(BACKEND_PROPERTY);
		if (backend == null || backend.trim().length() == 0) {
			return null;
		}
		backend = backend.trim();
		while (backend.endsWith("/")) {
			backend = backend.substring(0, backend.length() - 1);
		}
		return backend;
	}

	/**
	 * @return the base url of the app on the backend, without trailing slash
	 */
	public static String getAppBaseUrl() {
		String backend = getBackendOverride();
		if (backend != null) {
			return backend;
		}
		return sAppContext.getString(R.string.app_base_url);
	}

	/**
	 * Points an url at the backend override when one is set
	 * @param url an url on one of the backend hosts
	 * @return the url on the backend override, or the url unchanged
	 */
	public static String getBackendUrl(String url) {
		String backend = getBackendOverride();
		if (backend == null || url == null) {
			return url;
		}
		String appBaseUrl = sAppContext == null ? null : sAppContext.getString(R.string.app_base_url);
		if (appBaseUrl != null && appBaseUrl.length() > 0 && isOnHost(url, appBaseUrl)) {
			return backend + url.substring(appBaseUrl.length());
		}
		for (String host : BACKEND_HOSTS) {
			if (isOnHost(url, host)) {
				return backend + url.substring(host.length());
			}
		}
		return url;
	}

	private static boolean isOnHost(String url, String host) {
		if (!url.startsWith(host)) {
			return false;
		}
		if (url.length() == host.length()) {
			return true;
		}
		char next = url.charAt(host.length());
		return next == '/' || next == '?' || next == ':' || next == '#';
	}

	// MARK: - App identity

	/**
	 * The sandbox app previews apps of the builder: each one keeps its files and preferences apart
	 */
	public static boolean isSandboxApp() {
		return sAppContext.getResources().getBoolean(R.bool.is_sandbox_app);
	}

	/**
	 * @return the prefix of the files and shared preferences of the app shown
	 */
	public static String getSandboxDirPrefix() {
		if (!isSandboxApp()) {
			return "";
		}
		String host = android.net.Uri.parse(getAppBaseUrl()).getHost();
		if (host == null) {
			return "";
		}
		return host.replaceAll("[^A-Za-z0-9]", "_") + "_";
	}

	public static String getApiKey() {
		return sAppContext.getString(R.string.api_key);
	}

	public static String getApiSecretKey() {
		return sAppContext.getString(R.string.api_secret_key);
	}

	public static String getAppName() {
		return sAppContext.getString(R.string.app_name);
	}

	public static Bitmap getAppIcon() {
		return getBitmapFromDrawable(R.drawable.app_icon);
	}

	public static Bitmap getAppSplashscreen() {
		return getBitmapFromDrawable(R.drawable.app_splashscreen);
	}

	private static Bitmap getBitmapFromDrawable(int resId) {
		Drawable drawable = getAppResources().getDrawable(resId);
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
