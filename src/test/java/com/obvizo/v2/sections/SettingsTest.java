/*
 * Drives the settings section through the root activity that SectionTestBase opens, and checks
 * what its cells do: the push toggle, the cache cleaner and the credits page, plus the terms page
 * reached from the profile section's login screen. Each test finds a cell by the localized label
 * that Languages supplies and clicks it. It then checks the effect of that click: the push
 * registration service, run by hand, saving or clearing a device token in the stats preferences; a
 * toast and a count of articles fetched again; or the HTML given to a WebView of the activity the
 * click started.
 */
package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.GCMRegistrationService;
import com.obvizo.v2.activities.SettingsDetailClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.views.cells.SettingsListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SectionTestBase {

	/**
	 * withText returns the first cell whose text views show exactly this label, and throws an
	 * AssertionError naming the label when none does, so a changed label fails here with a
	 * readable message.
	 */
	private static SettingsListClassicCell cell(View page, String text) {
		return withText(page, SettingsListClassicCell.class, text);
	}

	/** Runs the push registration service that the app started */
	private static void runStartedService() {
		// Robolectric only records a started service, so the test takes the next recorded intent,
		// checks that it names GCMRegistrationService, and runs handleIntent on the calling
		// thread, so its work is done before the next assertion.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMRegistrationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMRegistrationService.class, started).create().handleIntent();
	}

	private static SharedPreferences stats() {
		// The file name carries the application's sandbox prefix, so this reads the same
		// preferences file the app writes its stats to.
		return RuntimeEnvironment.getApplication().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void notificationsAreTurnedOnAndOff() throws Exception {
		// The box starts unticked; each click on the cell flips it and starts the registration
		// service once, which is run right after each click.
		SwipeActivity root = open("settings");
		SettingsListClassicCell push = cell(shown(root).getView(), Languages.getAllowPush());
		CheckBox box = views(push, CheckBox.class).get(0);
		assertFalse(box.isChecked());

		// The click goes to the cell, not to the CheckBox: the cell's handler ticks the box and
		// starts the service.
		push.performClick();
		assertTrue(box.isChecked());
		runStartedService();
		// The empty default makes a missing key fail the same way as an empty token.
		assertTrue(stats().getString("deviceToken", "").length() > 0);

		push.performClick();
		assertFalse(box.isChecked());
		runStartedService();
		// Turning off leaves the token equal to the empty default, so a removed key and an emptied
		// value both pass.
		assertEquals("", stats().getString("deviceToken", ""));
	}

	@Test
	public void cleaningTheCacheMakesTheListsComeAgainFromTheServer() throws Exception {
		// Three articles are fetched and cached; with five served afterwards a cached read still
		// gives three, showing that the second read did not reach the server.
		backend.articles("articles", "a", 3);
		assertEquals(3, items("articles", true).size());
		backend.articles("articles", "a", 5);
		assertEquals(3, items("articles", true).size());

		SwipeActivity root = open("settings");
		// The clean-cache cell confirms with a toast, and the next cached read finds nothing
		// cached and fetches the five now served.
		cell(shown(root).getView(), Languages.getCleanCache()).performClick();
		assertEquals(Languages.getCacheFilesHaveBeenRemoved(), ShadowToast.getTextOfLatestToast());
		assertEquals(5, items("articles", true).size());
	}

	@Test
	public void creditsAndTermsAreShown() throws Exception {
		SwipeActivity root = open("settings");
		cell(shown(root).getView(), Languages.getCredits()).performClick();
		// next builds the activity from the intent the click recorded; the page is checked through
		// the data last passed to loadDataWithBaseURL.
		SettingsDetailClassicActivity credits = next(root);
		WebView creditsPage = (WebView) credits.findViewById(R.id.settings_detail_classic_webview);
		assertTrue(shadowOf(creditsPage).getLastLoadDataWithBaseURL().data.contains("<p>Made with the app builder.</p>"));

		// The terms, from the login that the profile section asks for
		root = open("profile");
		// tap clicks the first view at or under the terms link that has a click listener and idles
		// the main looper, so the start of TermsDetailClassicActivity is recorded before next
		// reads it.
		tap(root.getWindow().getDecorView().findViewById(R.id.login_terms_of_service));
		TermsDetailClassicActivity terms = next(root);
		WebView termsPage = (WebView) terms.findViewById(R.id.settings_detail_classic_webview);
		// The terms screen uses the same WebView id as the credits screen.
		assertTrue(shadowOf(termsPage).getLastLoadDataWithBaseURL().data.contains("By signing up you accept the terms of use."));
	}
}
