/*
 * Starts the app under Robolectric against the TestBackend and prints what it shows. run writes
 * the shipped settings (maybe with another root type), sample item lists and a home page to the
 * backend. It then builds the splash activity and idles the paused main looper until the splash
 * asks to start another activity. It builds that activity from the intent and waits until the
 * visible texts stop changing. It prints them, can draw the window to a PNG, and prints again
 * after calling toggleMenu if the activity has it. The backend is stopped whatever happens.
 */
package com.obvizo.v2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The README's start command: runs the app from SplashscreenActivity with the backend stand-in serving the
 * shipped settings and a few sample items for each section that lists items, follows it to its root
 * activity and prints what the screen shows.
 *
 *   mvn -B test -Dtest=StartApp                               start with the shipped settings
 *   mvn -B test -Dtest=StartApp -Dstart.root=TABBAR           the same settings with another root type
 *   mvn -B test -Dtest=StartApp -Dstart.png=target/start.png  also draw the screen (Robolectric's native graphics)
 *                                                             into that file (and the opened menu into *-menu.png)
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

	/**
	 * The splash is loaded by name through appActivity, so a missing class ends the test with a
	 * readable failure instead of breaking compilation.
	 */
	private static final String SPLASH = "com.obvizo.v2.activities.SplashscreenActivity";
	private static final int ITEMS_PER_SECTION = 3;
	/**
	 * Both timeouts are wall-clock milliseconds checked against System.currentTimeMillis, not the
	 * looper's advanced clock.
	 */
	private static final long START_TIMEOUT = 30000;
	private static final long SETTLE_TIMEOUT = 20000;

	@Test
	public void start() throws Exception {
		// For any start.png setting exactly one of start and startAndDraw runs, and Assume marks
		// the other as skipped, not failed.
		Assume.assumeTrue(System.getProperty("start.png") == null);
		run(null);
	}

	/**
	 * Native graphics mode makes drawing into a Bitmap give real pixels for the PNG.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startAndDraw() throws Exception {
		Assume.assumeTrue(System.getProperty("start.png") != null);
		run(new File(System.getProperty("start.png")));
	}

	private void run(File png) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestBackend backend = TestBackend.start();
		try {
			JSONObject settings = new JSONObject(readAsset(app, "settings.json"));
			String root = System.getProperty("start.root");
			if (root != null) {
				// Only the parsed copy changes: the text handed to backend.file carries the new
				// type, and the asset itself is untouched.
				settings.getJSONObject("gbsettings").getJSONObject("root").put("type", root);
			}
			backend.file("settings.json", settings.toString(2));
			// Every backend file is written before the splash activity is built, so its first
			// requests already find them.
			List<String> filled = writeSampleItems(backend, settings.getJSONObject("gbsettings").getJSONObject("sections"));
			writeScratchHome(backend, settings.getJSONObject("gbsettings"));
			say("Backend stand-in at " + backend.server.getBaseUrl() + ", data in " + backend.dir);
			say("Settings: the shipped ones, root type " + settings.getJSONObject("gbsettings").getJSONObject("root").optString("type")
					+ "; " + ITEMS_PER_SECTION + " sample items in " + filled);

			Class<? extends Activity> splashClass = appActivity(SPLASH);
			Activity splash = Robolectric.buildActivity(splashClass).setup().get();
			say("Started " + splashClass.getSimpleName());

			Intent intent = null;
			long end = System.currentTimeMillis() + START_TIMEOUT;
			// The loop stops on the first started intent, on the splash finishing, or at
			// START_TIMEOUT. A splash that finishes without starting anything leaves intent null
			// and fails below.
			while (intent == null && !splash.isFinishing() && System.currentTimeMillis() < end) {
				idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
			if (intent == null) {
				fail(splashClass.getSimpleName() + (splash.isFinishing() ? " finished" : " did not finish its init")
						+ " without starting an activity");
			}

			Class<? extends Activity> rootClass = appActivity(intent.getComponent().getClassName());
			// The activity is built with the splash's own intent, so the root sees the extras the
			// splash put in it.
			Activity activity = Robolectric.buildActivity(rootClass, intent).setup().get();
			say("Root activity: " + rootClass.getSimpleName());
			// Drains the other intents started meanwhile, since only the first one is followed.
			for (Intent other; (other = shadowOf(app).getNextStartedActivity()) != null; ) {
				say("  it started " + other.getComponent().getShortClassName() + " too (not followed)");
			}

			settle(activity);
			// Reads a private field by reflection up the root's class chain. When no class has
			// mContent this is null, and the whole window is printed as one screen.
			ViewGroup content = (ViewGroup) fieldValue(activity, "mContent");
			View decor = activity.getWindow().getDecorView();
			if (content != null) {
				say("Section on screen: " + fieldValue(activity, "mCurrentMenuEntry"));
				print("  ", visibleTexts(content, null));
				say("Menu, as on screen:");
				// The menu is the window's texts with the content subtree left out.
				print("  ", visibleTexts(decor, content));
			} else {
				say("Screen:");
				print("  ", visibleTexts(decor, null));
			}
			if (png != null) {
				draw(decor, png);
			}

			// Only a public toggleMenu without arguments is found. Without one, the opened menu is
			// neither printed nor drawn.
			Method toggle = method(activity, "toggleMenu");
			if (toggle != null) {
				toggle.invoke(activity);
				settle(activity);
				say("Menu, opened:");
				print("  ", visibleTexts(decor, content));
				if (png != null) {
					// The regex adds -menu before an optional trailing .png: target/start.png
					// gives start-menu.png, and a name without .png such as shot gives shot-menu.
					draw(decor, new File(png.getParentFile(), png.getName().replaceFirst("(\\.png)?$", "-menu.png")));
				}
			}
		} finally {
			// Stopped in finally, so a failed assertion or an exception does not leave the backend
			// running.
			backend.stop();
		}
	}

	private static Class<? extends Activity> appActivity(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// fail always throws, so this return only satisfies the compiler.
			fail(name + " is not in the build yet (see the README's list of files still out)");
			return null;
		}
	}

	// MARK: - Sample data

	/**
	 * Writes sections/<id>.json for each section whose type lists items
	 *
	 * @return the ids of the sections given items
	 */
	private static List<String> writeSampleItems(TestBackend backend, JSONObject sections) throws Exception {
		List<String> filled = new ArrayList<String>();
		Iterator<String> ids = sections.keys();
		while (ids.hasNext()) {
			String id = ids.next();
			JSONObject section = sections.getJSONObject(id);
			String title = section.optString("title", id);
			JSONArray items = new JSONArray();
			for (int i = 1; i <= ITEMS_PER_SECTION; i++) {
				// Item ids are the section id, a dash and i counted from 1.
				JSONObject item = sampleItem(section.optString("type"), title, id + "-" + i, i);
				// sampleItem returns null for every item of a type it does not know, so breaking
				// at the first null leaves such a section empty.
				if (item == null) {
					break;
				}
				items.put(item);
			}
			// A section with no items gets no file and is not listed in filled.
			if (items.length() > 0) {
				backend.file("sections/" + id + ".json", new JSONObject().put("items", items).toString(2));
				filled.add(id);
			}
		}
		return filled;
	}

	/** The page that the FROM_SCRATCH root shows: a link to each root section */
	private static void writeScratchHome(TestBackend backend, JSONObject gbsettings) throws Exception {
		// getJSONArray and getJSONObject throw when root has no targets or a target is not a
		// section, so such settings fail the run here.
		JSONArray targets = gbsettings.getJSONObject("root").getJSONArray("targets");
		StringBuilder html = new StringBuilder("<html><body><h1>Home</h1>");
		for (int i = 0; i < targets.length(); i++) {
			String id = targets.getString(i);
			// Each link is a javascript: URL calling gbGoToSection with the section id. It is
			// labelled with the section's title, or with its id when there is no title.
			html.append("<p><a href=\"javascript:gbGoToSection('").append(id).append("')\">")
					.append(gbsettings.getJSONObject("sections").getJSONObject(id).optString("title", id)).append("</a></p>");
		}
		backend.file("files/scratch/index.html", html.append("</body></html>").toString());
	}

	private static JSONObject sampleItem(String moduleType, String sectionTitle, String id, int i) throws Exception {
		// The day of month is 10 - i and the hour pattern 1%d gives 10 + i, so item 1 is the
		// newest. The hour stays valid only while i is under 10, which ITEMS_PER_SECTION keeps.
		JSONObject item = new JSONObject().put("id", id).put("date", String.format("2016-03-%02dT1%d:30:00+0100", 10 - i, i));
		String name = sectionTitle + " " + i;
		// A section without a type reaches default and gets no items.
		switch (moduleType) {
		case "ARTICLE":
			return item.put("type", "article").put("title", name).put("author", "Editor")
					.put("summary", "Summary of " + name).put("content", "<p>Text of " + name + ".</p>");
		case "VIDEO":
			// Lengths grow with i: 65, 125 and 185 for the three items.
			return item.put("type", "video").put("title", name).put("summary", "Video " + i).put("length", 60 * i + 5)
					.put("subtype", "File");
		case "PHOTO":
			return item.put("type", "photo").put("title", name);
		case "SOUND":
			return item.put("type", "sound").put("title", name).put("summary", "Episode " + i).put("length", 600 * i);
		case "EVENT":
			return item.put("type", "event").put("title", name).put("endDate", String.format("2016-04-%02dT18:00:00+0100", 10 + i))
					.put("address", i + " rue de la Paix, Paris").put("latitude", 48.86 + i / 100.0).put("longitude", 2.33);
		case "MAP":
		case "MAPS_DISTANT":
			// Each place sits 0.01 degree south and 0.01 degree east of the previous one, so the
			// three markers land apart.
			return item.put("type", "maps").put("title", name).put("address", i + " avenue de l'Opéra, Paris")
					.put("latitude", 48.87 - i / 100.0).put("longitude", 2.33 + i / 100.0);
		case "TWITTER":
			return item.put("type", "tweet").put("author", "Chapelle").put("authorAccount", "@chapelle")
					.put("content", "Tweet " + i + " of " + sectionTitle);
		case "FACEBOOK":
			return item.put("type", "status").put("author", "Chapelle").put("content", "Status " + i + " of " + sectionTitle);
		case "USERLIST":
			return item.put("type", "user").put("userId", id)
					.put("attribs", new JSONObject().put("displayName", "Member " + i).put("location", "Paris"));
		default:
			return null;
		}
	}

	// MARK: - Running and looking

	/** Runs the main looper (advancing its clock) while the app's own threads work */
	private static void idle() throws InterruptedException {
		// In paused looper mode, main-thread tasks run only when idled. idleFor advances the
		// looper clock by 20 ms and runs what is due, and the sleep gives background threads real
		// time to work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(10);
	}

	/** Runs until what the screen shows stays the same for a second */
	private static void settle(Activity activity) throws InterruptedException {
		View decor = activity.getWindow().getDecorView();
		List<String> last = null;
		// Returns once the texts stay equal for over a second. At SETTLE_TIMEOUT it returns
		// without failing, so a screen that keeps changing is printed as it stands.
		long stableSince = System.currentTimeMillis();
		long end = System.currentTimeMillis() + SETTLE_TIMEOUT;
		while (System.currentTimeMillis() < end) {
			idle();
			List<String> now = visibleTexts(decor, null);
			// last starts null, so the first reading always counts as a change.
			if (!now.equals(last)) {
				last = now;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > 1000) {
				return;
			}
		}
	}

	/** Texts of the TextViews shown in the window under root, outside of exclude */
	private static List<String> visibleTexts(View root, View exclude) {
		List<String> texts = new ArrayList<String>();
		collect(root, exclude, texts);
		return texts;
	}

	private static void collect(View v, View exclude, List<String> into) {
		// isShown is false when this view or any ancestor is not visible, and the excluded view
		// cuts off its whole subtree.
		if (v == exclude || !v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString().trim().replaceAll("\\s+", " ");
			// Texts that are fully clipped out of the window have no global visible rect and are
			// left out.
			if (text.length() > 0 && v.getGlobalVisibleRect(new Rect())) {
				into.add(text);
			}
		}
		if (v instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) v);
			// Uses the data last given to loadDataWithBaseURL, and otherwise the last loaded URL.
			String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
			if (page != null) {
				// (?s) lets the dot cross line breaks, so whole script blocks go first, and then
				// the remaining tags are replaced by spaces.
				into.add("[web page] " + page.replaceAll("(?s)<script.*?</script>|<[^>]*>", " ").trim().replaceAll("\\s+", " "));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), exclude, into);
			}
		}
	}

	private static void draw(View root, File file) throws Exception {
		// Each side is at least one pixel, since createBitmap rejects a zero size, as a view that
		// was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The absolute form gives a bare file name a parent directory to create.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		say("Screen drawn into " + file);
	}

	// MARK: - Helpers

	private static Object fieldValue(Object o, String name) throws IllegalAccessException {
		// Walks from the object's class up to Object, so a field declared in a superclass is
		// found, and the first match wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Method method(Object o, String name) {
		try {
			return o.getClass().getMethod(name);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static String readAsset(Application app, String name) throws Exception {
		InputStream in = app.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			// Decoding happens once, after all bytes are in, so a UTF-8 character split across two
			// reads stays whole.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void say(String line) {
		System.out.println(line);
	}

	private static void print(String indent, List<String> lines) {
		// An empty list still prints a line, so a screen without text shows up in the output.
		if (lines.isEmpty()) {
			say(indent + "(no text)");
		}
		for (String line : lines) {
			say(indent + line);
		}
	}
}
