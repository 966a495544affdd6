package com.obvizo.v2.social;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

/** Test support of the social area: the app's screens as it opens them, and the user API stand-in's accounts. */
final class SocialSupport {

	/**
	 * It throws Exception so that the edits can call JSONObject methods, which throw
	 * JSONException.
	 */
	interface Edit {
		void apply(JSONObject gbsettings) throws Exception;
	}

	private SocialSupport() {
	}

	/** The shipped settings with a few keys changed. */
	static void settings(Edit edit) throws Exception {
		// The file is read fresh on each call, so edits from an earlier call are lost.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("settings.json");
		JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		// Only the "gbsettings" object is handed to the edit. The whole document is then loaded.
		edit.apply(json.getJSONObject("gbsettings"));
		Settings.loadSettings(json.toString());
	}

	/** No user signed in, as at the first start of the app. */
	static void resetUser() throws Exception {
		// Clearing the manager's singleton makes its next instance() build a new one.
		Field f = GBApiUserManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		GBAppApiUser.instance().resetUser();
	}

	/** The root activity opening a section, as a notification or a restart does. */
	static ActivityController<SwipeActivity> openSection(String sectionId) {
		// setup() takes the activity through create, start and resume, as a real start does.
		return Robolectric.buildActivity(SwipeActivity.class, new Intent().putExtra("sectionId", sectionId)).setup();
	}

	/** The activity that the given one started last, built from the intent the app made. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Reading the intent consumes it. A second call gives the one started before, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The first view of the tree that passes the test. */
	static View find(View v, Predicate<View> test) {
		// Depth first: a view is tested before its children, so the outermost match wins.
		if (test.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = find(((ViewGroup) v).getChildAt(i), test);
			if (t != null) return t;
		}
		return null;
	}

	private static Predicate<View> text(String text) {
		// contentEquals compares the CharSequence as it stands, so styled text matches too.
		return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
	}

	/** The shown view with that text, drawn in a colour that can be seen and at a size. */
	static View find(Activity a, String text) {
		// A zero alpha or a zero size hides a text that is laid out, so such texts do not count.
		return find(a.getWindow().getDecorView(), text(text).and(View::isShown)
				.and(v -> Color.alpha(((TextView) v).getCurrentTextColor()) > 0 && ((TextView) v).getTextSize() > 0));
	}

	static <T extends View> T find(View v, Class<T> c) {
		return c.cast(find(v, t -> c.isInstance(t) && t.isShown()));
	}

	/** The shown view of that id (a root activity holds several screens). */
	static View shown(Activity a, int id) {
		// The root holds several screens that may use the same id. Only the one that is shown
		// counts.
		return find(a.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
	}

	static boolean shows(Activity a, String text) {
		return find(a, text) != null;
	}

	/** The position of the row of the shown list that holds the text (scrolled in or not), -1 when none. */
	static int rowOf(Activity a, String text) {
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			// getView with no view to reuse builds a fresh row for each position. Rows scrolled
			// off screen are therefore checked as well.
			if (find(list.getAdapter().getView(p, null, list), text(text)) != null) return p;
		}
		return -1;
	}

	/** Waits for the shown list to hold the text, then clicks the row that holds it. */
	static void clickRow(final Activity a, final String text) throws Exception {
		TestBackend.waitFor(() -> rowOf(a, text) >= 0);
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		// The position is read again after the wait, since the list may have changed while
		// loading.
		int p = rowOf(a, text);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/** The page of a detail pager that shows now. */
	static View currentPage(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The fragment list can hold nulls. The pager marks only the page in view with the
			// user-visible hint.
			if (f != null && f.getUserVisibleHint() && f.getView() != null) return f.getView();
		}
		throw new AssertionError("no page shown");
	}

	/** The accounts that the user API stand-in holds. */
	static JSONArray accounts(TestBackend backend) throws Exception {
		File f = new File(backend.dir, "userapi/accounts.json");
		// With no accounts file yet, the result is an empty array.
		return f.isFile() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
	}

	static JSONObject account(String userId, String email, String password, String name) throws Exception {
		return new JSONObject().put("userId", userId).put("type", "intern").put("login", email).put("email", email)
				.put("password", password).put("attribs", new JSONObject().put("displayName", name));
	}
}
