package com.obvizo.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Session;
import com.obvizo.v2.backend.BackendStandIn;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: the backend stand-in on a data folder of the test's own, with the app pointed at it.
 */
public final class TestBackend {

	public final File dir;
	public final BackendStandIn server;

	private TestBackend(File dir) throws IOException {
		this.dir = dir;
		this.server = new BackendStandIn(dir).start();
		// The property is set only once the server is running, so it always holds a live base url;
		// stop clears it.
		System.setProperty(GBApplication.BACKEND_PROPERTY, server.getBaseUrl());
	}

	public static TestBackend start() throws IOException {
		// Any DataManager kept from an earlier test is dropped before the new folder is used.
		resetDataManager();
		return new TestBackend(Files.createTempDirectory("backend").toFile());
	}

	/** Writes a file of the data folder (sections/<id>.json, settings.json, comments/<id>.json, ...). */
	public TestBackend file(String path, String content) throws IOException {
		File f = new File(dir, path);
		// The path is relative to dir; missing parent folders are created.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/** A section's items: n articles with ids and titles prefix0..prefix(n-1). */
	public TestBackend articles(String sectionId, String prefix, int n) throws IOException {
		// For example, prefix "a" and n=3 give a0, a1 and a2, all with the same date and comments
		// enabled.
		StringBuilder b = new StringBuilder("{\"items\":[");
		for (int i = 0; i < n; i++) {
			b.append(i > 0 ? "," : "").append("{\"id\":\"").append(prefix).append(i).append("\",\"type\":\"article\",\"title\":\"")
					.append(prefix).append(i).append("\",\"date\":\"2016-03-01T12:30:00+0100\",\"commentsEnabled\":true}");
		}
		return file("sections/" + sectionId + ".json", b.append("]}").toString());
	}

	public void stop() {
		server.stop();
		System.clearProperty(GBApplication.BACKEND_PROPERTY);
		resetDataManager();
		// no one signed in to Twitter or Facebook, as after a restart of the app
		TwitterSharer.getInstance().doLogoutFromTwitter(RuntimeEnvironment.getApplication());
		Session.setActiveSession(null);
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER, null);
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK, null);
	}

	/** Runs the main looper until the condition holds (the app's network work runs on its own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 10 ms sleep give at least 5 seconds of wall time before the
		// AssertionError.
		for (int i = 0; i < 500; i++) {
			// This runs only the tasks due now; the condition is checked after each run.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Plays the user on the Twitter page that LoginTwitterActivity's web view was given (the stand-in's authorize page,
	 * which a web view under Robolectric does not load): follows its link "Sign in as @screenName", or "Cancel" when
	 * screenName is null, by handing the url to the web view's client as the web view does.
	 */
	public static void answerTwitter(Activity login, String screenName) throws Exception {
		ViewGroup content = (ViewGroup) login.findViewById(android.R.id.content);
		waitFor(() -> content.getChildCount() > 0);
		// The web view must be the first child of the content view.
		WebView web = (WebView) content.getChildAt(0);
		// The test fetches the page itself over HTTP, because the web view under Robolectric does
		// not load it.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The link text must follow the href's closing quote and ">" directly.
		Matcher link = Pattern.compile("href=\"([^\"]*)\">" + (screenName == null ? "Cancel" : "Sign in as @" + screenName)).matcher(page);
		assertTrue(page, link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		waitFor(login::isFinishing);
	}

	/** A new DataManager, as after a restart of the app. */
	public static void resetDataManager() {
		try {
			Field f = DataManager.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			// This throws IllegalStateException if the static field sInstance is renamed.
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
