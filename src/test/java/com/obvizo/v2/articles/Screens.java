package com.obvizo.v2.articles;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support of the articles tests: the app's screens run on the backend stand-in, looked at and touched
 * as a user would.
 */
final class Screens {

	/**
	 * Only static helpers.
	 */
	private Screens() {
	}

	/** A node of the loaded settings under gbsettings, for a test to change */
	static JSONObject settings(String... path) throws Exception {
		// The returned node is the one the app reads, so a put() changes what it sees from then
		// on. A missing key throws. With no path, this is gbsettings itself.
		JSONObject o = Settings.getSettings().getJSONObject("gbsettings");
		for (String key : path) {
			o = o.getJSONObject(key);
		}
		return o;
	}

	/** Serves n articles "Article 01".. in the section, with ids a0.., a content and open comments */
	static void articles(TestBackend backend, String prefix, int n) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < n; i++) {
			// Titles count from 01 and ids from a0: i = 3 gives "Article 04" with the id "a3".
			String title = String.format("%s %02d", prefix, i + 1);
			items.put(new JSONObject().put("id", "a" + i).put("type", "article").put("title", title).put("author", "Editor")
					.put("summary", "Summary of " + title).put("content", "<p>Text of " + title + "</p>")
					.put("url", "https://news.example/" + i).put("date", "2016-03-01T12:30:00+0100").put("commentsEnabled", true));
		}
		// Replaces the whole section file, so a later call wins over an earlier one.
		backend.file("sections/articles.json", new JSONObject().put("items", items).toString());
	}

	/** Starts the app's root activity as the splash screen does: it shows the first section (articles) */
	static FragmentActivity openSection(String template) throws Exception {
		// With null, the template of the loaded settings stays.
		if (template != null) {
			settings("sections", "articles").put("template", template);
		}
		// setup() runs the activity through create, start and resume.
		FragmentActivity root = open(SwipeActivity.class, null);
		// the interstitial ad screen it starts at the opening of the app is not followed here
		shadowOf(root).clearNextStartedActivities();
		return root;
	}

	static <A extends Activity> A open(Class<A> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Builds the activity that the given one started last, with the intent it made */
	@SuppressWarnings("unchecked")
	static <A extends Activity> A follow(Activity from) throws Exception {
		// This takes the intent off the list, so a second call sees the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return open((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/**
	 * Runs frames until the condition holds: the main looper and its clock, and a drawing of the window (which
	 * Robolectric does not do by itself, and which moves the smooth scrolls on)
	 */
	static void waitFor(Activity a, Callable<Boolean> condition) throws Exception {
		// 15 seconds of wall time; on a timeout, the message lists the texts on screen.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen shows " + texts(a));
			}
			frame(a);
			// The main looper is idled by hand, so this pause gives other threads (such as network
			// loads) time to run.
			Thread.sleep(5);
		}
	}

	static void frame(Activity a) {
		// 16 ms, about one frame at 60 per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		View decor = a.getWindow().getDecorView();
		// Before the first layout the size is 0, and a bitmap of width or height 0 cannot be
		// created.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	static void waitForText(Activity a, String text) throws Exception {
		// A match on part of the text: "Article 1" would also match "Article 10".
		waitFor(a, () -> shownText(a, text) != null);
	}

	/** Texts of the TextViews that show on screen */
	static List<String> texts(Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts, null);
		return texts;
	}

	/** The TextView on screen whose text holds the given one */
	static View shownText(Activity a, String text) {
		List<View> views = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), null, views);
		for (View v : views) {
			if (((TextView) v).getText().toString().contains(text)) {
				return v;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> texts, List<View> views) {
		// isShown() is false when the view or any parent is hidden, so the whole subtree is
		// skipped.
		if (!v.isShown()) {
			return;
		}
		// Blank texts are skipped, and so are views scrolled out of the window
		// (getGlobalVisibleRect is false).
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			if (texts != null) {
				// Runs of whitespace collapse so that text on several lines reads as one line in
				// messages.
				texts.add(((TextView) v).getText().toString().trim().replaceAll("\\s+", " "));
			} else {
				views.add(v);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts, views);
			}
		}
	}

	/** A finger down and up on the middle of the view */
	static void tap(Activity a, View v) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
		// 30 frames move the clock about 480 ms, for the click and what it starts to run.
		for (int i = 0; i < 30; i++) {
			frame(a);
		}
	}

	static void tapText(Activity a, String text) throws Exception {
		waitForText(a, text);
		// The first match in tree order is tapped.
		tap(a, shownText(a, text));
	}

	/** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted */
	static void drag(Activity a, float x0, float y0, float x1, float y1) throws Exception {
		touch(a, MotionEvent.ACTION_DOWN, x0, y0);
		// 20 steps pass the touch slop. Each event moves the clock 16 ms, so a drag lasts about 22
		// × 16 = 352 ms, which gives it a velocity.
		for (int i = 1; i <= 20; i++) {
			touch(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20);
		}
		touch(a, MotionEvent.ACTION_UP, x1, y1);
		for (int i = 0; i < 30; i++) {
			frame(a);
		}
	}

	/** The finger swipes across the view (to the right from away of the screen's left edge, where the menu opens) */
	static void swipe(Activity a, View v, boolean toTheLeft) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f;
		float w = v.getWidth();
		// To the left: from 90% to 10% of the width. To the right: from 30% to 95%.
		drag(a, at[0] + w * (toTheLeft ? 0.9f : 0.3f), y, at[0] + w * (toTheLeft ? 0.1f : 0.95f), y);
	}

	/**
	 * All events of one gesture carry the time of their ACTION_DOWN.
	 */
	private static long sDownTime;

	private static void touch(Activity a, int action, float x, float y) {
		// The clock moves between events so that their times differ, which the velocity is
		// computed from.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			sDownTime = now;
		}
		MotionEvent e = MotionEvent.obtain(sDownTime, now, action, x, y, 0);
		a.getWindow().getDecorView().dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched, and is not used after this.
		e.recycle();
	}

	/** The first shown view of the class under root */
	static <T> T find(View root, Class<T> c) {
		return find(root, c, false);
	}

	/** The first (or last) shown view of the class under root */
	static <T> T find(View root, Class<T> c, boolean last) {
		// Depth first: root itself first, then each child's subtree in turn. With last, children
		// are walked from the end.
		if (c.isInstance(root) && root.isShown()) {
			return c.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(last ? g.getChildCount() - 1 - i : i), c, last);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The fragment of the class that the activity shows, at any depth */
	static <T> T fragment(FragmentActivity a, Class<T> c) {
		return fragment(a.getSupportFragmentManager().getFragments(), c);
	}

	private static <T> T fragment(List<Fragment> fragments, Class<T> c) {
		// The list may be null or hold null entries; both are skipped. A fragment's children are
		// searched before its next sibling.
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f != null && c.isInstance(f)) {
					return c.cast(f);
				}
				T found = f == null ? null : fragment(f.getChildFragmentManager().getFragments(), c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The html that the web view was given */
	static String html(WebView w) {
		// "" when there is no view or no html was loaded.
		return w == null || shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}
}
