package com.obvizo.v2.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.data.stats.countly.Countly;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support of the ads area: the shipped settings with a few keys changed, the app's singletons set back as
 * after a restart, the screens opened as the app opens them.
 */
final class AdsTestSupport {

	private AdsTestSupport() {
	}

	/** The shipped settings (src/main/assets/settings.json), to change before loading them */
	static JSONObject shippedSettings() throws Exception {
		InputStream in = GBApplication.getAppContext().getAssets().open("settings.json");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** gbsettings.ads.<place> = {"network": network, "placement": placement} */
	static JSONObject ad(JSONObject settings, String place, String network, String placement) throws Exception {
		// Throws a JSONException when gbsettings is missing; ads is created on first use.
		JSONObject gb = settings.getJSONObject("gbsettings");
		if (!gb.has("ads")) {
			gb.put("ads", new JSONObject());
		}
		// The same object is put into settings and returned, so keys added to it later show in
		// settings; a null network leaves the key out.
		JSONObject ad = new JSONObject().put("placement", placement);
		if (network != null) {
			ad.put("network", network);
		}
		gb.getJSONObject("ads").put(place, ad);
		return ad;
	}

	static void load(JSONObject settings) throws Exception {
		Settings.loadSettings(settings.toString());
	}

	/** The app's singletons of this area, as after a restart */
	static void resetSingletons() throws Exception {
		set(StatsManager.class, "singleStatsManager", null);
		set(StatsManager.class, "mTimeInBackground", 0L);
		set(Countly.class, "sSharedInstance", null);
		set(GBDownloadManager.class, "sInstance", null);
		set(GBApplication.class, "sCounter", 0);
	}

	/**
	 * Only static fields declared on c itself are found. The value must unbox to the field's type
	 * or widen to it, so 0L suits a long field but not an int one.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The section in the app's root, as the menu opens it */
	static ActivityController<HomeRootActivity> openSection(String sectionId) {
		// The menu's section id goes in the extra "sectionId".
		Intent open = new Intent(GBApplication.getAppContext(), HomeRootActivity.class).putExtra("sectionId", sectionId);
		return Robolectric.buildActivity(HomeRootActivity.class, open).setup();
	}

	/** Builds the activity that the app started with the intent */
	static ActivityController<? extends Activity> follow(Intent intent) throws Exception {
		// An intent without a component throws a NullPointerException here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** The views of a type under v, in the order of the tree */
	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(v, type, found);
		return found;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> into) {
		// v itself counts, so the order is pre-order.
		if (type.isInstance(v)) {
			into.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, into);
			}
		}
	}
}
