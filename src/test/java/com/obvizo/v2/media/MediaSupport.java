package com.obvizo.v2.media;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.media.SoundManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** What the media tests share: settings, sections hosted as the app does, finding and touching views. */
final class MediaSupport {

	/**
	 * Only static helpers; no instance is meant to exist.
	 */
	private MediaSupport() {
	}

	/**
	 * Per test: frames are drawn only as the clock goes on (by default each frame asked moves the clock itself, so an
	 * endless animation, as the equalizer's, runs the clock on), and a new SoundManager, as after a restart.
	 */
	static void reset() throws Exception {
		ShadowChoreographer.setPaused(true);
		// setAccessible lets this work whatever the field's access. Renaming the field makes
		// getDeclaredField throw NoSuchFieldException in every media test's setup.
		Field f = SoundManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The shipped settings, for a test to change and {@link #load}. */
	static JSONObject shippedSettings() throws Exception {
		// The "\A" delimiter makes the whole asset one token. An empty asset makes next() throw.
		// Closing the Scanner also closes the asset stream.
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(Settings.ASSET_NAME),
				StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}

	/**
	 * Returns the live object from "sections", which holds the list side (its "template"). Changes
	 * count only after load. A missing id throws JSONException.
	 */
	static JSONObject section(JSONObject settings, String id) throws Exception {
		return settings.getJSONObject("gbsettings").getJSONObject("sections").getJSONObject(id);
	}

	/**
	 * Unlike section, this reads the singular "section" key, then "detail". The object is live, as
	 * above.
	 */
	static JSONObject detail(JSONObject settings, String id) throws Exception {
		return settings.getJSONObject("gbsettings").getJSONObject("section").getJSONObject(id).getJSONObject("detail");
	}

	/**
	 * The app reads the settings only here, so every change to the JSONObject must be followed by
	 * this call.
	 */
	static void load(JSONObject settings) throws Exception {
		Settings.loadSettings(settings.toString());
	}

	/** Serves a PNG picture of that size at /path. */
	static void servePng(TestBackend backend, String path, int width, int height) throws Exception {
		// Files live under the backend's "files/" directory. mkdirs lets the path hold
		// subdirectories.
		File f = new File(backend.dir, "files/" + path);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	/** The app's root activity reopening a section, as it does when given "sectionId". */
	static SwipeActivity openSection(String sectionId) {
		// setup() runs the lifecycle up to resume. frames then lets pagers and lists settle before
		// a test looks for views.
		SwipeActivity root = Robolectric.buildActivity(SwipeActivity.class, new Intent().putExtra("sectionId", sectionId)).setup().get();
		frames(root);
		return root;
	}

	/** Builds the activity that the given one started last, with the intent the app made. */
	static Activity follow(Activity from) throws Exception {
		// Each call takes one intent off the started queue, so the intent is consumed here.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
		// The intent must name a component. An implicit one, such as a view intent, has none and
		// fails here. A class that is not an Activity makes asSubclass throw.
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		frames(activity);
		return activity;
	}

	/** Taps the view and builds the activity it started (what was started before, an ad, is dropped). */
	static Activity tapAndFollow(Activity from, View view) throws Exception {
		// Drains the queue, so the only intent left is the one the tap starts.
		while (shadowOf(from).getNextStartedActivity() != null) {
			// dropped
		}
		tap(view);
		return follow(from);
	}

	static ViewPager pagerOf(Activity detail) {
		return find(detail.getWindow().getDecorView(), ViewPager.class);
	}

	/** The fragment of the page a detail activity shows. */
	static Fragment currentPage(Activity detail) {
		ViewPager pager = pagerOf(detail);
		// Assumes the adapter's items are fragments; the cast fails otherwise.
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	/** What the web page of the detail's current page offers its scripts under the name. */
	static Object jsInterface(Activity detail, String name) {
		Object o = shadowOf(find(currentPage(detail).getView(), WebView.class)).getJavascriptInterface(name);
		assertNotNull(name, o);
		return o;
	}

	/** Calls the object's method of that name, as a page's script does. */
	static void call(Object target, String method, Object... args) throws Exception {
		// Only public methods are seen. The first one with that name and arity wins, with no check
		// of parameter types. Arguments that don't fit make invoke throw IllegalArgumentException.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.invoke(target, args);
				// Work the method posted to the main thread runs before the test checks its
				// effect.
				idle();
				return;
			}
		}
		throw new NoSuchMethodException(method);
	}

	/**
	 * Moves the paused main looper's clock by ms, running whatever falls due in that time.
	 */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void idle() {
		// 50 ms: enough for posted work. drag also uses it between moves.
		idleFor(50);
	}

	/** Runs the app until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each attempt idles first, so the app progresses between checks.
		TestBackend.waitFor(() -> {
			idle();
			return condition.call();
		});
	}

	/** The screen drawing its frames for a second, which moves on what scrolls (pagers settling on a page). */
	static void frames(Activity activity) {
		frames(activity.getWindow().getDecorView());
	}

	private static void frames(View root) {
		// createBitmap throws for a zero width or height, which an unmeasured root has, hence the
		// 1×1 minimum.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms are about 960 ms. Each draw lets views step their scrolling before
		// the clock moves again.
		for (int i = 0; i < 60; i++) {
			idleFor(16);
			root.draw(canvas);
		}
	}

	/** The TextView showing the text, once the app shows it (scrolling a list down as a finger does). */
	static TextView waitForText(Activity activity, String text) throws Exception {
		View root = activity.getWindow().getDecorView();
		Predicate<View> showsText = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim());
		waitFor(() -> {
			if (find(root, showsText) != null) {
				return true;
			}
			AbsListView list = find(root, AbsListView.class);
			if (list != null) {
				// Half a height per attempt, so no row is passed over between two checks.
				list.scrollListBy(list.getHeight() / 2);
			}
			return false;
		});
		// Lays the list out after its last scroll, so the returned view's location is current when
		// it is tapped.
		frames(activity);
		return (TextView) find(root, showsText);
	}

	/** The first shown view under v (depth first) of the class. */
	static <T extends View> T find(View v, Class<T> c) {
		// Returns null when nothing matches; Class.cast passes null through.
		return c.cast(find(v, c::isInstance));
	}

	static View find(View v, Predicate<View> p) {
		// A view that is not shown ends the search of its whole subtree. Views scrolled off screen
		// but visible still count.
		if (!v.isShown()) {
			return null;
		}
		if (p.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger touching the middle of the view (its list scrolled first if it is below the screen) and lifting. */
	static void tap(View v) {
		float[] c = center(v);
		View root = v.getRootView();
		// Walks up while the centre is below the screen. At each list on the way, it scrolls so
		// the centre lands mid-screen. Example: centre at y 1500 in an 800 px root scrolls by 1500
		// - 400 = 1100. Views above the screen are not scrolled to.
		for (View p = v; c[1] > root.getHeight() && p.getParent() instanceof View; p = (View) p.getParent()) {
			if (p.getParent() instanceof AbsListView) {
				((AbsListView) p.getParent()).scrollListBy((int) (c[1] - root.getHeight() / 2f));
				idle();
				c = center(v);
			}
		}
		// Down and up share one down time and are 50 ms apart, so they make a tap, not a long
		// press.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
		// 400 ms is past the platform's 300 ms double-tap timeout, so a gesture detector waiting
		// for a second tap confirms a single one.
		idleFor(400);
	}

	/** Two quick taps in the middle of the view (their times set, as the gesture's timing counts). */
	static void doubleTap(View v) {
		float[] c = center(v);
		long t = SystemClock.uptimeMillis();
		// The second press comes 90 ms after the first, inside the double-tap timeout. The view is
		// not scrolled into view first.
		for (long down : new long[] {t, t + 90}) {
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, c[0], c[1], 0));
		}
		idleFor(400);
	}

	/** A finger going down in the middle of the view and moving by (dx, dy) in a third of a second. */
	static void drag(View v, float dx, float dy) {
		float[] c = center(v);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
		// Ten moves with event times 30 ms apart, up at 310 ms, so velocity is measured over a
		// third of a second. Example: dx -400 moves 40 px per step.
		for (int i = 1; i <= 10; i++) {
			idle();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, c[0] + dx * i / 10, c[1] + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy, 0));
		// Lets a fling or page change settle before the test reads the pager.
		frames(root);
	}

	private static float[] center(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates, as the root's touch events use.
		return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
	}
}
