package com.obvizo.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.DeepLinkActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.activities.SwipeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	private TestBackend backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AdsTestSupport.resetSingletons();
		backend = TestBackend.start();
		// Unlike the articles helper, these items carry html content, which the detail page must
		// end up showing.
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			items.append(i > 0 ? "," : "").append("{\"id\":\"a").append(i).append("\",\"type\":\"article\",\"title\":\"a").append(i)
					.append("\",\"content\":\"<p>Text of a").append(i).append("</p>\"}");
		}
		backend.file("sections/articles.json", "{\"items\":[" + items + "]}");
		backend.file("settings.json", AdsTestSupport.shippedSettings().toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void aLinkOpensTheItemOverTheRoot() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chapelledesvainqueurs://articles/a3"));
		// the link opens the app at its splash screen
		ActivityInfo opened = app.getPackageManager().resolveActivity(link, 0).activityInfo;
		assertEquals(SplashscreenActivity.class.getName(), opened.name);
		// Setting the class name makes the intent explicit, naming the activity that resolution
		// found.
		Robolectric.buildActivity(SplashscreenActivity.class, link.setClassName(app, opened.name)).setup();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. Polling is needed
		// because the splash starts its next screen only later.
		TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(DeepLinkActivity.class.getName(), next[0].getComponent().getClassName());

		Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, next[0]).setup().get();
		TestBackend.waitFor(deepLink::isFinishing);
		// the root, then the item over it
		Intent detail = shadowOf(app).getNextStartedActivity();
		Intent root = shadowOf(app).getNextStartedActivity();
		assertEquals(SwipeActivity.class.getName(), root.getComponent().getClassName());
		// Only the linked id is passed, so the item opens alone, not within its section.
		assertEquals(Collections.singletonList("a3"), detail.getStringArrayListExtra("items"));
		Activity shown = AdsTestSupport.follow(detail).get();
		TestBackend.waitFor(() -> html(shown).contains("<p>Text of a3</p>"));
	}

	/** The pages the activity's web views show */
	private static String html(Activity activity) {
		StringBuilder b = new StringBuilder();
		// This joins each WebView's last loadDataWithBaseURL data. A view with none yet adds
		// nothing, so the wait keeps polling.
		for (WebView v : AdsTestSupport.find(activity.getWindow().getDecorView(), WebView.class)) {
			ShadowWebView.LoadDataWithBaseURL page = shadowOf(v).getLastLoadDataWithBaseURL();
			b.append(page != null ? page.data : "");
		}
		return b.toString();
	}
}
