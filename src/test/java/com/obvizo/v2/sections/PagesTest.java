/*
 * Tests the pages that show web or contact content and where their links lead. The deviceHandles
 * helper registers a fake app for an action and scheme or MIME type, so implicit intents resolve.
 * The webView helper returns the first WebView in an activity. Link taps are simulated by calling
 * the WebViewClient's shouldOverrideUrlLoading directly, and Robolectric's shadows report the next
 * started activity or the latest dialog. Notification tests start at the splash screen and follow
 * each activity it starts.
 */
package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.NotificationActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.cells.ContactBaseCell;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The pages of the app and what their links open: contact, about, custom page, in-app browser, QR code, notification */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends SectionTestBase {

	/** An app of the device that handles the action for this scheme or type */
	static void deviceHandles(String action, String schemeOrType) throws Exception {
		// Each action gets its own component name, and addActivityIfNotPresent skips a component
		// already registered.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app = new ComponentName("device." + action, "Handler");
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents passed to startActivity resolve only against filters that carry
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A slash marks a MIME type such as plain/text; otherwise the value is a URI scheme such
		// as tel or geo.
		if (schemeOrType.contains("/")) {
			filter.addDataType(schemeOrType);
		} else {
			filter.addDataScheme(schemeOrType);
		}
		pm.addIntentFilterForActivity(app, filter);
	}

	private static WebView webView(Activity activity) {
		// Throws IndexOutOfBoundsException if the activity holds no WebView.
		return views(activity.getWindow().getDecorView(), WebView.class).get(0);
	}

	@Test
	public void contactCallsMailsShowsTheMapAndTheSite() throws Exception {
		// Gives the dial, send and geo intents that the contact buttons start an app to resolve
		// to.
		deviceHandles(Intent.ACTION_DIAL, "tel");
		deviceHandles(Intent.ACTION_SEND, "plain/text");
		deviceHandles(Intent.ACTION_VIEW, "geo");
		// the buttons' titles are drawn in both of the section's styles
		changeSection("contact", new JSONObject().put("template", "CONTACT_LIST_BUTTON"));
		assertDrawn(shown(open("contact")).getView());
		changeSection("contact", new JSONObject());
		SwipeActivity root = open("contact");
		assertDrawn(shown(root).getView());
		List<ContactBaseCell> buttons = views(shown(root).getView(), ContactBaseCell.class);
		// The four cells are expected in this order: call, mail, site and map.
		assertEquals(4, buttons.size());

		tap(buttons.get(0));
		Intent call = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+33100000000", call.getDataString());

		tap(buttons.get(1));
		// The started intent carries the mail intent as EXTRA_INTENT, the way a chooser built with
		// Intent.createChooser does.
		Intent mail = shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@appbuilder.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tap(buttons.get(2));
		CustomBrowserActivity site = next(root);
		assertEquals("https://app.appbuilder.example/", shadowOf(webView(site)).getLastLoadedUrl());

		tap(buttons.get(3));
		Intent map = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The address is expected with its spaces turned into plus signs.
		assertEquals("geo:0,0?q=1+rue+de+la+Paix,+Paris", map.getDataString());
	}

	@Test
	public void aboutShowsItsPageAndOpensTheSectionsItLinksTo() throws Exception {
		SwipeActivity root = open("about");
		WebView page = webView(root);
		// The page is loaded through loadDataWithBaseURL, so its HTML is read from that call
		// rather than from a URL.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("About us") && html.contains("The chapel and its community."));

		// Stands for a tap on a link. A link to the app's own site whose path is a section id
		// starts HomeRootActivity with that sectionId.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.appbuilder.example/contact");
		Intent section = shadowOf(root).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("contact", section.getStringExtra("sectionId"));

		// with its title on a banner, the title is drawn there
		changeSection("about", new JSONObject().put("template", "ABOUT_LIST_BANNER_TITLE"));
		View banner = shown(open("about")).getView();
		assertEquals(2, views(banner, TextView.class).stream().filter(t -> t.getText().toString().equals("About us")).count()); // navbar, banner
		assertDrawn(banner);
	}

	@Test
	public void customPageOpensItsLinksInTheAppsBrowser() throws Exception {
		deviceHandles(Intent.ACTION_DIAL, "tel");
		backend.file("custom/custom.html", "<p>Welcome</p><img src=\"/files/logo.png\"/><a href=\"https://example.org/news\">News</a>");
		SwipeActivity root = open("custom");
		WebView page = webView(root);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The root-relative image source is expected rewritten to an absolute URL on the backend
		// server.
		assertTrue(html, html.contains("<p>Welcome</p>") && html.contains("<img src=\"" + backend.server.getBaseUrl() + "/files/logo.png\""));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/news");
		CustomBrowserActivity browser = next(root);
		WebView browserPage = webView(browser);
		assertEquals("https://example.org/news", shadowOf(browserPage).getLastLoadedUrl());

		// A phone number in the page goes to the dialer, the page stays
		assertTrue(shadowOf(browserPage).getWebViewClient().shouldOverrideUrlLoading(browserPage, "tel:0100000000"));
		assertEquals("tel:0100000000", shadowOf(browser).getNextStartedActivity().getDataString());
		// An unchanged last loaded URL shows the browser did not leave its page for the tel link.
		assertEquals("https://example.org/news", shadowOf(browserPage).getLastLoadedUrl());
	}

	/** An SMS link of a page made for the app, or of a custom page, asks first; after OK the message holds the link's text */
	@Test
	public void pageSmsLinkPrefillsItsText() throws Exception {
		changeSection("more", new JSONObject().put("template", "NODE_LIST_SCRATCH"));
		for (String section : new String[] { "more", "custom" }) {
			SwipeActivity root = open(section);
			WebView page = webView(root);
			// The body is percent-encoded: %25 decodes to a percent sign and %20 to a space, which
			// gives the expected 50% off.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:0600000000?body=50%25%20off");
			// Pending work runs first, so the confirmation dialog exists before the latest dialog
			// is read.
			ShadowLooper.idleMainLooper();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(section, "50% off", shadowOf(root).getNextStartedActivity().getStringExtra("sms_body"));
		}
	}

	@Test
	public void qrCodeReadIsOpened() throws Exception {
		// The fake package manager reports a camera before the reader section is opened.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SwipeActivity root = open("qrcode");

		// A web page: the app asks first, then shows it in its browser
		assertTrue(QRCodeReaderView.readCode("https://example.org/page"));
		ShadowLooper.idleMainLooper();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Open this link?", shadowOf(ask).getMessage().toString());
		// Nothing is started while the question is still open.
		assertNull(shadowOf(root).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		CustomBrowserActivity browser = next(root);
		assertEquals("https://example.org/page", browser.getIntent().getStringExtra("url"));

		// Back on the reader, a link of the app opens its section without asking
		rootController.pause().resume();
		ShadowDialog.reset();
		// A link in the app's own scheme, whose host is a section id, is expected to open without
		// a dialog.
		assertTrue(QRCodeReaderView.readCode("chapelledesvainqueurs://contact"));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		Intent section = shadowOf(root).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("contact", section.getStringExtra("sectionId"));
	}

	private static NotificationActivity openNotification(String url, String sectionId) throws Exception {
		// The push extras go to the splash screen, and the helper returns the NotificationActivity
		// it starts.
		Intent push = new Intent().putExtra("notif_id", "n1").putExtra("url", url).putExtra("sectionId", sectionId);
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, push).setup().get();
		// The splash screen starts its next activity later, so it is polled. peek leaves the
		// intent queued for next to take.
		TestBackend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	@Test
	public void notificationOpensItsItemOrItsPage() throws Exception {
		backend.articles("articles", "a", 3);
		// The item URL names a2 in the articles section. The detail's items extra holds cache keys
		// that DataManager resolves back to items.
		NotificationActivity item = openNotification(Settings.getBaseUrl() + "/apiv3/getItem/a2/", "articles");
		// The notification activity starts the detail only after it has the item, so this is
		// polled as well.
		TestBackend.waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
		ArticleDetailActivity detail = next(item);
		assertTrue(detail.getIntent().getBooleanExtra("isNotification", false));
		assertEquals("a2", DataManager.instance().getItemsFromCacheForDetails(detail.getIntent().getStringArrayListExtra("items")).get(0).getTitle());

		// With an external URL and no section, the notification is expected to open the app's
		// browser, flagged as coming from a notification.
		NotificationActivity page = openNotification("https://example.org/news", null);
		CustomBrowserActivity browser = next(page);
		assertEquals("https://example.org/news", browser.getIntent().getStringExtra("url"));
		assertTrue(browser.getIntent().getBooleanExtra("isNotification", false));
	}
}
