/*
 * Robolectric tests of what the app reports at start and on page views. startApp serves
 * settings.json and runs SplashscreenActivity until it starts the next activity. runStartedService
 * runs the registration service the app queued, and statsPreferences opens the preferences where
 * the app keeps its UDID, token and counters. Assertions compare those preferences with the hits
 * recorded per channel (PUSH, STATS, COUNTLY) and with the calls kept by the tracker libraries'
 * recorders. Those recorders are static, so tests take their sizes first and check only what
 * follows.
 */
package com.obvizo.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.atinternet.tag.ATTag;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.GCMRegistrationService;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.backend.AdsAndStatsStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private TestBackend backend;
	private AdsAndStatsStandIn stats;
	/**
	 * Robolectric's application; its shadow collects the activities and services started from any
	 * activity, which is where startApp and runStartedService look.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AdsTestSupport.resetSingletons();
		backend = TestBackend.start().articles("articles", "a", 3);
		stats = AdsAndStatsStandIn.of(backend.server);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Starts the app from its splash screen; returns the activity it opens */
	private Intent startApp(JSONObject settings) throws Exception {
		// Written before the splash screen is built, so its first settings load already sees these
		// keys.
		backend.file("settings.json", settings.toString());
		Robolectric.buildActivity(SplashscreenActivity.class).setup();
		// One-element array so the polling lambda can hand back the intent it took; each poll
		// consumes one started intent.
		Intent[] next = new Intent[1];
		TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the service the app started */
	private void runStartedService() {
		// The service was only queued; the test checks which one it was and then runs its intent
		// synchronously with handleIntent.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMRegistrationService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(GCMRegistrationService.class, intent).create().handleIntent();
	}

	private SharedPreferences statsPreferences() {
		// Same file name the app uses, prefix included, so the test reads the values the app
		// wrote.
		return app.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void theDeviceRegistersForPushAtTheStart() throws Exception {
		startApp(AdsTestSupport.shippedSettings());
		runStartedService();

		// The first PUSH hit must be the registration call.
		Map<String, String> asked = stats.getHits(AdsAndStatsStandIn.PUSH).get(0);
		assertEquals("obvizo.registerPush", asked.get("method"));
		String udid = statsPreferences().getString("UDID", null);
		assertEquals(udid, asked.get("udid"));
		// The token the backend holds for this UDID must be the one the app saved.
		assertEquals(stats.getPushDevices().get(udid), statsPreferences().getString("deviceToken", null));
	}

	@Test
	public void eachColdStartIsPingedToTheStatsApi() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		// Adds the stats host and key, so COUNTLY hits are expected further down.
		settings.getJSONObject("gbsettings").put("countlyapihost", "https://api.stats.example").put("countlyappkey", "countly-key");
		AdsTestSupport.follow(startApp(settings));
		runStartedService();
		// Moves the main looper's clock 11 s ahead, so any work the app posted with a delay up to
		// that runs now.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		TestBackend.waitFor(() -> !stats.getHits(AdsAndStatsStandIn.STATS).isEmpty());
		Map<String, String> ping = stats.getHits(AdsAndStatsStandIn.STATS).get(0);
		assertEquals("obvizo.ping", ping.get("method"));
		assertEquals(statsPreferences().getString("UDID", null), ping.get("udid"));
		assertEquals(statsPreferences().getString("deviceToken", null), ping.get("token"));
		// A first launch sends ping type 1 with a launch count of 1.
		assertEquals("1", ping.get("ping_type"));
		assertEquals("1", ping.get("nbLaunchs"));
		// the stats API took it: the next ping is an ordinary one
		TestBackend.waitFor(() -> statsPreferences().getInt("pingType", -1) == 0);

		// a new process: no StatsManager and no DataManager left from the first
		AdsTestSupport.resetSingletons();
		// The data cache goes too, and clearing the leftover started activities lets startApp wait
		// for the new launch's intent, not an old one.
		TestBackend.resetDataManager();
		shadowOf(app).clearNextStartedActivities();
		// Rerunning the application's onCreate plays the start of a new process.
		app.onCreate();
		AdsTestSupport.follow(startApp(settings));
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		// The second cold start sends a second ping, now of type "0", since the first one was
		// accepted.
		TestBackend.waitFor(() -> stats.getHits(AdsAndStatsStandIn.STATS).size() == 2);
		assertEquals("0", stats.getHits(AdsAndStatsStandIn.STATS).get(1).get("ping_type"));
		// One begin_session per cold start, so two in all.
		TestBackend.waitFor(() -> stats.getHits(AdsAndStatsStandIn.COUNTLY).stream().filter(h -> "1".equals(h.get("begin_session"))).count() == 2);
	}

	@Test
	public void pageViewsReachEveryTracker() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		settings.getJSONObject("gbsettings").put("flurry", "FLURRY-KEY").put("googleanalytics", "UA-1-1")
				.put("countlyapihost", "https://api.stats.example").put("countlyappkey", "countly-key")
				.put("attaginfositeid", "5501").put("attaginfosubdomain", "logc1")
				.put("googleconversionid", "9876").put("googleconversionpagesviewsandroid", "pv-label");
		// Dry run keeps Google Analytics from sending hits while still letting the app call it.
		GoogleAnalytics.getInstance(app).setDryRun(true);
		// Sizes before the test; the subList calls below then look only at calls made from here
		// on.
		int flurryCalls = FlurryAgent.getRecordedCalls().size();
		int atHits = ATTag.getSentHits().size();
		int conversions = AdWordsConversionReporter.getRecordedReports().size();

		Intent rootIntent = startApp(settings);
		// the app goes to the background
		AdsTestSupport.follow(rootIntent).pause().stop();
		// At least three COUNTLY hits are awaited: begin session, the page view event and end
		// session, read below by index 0 to 2.
		TestBackend.waitFor(() -> stats.getHits(AdsAndStatsStandIn.COUNTLY).size() >= 3);

		List<String> flurry = FlurryAgent.getRecordedCalls().subList(flurryCalls, FlurryAgent.getRecordedCalls().size());
		// The page view must come after the session start with this key, and the stop must leave
		// onEndSession as the last call.
		int session = flurry.indexOf("onStartSession(FLURRY-KEY)");
		assertTrue(flurry.toString(), session >= 0 && flurry.subList(session, flurry.size()).contains("onPageView()"));
		assertEquals("onEndSession()", flurry.get(flurry.size() - 1));
		// The AT Internet hit carries the page name "Section".
		assertTrue(ATTag.getSentHits().subList(atHits, ATTag.getSentHits().size()).contains(Collections.singletonMap("p", "Section")));
		assertTrue(AdWordsConversionReporter.getRecordedReports().subList(conversions, AdWordsConversionReporter.getRecordedReports().size())
				.contains("9876/pv-label value=0.00 repeatable=true"));
		List<Map<String, String>> countly = stats.getHits(AdsAndStatsStandIn.COUNTLY);
		// The COUNTLY hits follow begin, events, end, matching the order awaited above.
		assertEquals("countly-key", countly.get(0).get("app_key"));
		assertEquals("1", countly.get(0).get("begin_session"));
		assertTrue(countly.get(1).get("events").contains("\"pageName\":\"Section\""));
		assertEquals("1", countly.get(2).get("end_session"));
	}

	@Test
	public void withoutKeysNoTrackerStarts() throws Exception {
		int flurryCalls = FlurryAgent.getRecordedCalls().size();
		int atHits = ATTag.getSentHits().size();
		int conversions = AdWordsConversionReporter.getRecordedReports().size();

		AdsTestSupport.follow(startApp(AdsTestSupport.shippedSettings())).pause().stop();
		// A stored page view count above 0 proves the page view was counted, so the unchanged
		// recorders mean the trackers stayed off.
		TestBackend.waitFor(() -> statsPreferences().getInt("nbPageViews", 0) > 0);
		assertEquals(flurryCalls, FlurryAgent.getRecordedCalls().size());
		assertEquals(atHits, ATTag.getSentHits().size());
		assertEquals(conversions, AdWordsConversionReporter.getRecordedReports().size());
	}
}
