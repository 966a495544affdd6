package com.obvizo.v2.sections;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.AdInterstitialActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.media.SoundManager;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a section as the app does: the shipped settings, the backend stand-in, and the root activity
 * (SwipeActivity) opened on the section, as a notification or a link reopens it.
 */
public abstract class SectionTestBase {

	protected TestBackend backend;
	protected ActivityController<SwipeActivity> rootController;

	@Before
	public void startBackend() throws Exception {
		// Every test starts from the shipped settings. changeSection replaces them afterwards.
		Settings.loadFromAssets();
		backend = TestBackend.start();
		// As after a restart of the app: not logged in, no sound, a new session
		for (Class<?> type : new Class<?>[] { StatsManager.class, SoundManager.class, GBApiUserManager.class, GBAppApiUser.class }) {
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() == type && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Loads the shipped settings with these members of the section changed */
	protected static void changeSection(String sectionId, JSONObject changes) throws Exception {
		// Reads the file from the assets, not from Settings. Each call starts from the shipped
		// settings, so changes from an earlier call are dropped.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("settings.json");
		JSONObject settings = new JSONObject(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
		in.close();
		JSONObject section = settings.getJSONObject("gbsettings").getJSONObject("sections").getJSONObject(sectionId);
		// Members are replaced, not merged: a nested object in changes replaces the section's
		// whole member.
		for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
			String key = keys.next();
			section.put(key, changes.get(key));
		}
		// Throws JSONException when the section id is not in the shipped settings (see
		// getJSONObject above).
		Settings.loadSettings(settings.toString());
	}

	/** The root activity showing the section (its controller stays in rootController) */
	protected SwipeActivity open(String sectionId) {
		// setup() takes the activity through create, start, resume and visible. The pending
		// main-looper work then runs.
		rootController = Robolectric.buildActivity(SwipeActivity.class, new Intent().putExtra("sectionId", sectionId)).setup();
		ShadowLooper.idleMainLooper();
		// The interstitial ad that a start of the app shows (not this area's)
		Intent ad = shadowOf(rootController.get()).peekNextStartedActivity();
		if (ad != null && ad.getComponent().getClassName().equals(AdInterstitialActivity.class.getName())) {
			shadowOf(rootController.get()).getNextStartedActivity();
		}
		return rootController.get();
	}

	/** The fragment the root activity shows */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T shown(RootActivity root) {
		// Pending fragment transactions are committed first, or the previous fragment would be
		// found.
		ShadowLooper.idleMainLooper();
		// Null when no fragment is in the content container. The unchecked cast fails only where
		// the caller assigns the result.
		return (T) root.getSupportFragmentManager().findFragmentById(root.mContent.getId());
	}

	/** The activity that the given one started, built with the intent it made */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		// Takes the intent off the queue, so each call gets the next started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return build(intent);
	}

	/** The activity the intent names, built with it */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T build(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The items of the section's first page, as the app gets them (from its cache when useCache and it has them) */
	protected static List<GBItem> items(String sectionId, boolean useCache) throws Exception {
		// A list, so that the anonymous listener can write to it. Null is added on failure, so the
		// wait ends and null is returned.
		final List<List<GBItem>> answer = new ArrayList<List<GBItem>>();
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				answer.add(container.items);
			}

			@Override
			public void itemsNotRetrieved() {
				answer.add(null);
			}
		}, sectionId, -1, useCache);
		TestBackend.waitFor(() -> !answer.isEmpty());
		return answer.get(0);
	}

	/** The views of that type under root, in their order */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	/**
	 * Depth-first, with a parent before its children. This is the order views() gives, and root
	 * itself is included when it matches.
	 */
	private static <T extends View> void collect(View v, Class<T> type, List<T> into) {
		if (type.isInstance(v)) {
			into.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, into);
			}
		}
	}

	/** The first view of that type under root that shows this text */
	protected static <T extends View> T withText(View root, Class<T> type, String text) {
		for (T v : views(root, type)) {
			for (TextView t : views(v, TextView.class)) {
				if (text.equals(t.getText().toString())) {
					return v;
				}
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " shows \"" + text + "\"");
	}

	/** A tap on the view: the click goes to the first view under it that listens to clicks */
	protected static void tap(View v) {
		// v itself comes first, so it gets the click when it listens.
		for (View candidate : views(v, View.class)) {
			if (candidate.hasOnClickListeners()) {
				candidate.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(v + " does not listen to clicks");
	}

	/** Each text shown under root is drawn: in a colour that can be seen, at a size */
	public static void assertDrawn(View root) {
		for (TextView t : views(root, TextView.class)) {
			// Only shown, non-blank texts are checked. A fully transparent colour or a zero size
			// fails.
			if (t.isShown() && t.getText().toString().trim().length() > 0 && (Color.alpha(t.getCurrentTextColor()) == 0 || t.getTextSize() == 0)) {
				throw new AssertionError("\"" + t.getText() + "\" is not drawn");
			}
		}
	}

	/** A finger down and up on the middle of the view, where it is on screen once the screen's frames settled it */
	public static void touch(View v) {
		View root = v.getRootView();
		// The root must already have a non-zero size: a bitmap cannot be created with zero width
		// or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty frames of 16 ms, about one second, so that layout and animations settle before the
		// location is read.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Sent to the root, so the touch is hit-tested down the hierarchy as a real finger is,
		// unlike performClick.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
