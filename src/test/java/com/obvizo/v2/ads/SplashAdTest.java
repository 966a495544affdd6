/*
 * Robolectric tests of the splash interstitial. Each test resets the singletons, starts a
 * TestBackend serving five articles, and wraps its server in AdsAndStatsStandIn so the ad requests
 * the app sends can be read back. The settings then get a "splash" placement before any screen
 * opens. Opening a section starts AdInterstitialActivity, which does one of three things: puts the
 * network's creative in its splash container, shows a LanneRoMobWall dialog whose WebView page is
 * driven through its "mraid" JavaScript interface, or finishes when nothing is served. tearDown
 * stops the backend after every test.
 */
package com.obvizo.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannero.android.publisher.mraid.JavaScriptHandler;
import com.lannero.android.publisher.views.LanneRoMobWall;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.AdInterstitialActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.backend.AdsAndStatsStandIn;
import com.obvizo.v2.data.stats.StatsManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

	private TestBackend backend;
	private AdsAndStatsStandIn ads;

	@Before
	public void setUp() throws Exception {
		// Ad and stats state lives in singletons, so it is cleared first; otherwise openings
		// counted and settings loaded by one test would carry into the next.
		AdsTestSupport.resetSingletons();
		backend = TestBackend.start().articles("articles", "a", 5);
		// Records every request reaching the backend's server, grouped by server, so a test can
		// count ad hits and read their query parameters.
		ads = AdsAndStatsStandIn.of(backend.server);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void splashAdShowsOverTheRoot() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		// Adds a "splash" placement on network ADTECH with alias splash-home; load must follow so
		// the app reads the changed settings.
		AdsTestSupport.ad(settings, "splash", "ADTECH", "splash-home");
		AdsTestSupport.load(settings);
		// The creative answered for alias splash-home: one image plus a click URL.
		backend.file("adnetwork/adtech/splash-home.json", "{\"image\":\"{{BASE_URL}}/ad.png\",\"clickurl\":\"https://shop.example/\"}");

		// Opening the section is the app's first opening, so the root immediately starts the
		// interstitial, which is read as the next started activity.
		Activity root = AdsTestSupport.openSection("articles").get();
		Intent splash = shadowOf(root).getNextStartedActivity();
		assertEquals(AdInterstitialActivity.class.getName(), splash.getComponent().getClassName());

		// The captured intent is replayed into a real activity, because the shadow only records
		// the start.
		AdInterstitialActivity interstitial = Robolectric.buildActivity(AdInterstitialActivity.class, splash).setup().get();
		ViewGroup adContainer = interstitial.findViewById(R.id.splash_ad);
		// The creative arrives asynchronously; the container having exactly one child means the ad
		// view was added.
		TestBackend.waitFor(() -> adContainer.getChildCount() == 1);
		// The first hit on the ad server must name the placement's alias and ask for kind
		// "interstitial".
		Map<String, String> hit = ads.getHits(AdsAndStatsStandIn.AD_SERVER).get(0);
		assertEquals("splash-home", hit.get("alias"));
		assertEquals("interstitial", hit.get("kind"));
		View close = interstitial.findViewById(R.id.close_splash_button);
		assertEquals(View.VISIBLE, close.getVisibility());
		// Clicking the visible close button must finish the interstitial.
		close.performClick();
		assertTrue(interstitial.isFinishing());
	}

	@Test
	public void lanneRoWallShowsAsTheSplash() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		AdsTestSupport.ad(settings, "splash", "LANNERO", "pool-7");
		AdsTestSupport.load(settings);

		// Built without the root's intent; with the LANNERO placement the interstitial opens the
		// wall as a dialog instead of adding a view.
		AdInterstitialActivity interstitial = Robolectric.buildActivity(AdInterstitialActivity.class).setup().get();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall instanceof LanneRoMobWall);
		assertTrue(wall.isShowing());
		WebView page = AdsTestSupport.find(wall.getWindow().getDecorView(), WebView.class).get(0);
		Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
		// The wall's page must come from the test server: the scheme and authority of the loaded
		// URL rebuild its base URL.
		assertEquals(backend.server.getBaseUrl(), asked.getScheme() + "://" + asked.getAuthority());
		assertEquals("pool-7", asked.getQueryParameter("pool"));
		assertEquals("xhtml", asked.getQueryParameter("output"));
		// The page talks to the app through the "mraid" interface; calling ready then close plays
		// the page's side.
		JavaScriptHandler mraid = (JavaScriptHandler) shadowOf(page).getJavascriptInterface("mraid");
		// the wall's page: it shows, then the user closes it
		mraid.ready();
		mraid.close();
		// Closing dismisses the wall asynchronously, and the interstitial must then finish too.
		TestBackend.waitFor(() -> !wall.isShowing());
		assertTrue(interstitial.isFinishing());
	}

	/** A wall shown as soon as it is made shows once it is ready */
	@Test
	public void lanneRoWallShownBeforeItIsReady() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built directly on a bare Activity, with no settings or interstitial involved.
		LanneRoMobWall wall = new LanneRoMobWall(activity, "pool-7");
		// show is called straight after construction, before the page has reported ready; the wall
		// must still end up showing.
		wall.show();
		TestBackend.waitFor(wall::isShowing);
		WebView page = AdsTestSupport.find(wall.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("pool-7", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("pool"));
	}

	/** The splash ad shows at the first opening of the app, then at one out of "frequency"; an opening is a return after 10 s away */
	@Test
	public void howOftenTheSplashAdShows() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		// Frequency 2 means an ad request on the first opening and then once every two openings.
		AdsTestSupport.ad(settings, "splash", "ADTECH", "splash-home").put("frequency", 2);
		AdsTestSupport.load(settings);

		ActivityController<HomeRootActivity> root = AdsTestSupport.openSection("articles");
		// Four openings; each one starts the interstitial, but the number of ad requests only
		// grows on openings 1 and 3.
		for (int opening = 1; opening <= 4; opening++) {
			Intent splash = shadowOf(root.get()).getNextStartedActivity();
			assertEquals(AdInterstitialActivity.class.getName(), splash.getComponent().getClassName());
			ActivityController<AdInterstitialActivity> interstitial = Robolectric.buildActivity(AdInterstitialActivity.class, splash).setup();
			// no ad for the placement: the interstitial closes
			TestBackend.waitFor(interstitial.get()::isFinishing);
			interstitial.pause().stop().destroy();
			// Integer division (opening + 1) / 2 gives 1, 1, 2, 2 for openings 1 to 4, which is
			// the running count of ad hits at frequency 2.
			assertEquals((opening + 1) / 2, ads.getHits(AdsAndStatsStandIn.AD_SERVER).size());

			// back within 10 s: the same opening
			root.pause().stop();
			// An immediate restart stays within 10 s, so it must not start a new interstitial.
			root.restart().resume();
			assertNull(shadowOf(root.get()).getNextStartedActivity());
			// back after 11 s away: a new opening
			root.pause().stop();
			// Moving the recorded background time 11000 ms earlier makes the next resume count as
			// a return after more than 10 s away.
			long away = StatsManager.getInstance().getTimeInBackground();
			AdsTestSupport.set(StatsManager.class, "mTimeInBackground", away - 11000);
			// This resume is a new opening; its interstitial is picked up at the top of the next
			// loop pass.
			root.restart().resume();
		}
	}
}
