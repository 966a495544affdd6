package com.obvizo.v2.events;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Test support of the events and maps tests: settings, items, the section hosted in the app's root activity.
 */
final class Sections {

	private Sections() {
	}

	/** The shipped settings, for a test to change a few keys before loading them. */
	static JSONObject shippedSettings() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("settings.json");
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	static JSONObject section(JSONObject settings, String id) throws Exception {
		return settings.getJSONObject("gbsettings").getJSONObject("sections").getJSONObject(id);
	}

	static JSONObject detail(JSONObject settings, String id) throws Exception {
		// Detail settings live under "section", not under "sections" as in section().
		return settings.getJSONObject("gbsettings").getJSONObject("section").getJSONObject(id).getJSONObject("detail");
	}

	/** A new GBGeolocManager, as after a restart (it keeps the location manager of the app that made it). */
	static void resetGeoloc() throws Exception {
		// The field name must match the singleton field of GBGeolocManager, or getDeclaredField
		// throws.
		Field f = GBGeolocManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A date in days from today, at the hour and minute given, as the backend writes it. */
	static String date(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Seconds and milliseconds are zeroed; the pattern Z writes the zone offset as +hhmm, with
		// no colon.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(c.getTime());
	}

	static String event(String id, String start, String end, double lat, double lng) {
		// The title is the id and the address is "Address <id>", so a test can check either from
		// the id alone.
		return "{\"id\":\"" + id + "\",\"type\":\"event\",\"title\":\"" + id + "\",\"date\":\"" + start + "\",\"endDate\":\"" + end
				+ "\",\"address\":\"Address " + id + "\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}";
	}

	/** n places p0..p(n-1), p<i> at latitude 45+i, longitude 2+i. */
	static String places(int n) {
		// For example places(3) gives p0 at 45,2, p1 at 46,3 and p2 at 47,4, with addresses
		// "Street 0" to "Street 2"; n of 0 gives an empty items list.
		StringBuilder b = new StringBuilder("{\"items\":[");
		for (int i = 0; i < n; i++) {
			b.append(i > 0 ? "," : "").append("{\"id\":\"p").append(i).append("\",\"type\":\"maps\",\"title\":\"p").append(i)
					.append("\",\"address\":\"Street ").append(i).append("\",\"latitude\":").append(45 + i).append(",\"longitude\":")
					.append(2 + i).append(",\"content\":\"About p").append(i).append("\"}");
		}
		return b.append("]}").toString();
	}

	/** The section as the app shows it: its FragmentFactory fragment in the root activity (SWIPE), reopened on it. */
	static SwipeActivity open(String sectionId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeActivity.class).putExtra("sectionId", sectionId);
		// setup() runs the activity through create, start and resume, so the section is on screen
		// when this returns.
		return Robolectric.buildActivity(SwipeActivity.class, intent).setup().get();
	}

	static void load(JSONObject settings) throws Exception {
		Settings.loadSettings(settings.toString());
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
		// Depth first, in the fragment manager's order; the first match wins.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			Fragment found = find(f, type);
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	private static Fragment find(Fragment f, Class<?> type) {
		// A null entry gives null, so the search goes on to the next fragment.
		if (f == null || type.isInstance(f)) {
			return f;
		}
		if (f.getChildFragmentManager().getFragments() != null) {
			for (Fragment c : f.getChildFragmentManager().getFragments()) {
				Fragment found = find(c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the map of the fragment of that type to have markers, and gives the fragment. */
	static <T extends SupportMapFragment> T mapWithMarkers(final FragmentActivity a, final Class<T> type) throws Exception {
		TestBackend.waitFor(() -> {
			T map = find(a, type);
			return map != null && map.getMap() != null && !map.getMap().getMarkers().isEmpty();
		});
		// Found again after the wait, as the lambda's match is not kept.
		return find(a, type);
	}

	/** Taps the info window the map shows (the stand-in puts it last in the map's view). */
	static void tapInfoWindow(SupportMapFragment map) {
		ViewGroup v = (ViewGroup) map.getView();
		// Depends on the info window being the last child of the map's view.
		v.getChildAt(v.getChildCount() - 1).performClick();
	}

	/** The next activity the app started that is of the given class (the interstitial started with the root is passed over). */
	static Intent nextStarted(Activity a, Class<? extends Activity> type) {
		Intent next;
		// Each call takes an intent off the queue, so the intents skipped here are gone for later
		// calls.
		while ((next = shadowOf(a).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				return next;
			}
		}
		// Reached when the queue runs out without a started activity of that class.
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** The fragment of the page the detail activity shows. */
	static Fragment currentPage(Activity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		assertNotNull(f.getView());
		return f;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T findView(View v, Class<T> type) {
		// Depth first, the view itself before its children.
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = findView(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
