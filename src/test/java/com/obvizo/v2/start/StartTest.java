package com.obvizo.v2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.AdInterstitialActivity;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.GridHomeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.LargeTypoHomeActivity;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SlateHomeActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.activities.TypoHomeActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsStrategy;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.nodes.NodeListClassic;
import com.obvizo.v2.fragments.nodes.NodeListGrid;
import com.obvizo.v2.fragments.nodes.NodeListScratch;
import com.obvizo.v2.fragments.nodes.NodeListSlideshow;
import com.obvizo.v2.fragments.nodes.NodeListUneGrid;
import com.obvizo.v2.fragments.nodes.NodeListVisuels;
import com.obvizo.v2.fragments.other.TabbarRootOtherList;
import com.obvizo.v2.fragments.social.UserLoginFragment;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app: the splash screen loads the settings that the backend stand-in serves and opens the root
 * activity of the settings' root type; each root shows its sections and opens one from its menu.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		JSONArray news = new JSONArray();
		for (int i = 0; i < 3; i++) {
			// Three articles n0, n1 and n2 titled "News 0" and so on; the detail test looks for
			// the HTML text "Text of News 1".
			news.put(new JSONObject().put("id", "n" + i).put("type", "article").put("title", "News " + i)
					.put("date", "2016-03-01T12:30:00+0100").put("content", "<p>Text of News " + i + "</p>"));
		}
		backend.file("sections/articles.json", new JSONObject().put("items", news).toString());
		// Runs after the backend starts in every test; restricted runs the whole of setUp a second
		// time.
		resetSingletons();
	}

	/** As after a restart of the app: not logged in, a new session */
	private static void resetSingletons() throws Exception {
		// Only static fields whose type is the class itself are nulled, the single instance each
		// class holds; other static state is left as it is.
		for (Class<?> type : new Class<?>[] { StatsManager.class, SoundManager.class, GBApiUserManager.class, GBAppApiUser.class,
				AdsStrategy.class, NavigationAndDetailsFactory.class }) {
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() == type && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	// MARK: - The start into each root style

	@Test
	public void swipe() throws Exception {
		RootActivity root = (RootActivity) start(settings("SWIPE"), SwipeActivity.class);
		// The root opens on the articles section before any tap.
		assertEquals("articles", section(shown(root)));
		((SwipeActivity) root).toggleMenu();
		assertShows(root, "News", "Videos", "Photos");
		// tapText clicks the first clickable ancestor of the menu entry and idles the looper, so
		// the new fragment is in place when shown reads it.
		tapText(root, "Videos");
		assertEquals("videos", section(shown(root)));
	}

	/** With the menu width that the settings give */
	@Test
	public void littleSwipe() throws Exception {
		JSONObject settings = settings("LITTLE_SWIPE");
		// Width 200 goes under gbsettings.root.littlemenu; the menu must still list the sections
		// with it.
		settings.getJSONObject("gbsettings").getJSONObject("root").getJSONObject("littlemenu").put("width", 200);
		RootActivity root = (RootActivity) start(settings, LittleSwipeActivity.class);
		assertEquals("articles", section(shown(root)));
		((LittleSwipeActivity) root).toggleMenu();
		assertShows(root, "News", "Videos", "Photos");
		tapText(root, "Videos");
		assertEquals("videos", section(shown(root)));
	}

	/** Both tab bar styles; with more sections than tabs the last tab lists the others */
	@Test
	public void tabbar() throws Exception {
		// Each type is a full new start; both must launch TabBarRootActivity, show four tabs
		// ending in "Podcasts", and list the other sections under "Other", where "Agenda" opens
		// the events section.
		for (String type : new String[] { "TABBAR", "TABBAR_CLASSIC" }) {
			RootActivity root = (RootActivity) start(settings(type), TabBarRootActivity.class);
			assertEquals("articles", section(shown(root)));
			assertShows(root, "News", "Videos", "Photos", "Podcasts");
			tapText(root, "Videos");
			assertEquals("videos", section(shown(root)));
			tapText(root, "Other");
			assertTrue(shown(root) instanceof TabbarRootOtherList);
			tapText(root, "Agenda");
			assertEquals("events", section(shown(root)));
		}
	}

	@Test
	public void slate() throws Exception {
		// home checks the titles, a tap on "Videos" and the HomeRootActivity it opens.
		home("SLATE", SlateHomeActivity.class);
	}

	@Test
	public void typo() throws Exception {
		home("TYPO", TypoHomeActivity.class);
	}

	/** Also when the settings give its sections no colours */
	@Test
	public void largeTypo() throws Exception {
		home("LARGE_TYPO", LargeTypoHomeActivity.class);
		// The second start serves settings whose largetypo block lacks sectionparams; start makes
		// the file newer so this version is the one read.
		JSONObject settings = settings("LARGE_TYPO");
		settings.getJSONObject("gbsettings").getJSONObject("root").getJSONObject("largetypo").remove("sectionparams");
		assertShows(start(settings, LargeTypoHomeActivity.class), "News", "Videos");
	}

	@Test
	public void grid() throws Exception {
		home("GRID", GridHomeActivity.class);
	}

	/**
	 * The home page is the page that the settings name; its links go to sections through the page's bridge, its text
	 * message link opens the messages with the link's text once the user says OK
	 */
	@Test
	public void fromScratch() throws Exception {
		// The page's only link calls the gbGoToSection bridge from a javascript: URL.
		backend.file("files/scratch/index.html", "<html><body><a href=\"javascript:gbGoToSection('videos')\">Videos</a></body></html>");
		Activity home = start(settings("FROM_SCRATCH"), FromScratchHomeActivity.class);
		WebView web = (WebView) home.findViewById(R.id.from_scratch_webview);
		ShadowWebView page = shadowOf(web);
		// The page is loaded as data with a base URL, so the served HTML is what
		// getLastLoadDataWithBaseURL holds.
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("gbGoToSection('videos')\">Videos"));
		// The client asks before it opens an sms: link; OK on the dialog and an idle loop let the
		// messages intent start. The body is percent-encoded: %25 is "%" and %20 a space, giving
		// "50% off".
		page.getWebViewClient().shouldOverrideUrlLoading(web, "sms:0600000000?body=50%25%20off");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("50% off", shadowOf(home).getNextStartedActivity().getStringExtra("sms_body"));
		((FromScratchHomeActivity.FromScratchJavaScriptInterface) page.getJavascriptInterface("AndroidFunction")).gbGoToSection("videos");
		// The bridge method is called directly on the JavaScript interface named AndroidFunction,
		// as the page would call it; next skips an interstitial if one came first.
		HomeRootActivity section = next(home, HomeRootActivity.class);
		assertEquals("videos", section(shown(section)));
	}

	/** A home page of sections: a tap on one opens it in a HomeRootActivity */
	private void home(String type, Class<? extends Activity> expected) throws Exception {
		// A home style lists section titles; a tap opens the section in a HomeRootActivity of its
		// own rather than in place.
		Activity home = start(settings(type), expected);
		assertShows(home, "News", "Videos");
		tapText(home, "Videos");
		HomeRootActivity section = next(home, HomeRootActivity.class);
		assertEquals("videos", section(shown(section)));
	}

	// MARK: - Sections the factories make

	/** The `more` section (NODE) in each node template shows its sub-section; a tap on it opens it */
	@Test
	public void nodeSections() throws Exception {
		// Each NODE template paired with the fragment class it must make for the more section.
		Object[][] templates = { { "NODE_LIST_CLASSIC", NodeListClassic.class }, { "NODE_LIST_GRID", NodeListGrid.class },
				{ "NODE_LIST_SLIDESHOW", NodeListSlideshow.class }, { "NODE_LIST_UNE_GRID", NodeListUneGrid.class },
				{ "NODE_LIST_VISUELS", NodeListVisuels.class }, { "NODE_LIST_SCRATCH", NodeListScratch.class } };
		for (Object[] t : templates) {
			JSONObject settings = settings("SWIPE");
			sectionSettings(settings, "more").put("template", t[0]);
			// Loaded directly, without a splash, so the SwipeActivity built below reads this
			// template.
			Settings.loadSettings(settings.toString());
			SwipeActivity root = Robolectric.buildActivity(SwipeActivity.class, new Intent().putExtra("sectionId", "more")).setup().get();
			// Drops whatever the root started while it was created, so the next intent read is the
			// one the tap starts.
			shadowOf(root).clearNextStartedActivities();
			Fragment node = shown(root);
			assertEquals(t[1], node.getClass());
			// The scratch template is checked only for its class; no tap is tried on it.
			if (node instanceof NodeListScratch) {
				continue;
			}
			// tapFirst returns true once one of its taps has started an activity; it is the
			// condition handed to waitFor.
			TestBackend.waitFor(() -> tapFirst(node.getView(), root));
			Intent child = shadowOf(root).getNextStartedActivity();
			// Concatenating with "" turns the template name into the assertion message; the child
			// must be a HomeRootActivity on the qrcode sub-section.
			assertEquals(t[0] + "", HomeRootActivity.class.getName(), child.getComponent().getClassName());
			assertEquals("qrcode", child.getStringExtra("sectionId"));
		}
	}

	/** Taps the views under v, outside the navigation bar, until one starts an activity */
	private static boolean tapFirst(View v, Activity activity) {
		// The navbar is skipped so that its buttons cannot count as the tap that opened a
		// sub-section; hidden views are skipped with their whole subtree.
		if (v instanceof CommonNavbar || !v.isShown()) {
			return false;
		}
		// A view is tapped before its children, so the outermost clickable view is tried first.
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else if (v.getParent() instanceof AdapterView && v.getTag() != null) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), 0);
		}
		// peek leaves the intent in the queue, for the caller's getNextStartedActivity to read.
		if (shadowOf(activity).peekNextStartedActivity() != null) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tapFirst(((ViewGroup) v).getChildAt(i), activity)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A section whose type the factory does not know is "soon available" */
	@Test
	public void soonAvailable() throws Exception {
		JSONObject settings = settings("SWIPE");
		sectionSettings(settings, "videos").put("type", "AUGMENTED_REALITY");
		RootActivity root = (RootActivity) start(settings, SwipeActivity.class);
		// The root opens on articles, so videos is opened by its id after the start.
		root.showSectionOrCategories("videos");
		assertTrue(shown(root) instanceof SoonAvailableFragment);
	}

	/** A tap on an item of a list opens the detail that NavigationAndDetailsFactory makes for the section */
	@Test
	public void detail() throws Exception {
		RootActivity root = (RootActivity) start(settings("SWIPE"), SwipeActivity.class);
		// "News 1" is the second article; the tap comes only after the list shows it.
		TestBackend.waitFor(() -> findText(shown(root).getView(), "News 1") != null);
		tapText(shown(root).getView(), "News 1");
		// A tap may start an interstitial first; nextIgnoringAd skips one and fails when nothing
		// started.
		Intent intent = nextIgnoringAd(root);
		// Any subclass of ArticleDetailActivity is accepted; the detail is then built from the
		// class the intent names.
		assertTrue(ArticleDetailActivity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName())));
		Activity detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The article's HTML may sit in a WebView, which shows checks through the data it loaded.
		TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "Text of News 1"));
	}

	// MARK: - Rules

	/** A root type the code does not know: the splash screen starts no root activity */
	@Test
	public void unknownRootType() throws Exception {
		// Served directly rather than through start, since start asserts that a root activity
		// opens.
		backend.file("settings.json", settings("CAROUSEL_3D").toString());
		// Settings are cleared so that isLoaded and the root type in the wait below come from this
		// splash's own load.
		Settings.setSettings(null);
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		TestBackend.waitFor(() -> Settings.isLoaded() && Settings.getGbsettingsRootType() == SettingsConstants.RootType.UNKNOWN);
		// Fifty rounds of idling with 10 ms sleeps, about half a second, leave time for a delayed
		// start before the check that none happened.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** A deactivated app: refused its newer settings, it keeps the ones it has, and its list goes fishing */
	@Test
	public void deactivated() throws Exception {
		JSONObject settings = settings("SWIPE");
		// The served settings rename videos to Films; with the deactivated marker file in the
		// backend folder, the menu must still show "Videos".
		sectionSettings(settings, "videos").put("title", "Films");
		assertTrue(new java.io.File(backend.dir, "deactivated").createNewFile());
		RootActivity root = (RootActivity) start(settings, SwipeActivity.class);
		// The list's place is taken by the gone_fishing image.
		TestBackend.waitFor(() -> root.findViewById(R.id.gone_fishing_imageview) != null);
		((SwipeActivity) root).toggleMenu();
		assertShows(root, "Videos");
	}

	/** Restricted app or section: before login, the login screen shows instead */
	@Test
	public void restricted() throws Exception {
		JSONObject settings = settings("SWIPE");
		// With the whole app restricted, the login fragment is added under the APP_OVERLAY tag
		// over the root.
		settings.getJSONObject("gbsettings").put("isrestricted", true);
		RootActivity root = (RootActivity) start(settings, SwipeActivity.class);
		assertTrue(root.getSupportFragmentManager().findFragmentByTag("APP_OVERLAY") instanceof UserLoginFragment);

		// Second case in the same test: a new backend and reset singletons, as setUp gives, then
		// only the videos section restricted.
		backend.stop();
		setUp();
		settings = settings("SWIPE");
		sectionSettings(settings, "videos").put("isrestricted", true);
		root = (RootActivity) start(settings, SwipeActivity.class);
		root.showSectionOrCategories("videos");
		assertTrue(shown(root) instanceof UserLoginFragment);
		// the user skips the login: the section shows
		tapText(root, Languages.getSkip());
		assertFalse(shown(root) instanceof UserLoginFragment);
		assertEquals("videos", section(shown(root)));
	}

	/** A screen opened on the news, a visit to the videos, back to the news from the menu: Back shows the news list */
	@Test
	public void backAfterAVisitToAnotherSection() throws Exception {
		SwipeActivity root = (SwipeActivity) start(settings("SWIPE"), SwipeActivity.class);
		Fragment news = shown(root);
		// A plain fragment pushed on the articles stack stands for a screen opened over the news
		// list.
		root.pushFragment("articles", new Fragment(), 0, 0, 0, 0);
		root.toggleMenu();
		assertShows(root, "Videos");
		tapText(root, "Videos");
		root.toggleMenu();
		assertShows(root, "News");
		tapText(root, "News");
		// Back after the return to News must drop the pushed screen and bring back the very same
		// news fragment, not hidden.
		root.onBackPressed();
		assertSame(news, shown(root));
		assertFalse(news.isHidden());
	}

	/** The rating pop-up: counted at each start, shown by the start's interstitial after `launchingrate` starts */
	@Test
	public void ratingCounter() throws Exception {
		JSONObject settings = settings("SWIPE");
		// With launchingrate 2 the pop-up belongs to the second start only.
		settings.getJSONObject("gbsettings").put("ratingpopup",
				new JSONObject().put("enabled", true).put("launchingrate", 2).put("popupliketitle", "Do you like it?"));
		for (int i = 1; i <= 2; i++) {
			// Each round is a launch of its own: data manager and singletons reset, while the
			// shared preferences keep the start counter.
			TestBackend.resetDataManager();
			resetSingletons();
			Activity root = start(settings, SwipeActivity.class);
			// The counter in the app-start preferences reads 1 after the first round and 2 after
			// the second.
			assertEquals(i, root.getSharedPreferences(com.obvizo.v2.GBApplication.getSandboxDirPrefix()
					+ com.obvizo.v2.CommonConstants.APP_START_SHARED_PREFERENCES, 0).getInt("GB_START_COUNT", -1));
			// lastAd is the interstitial this start built; fragments on it mean the pop-up shows,
			// which must happen on round 2 only.
			boolean shows = lastAd.getSupportFragmentManager().getFragments() != null
					&& !lastAd.getSupportFragmentManager().getFragments().isEmpty();
			assertEquals(i == 2, shows);
		}
	}

	// MARK: - Support

	private FragmentActivity lastAd;
	/**
	 * Static, so it keeps growing across all the tests of the run; each start stamps the served
	 * file at least 2000 ms after the last one.
	 */
	private static long sSettingsTime;

	/**
	 * Reads the asset settings afresh on every call, so edits to one result never reach another;
	 * only root.type is set here.
	 */
	private static JSONObject settings(String rootType) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("settings.json");
		JSONObject settings = new JSONObject(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
		in.close();
		settings.getJSONObject("gbsettings").getJSONObject("root").put("type", rootType);
		return settings;
	}

	/**
	 * Returns the object inside settings itself, so a put on it changes the settings that are
	 * served.
	 */
	private static JSONObject sectionSettings(JSONObject settings, String id) throws Exception {
		return settings.getJSONObject("gbsettings").getJSONObject("sections").getJSONObject(id);
	}

	/** Starts the app from its splash screen with these settings served, and builds the root activity it opens */
	private Activity start(JSONObject settings, Class<? extends Activity> expected) throws Exception {
		backend.file("settings.json", settings.toString());
		// newer than the settings the app kept from an earlier start (the timestamp counts in seconds)
		sSettingsTime = Math.max(System.currentTimeMillis(), sSettingsTime + 2000);
		// With a clock of 10000 ms and a last stamp of 9500, the file gets 11500, two full seconds
		// after the previous start.
		new java.io.File(backend.dir, "settings.json").setLastModified(sSettingsTime);
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
		// one-slot array as it pulls it.
		TestBackend.waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// it showed its image, and its bar how far the loading went
		assertTrue(((ImageView) splash.findViewById(R.id.splashcreen_image)).getDrawable() != null);
		// The bar must have reached 100 before the root started.
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress)).getProgress());
		// The root type read from the served settings must be the one written, compared by enum
		// name.
		assertEquals(settings.getJSONObject("gbsettings").getJSONObject("root").getString("type"), Settings.getGbsettingsRootType().name());
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		Activity root = Robolectric.buildActivity(expected, started[0]).setup().get();
		// Idling lets the root start its interstitial, if any, before the next intent is read.
		ShadowLooper.idleMainLooper();
		Intent ad = shadowOf(root).getNextStartedActivity();
		// Reset on each start, so ratingCounter sees only this start's interstitial.
		lastAd = null;
		if (ad != null) {
			assertEquals(AdInterstitialActivity.class.getName(), ad.getComponent().getClassName());
			lastAd = Robolectric.buildActivity(AdInterstitialActivity.class, ad).setup().get();
			ShadowLooper.idleMainLooper();
		}
		return root;
	}

	/**
	 * Each title is waited for in turn, in the given order.
	 */
	private static void assertShows(Activity a, String... titles) throws Exception {
		for (String title : titles) {
			TestBackend.waitFor(() -> findText(a.getWindow().getDecorView(), title) != null);
		}
	}

	/** Whether the text is on screen, as a text or in a web page */
	private static boolean shows(View v, String text) {
		// A WebView's text is the data it last loaded with a base URL; both here and for TextViews
		// a part of the text matches, unlike findText.
		if (v instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) v);
			return web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text);
		}
		// No isShown check here, so texts in hidden views count too.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Intent nextIgnoringAd(Activity from) {
		// At most one interstitial is skipped; each intent read leaves the queue.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent != null && intent.getComponent().getClassName().equals(AdInterstitialActivity.class.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = nextIgnoringAd(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Idling lets the new activity settle its fragments before the caller reads them.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static Fragment shown(FragmentActivity activity) {
		// Idles first so pending fragment transactions land before the content container is read.
		ShadowLooper.idleMainLooper();
		// The fragment in the container that RootActivity.mContent names; the activity must be a
		// RootActivity for the cast to hold.
		return activity.getSupportFragmentManager().findFragmentById(((RootActivity) activity).mContent.getId());
	}

	private static String section(Fragment f) throws Exception {
		// The section id read by reflection from SimpleNavbarFragment; f must be one of them.
		Field id = SimpleNavbarFragment.class.getDeclaredField("mSectionId");
		id.setAccessible(true);
		return (String) id.get(f);
	}

	private static TextView findText(View v, String text) {
		// Hidden views are pruned with their whole subtree; texts are compared trimmed and whole.
		if (v == null || !v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tapText(Activity a, String text) {
		tapText(a.getWindow().getDecorView(), text);
	}

	/** A tap on the shown text: the click goes to the first view above it that takes clicks (a list's row or a button) */
	private static void tapText(View root, String text) {
		// On a miss the error lists every shown text, to show what the screen held.
		TextView t = findText(root, text);
		if (t == null) {
			List<String> seen = new ArrayList<String>();
			texts(root, seen);
			throw new AssertionError("\"" + text + "\" not on screen: " + seen);
		}
		// Climbs parents while they are Views, which ends above the decor view.
		for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
			// A row of an AdapterView gets an item click at its position, with the adapter's item
			// id.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Neither the text nor any view above it takes clicks.
		throw new AssertionError("\"" + text + "\" takes no clicks");
	}

	private static void texts(View v, List<String> into) {
		// Shown texts are gathered, blank ones included, for the message of tapText.
		if (v instanceof TextView && v.isShown()) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
