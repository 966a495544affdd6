package com.obvizo.v2.data;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the links of the app: its own links in the app, the others where they go.
 *
 * The app's own links (internal links) are:
 *   <custom scheme>                        (R.string.deep_link_custom_scheme) the app's home
 *   <custom scheme><sectionId>             a section
 *   <custom scheme><sectionId>/<itemId>    an item, shown in the detail screen of its section
 *   and the links on the app's own site (the host of the app's base url): /<sectionId> and /<sectionId>/<itemId>
 *   when the first part is a section of the settings, else the page of an item of the section the link is in
 *   (an item whose "url" is the link).
 * An item is asked from the backend (<base url>/apiv3/getItem/<itemId>/). When an internal link leads nowhere, the
 * DeepLinkListener is told, or without one the link opens outside the app.
 */
public class GBLinksManager {

	private static final String TAG = GBLinksManager.class.getSimpleName();

	/**
	 * Told when an internal link could not be opened in the app (the caller opens it elsewhere)
	 */
	public interface DeepLinkListener {
		void onDeepLinkingFailed(String url);
	}

	private static GBLinksManager sInstance;

	private GBLinksManager() {
	}

	public static synchronized GBLinksManager instance() {
		if (sInstance == null)
			sInstance = new GBLinksManager();
		return sInstance;
	}

	/**
	 * Opens the link in the app when it is one of the app's own links
	 * @param listener told when the link leads nowhere, may be null
	 * @param sectionId the section the link is in, may be null
	 * @param finishActivity the activity only opens the link (a link from outside the app): the app's root comes
	 *                       under what the link opens, and the activity finishes
	 * @return true when the link is the app's own (its opening goes on in the background), false else
	 */
	public boolean launchInternalLinkChecking(Activity activity, DeepLinkListener listener, String url, String sectionId, boolean finishActivity) {
		if (activity == null || !Utils.isStringValid(url))
			return false;

		List<String> parts = new ArrayList<>();
		String scheme = activity.getString(R.string.deep_link_custom_scheme);
		if (url.startsWith(scheme)) {
			for (String part : url.substring(scheme.length()).split("[?#]", 2)[0].split("/")) {
				if (part.length() > 0)
					parts.add(Uri.decode(part));
			}
		} else if (isOnAppSite(url)) {
			parts.addAll(Uri.parse(GBApplication.getBackendUrl(url)).getPathSegments());
			if (parts.isEmpty() || !isSection(parts.get(0))) {
				// A page of the site: the page of an item of the section the link is in
				if (!Utils.isStringValid(sectionId))
					return false;
				findItemOfSection(activity, listener, url, sectionId, finishActivity);
				return true;
			}
		} else {
			return false;
		}

		GBLog.i(TAG, "Internal link " + url);
		if (parts.isEmpty()) {
			openRoot(activity, null);
			finish(activity, finishActivity);
		} else if (!isSection(parts.get(0))) {
			GBLog.w(TAG, "No section " + parts.get(0) + " for " + url);
			fail(activity, listener, url, finishActivity);
		} else if (parts.size() == 1) {
			openSection(activity, parts.get(0), finishActivity);
			finish(activity, finishActivity);
		} else {
			openItem(activity, listener, url, parts.get(0), parts.get(1), finishActivity);
		}
		return true;
	}

	private static boolean isOnAppSite(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return false;
		String authority = Uri.parse(GBApplication.getBackendUrl(url)).getAuthority();
		return authority != null
				&& (authority.equalsIgnoreCase(Uri.parse(GBApplication.getAppBaseUrl()).getAuthority())
						|| authority.equalsIgnoreCase(Uri.parse(GBApplication.getBackendUrl(Settings.getBaseUrl())).getAuthority()));
	}

	private static boolean isSection(String sectionId) {
		return Settings.getGbsettingsSectionsType(sectionId) != ModuleType.UNKNOWN;
	}

	private void openRoot(Activity activity, String sectionId) {
		Intent root = NavigationAndDetailsFactory.getNavigationIntent(activity, sectionId);
		if (root != null)
			activity.startActivity(root);
	}

	private void openSection(Activity activity, String sectionId, boolean fromOutside) {
		if (fromOutside) {
			// The root opens the section
			openRoot(activity, sectionId);
		} else if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
			manageClickToCallLink(activity, sectionId);
		} else {
			Intent intent = new Intent(activity, HomeRootActivity.class);
			intent.putExtra("sectionId", sectionId);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}

	private void openItem(final Activity activity, final DeepLinkListener listener, final String url, final String sectionId, String itemId,
			final boolean fromOutside) {
		String itemUrl = Settings.getBaseUrl() + "/apiv3/getItem/" + Uri.encode(itemId) + "/";
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				if (container.items.isEmpty()) {
					itemsNotRetrieved();
					return;
				}
				showDetail(activity, sectionId, new ArrayList<>(container.items), 0, fromOutside);
			}

			@Override
			public void itemsNotRetrieved() {
				GBLog.w(TAG, "No item for " + url);
				fail(activity, listener, url, fromOutside);
			}
		}, itemUrl, sectionId, -1, null, false, false, false, false);
	}

	private void findItemOfSection(final Activity activity, final DeepLinkListener listener, final String url, final String sectionId,
			final boolean fromOutside) {
		final String link = GBApplication.getBackendUrl(url);
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				ArrayList<GBItem> items = new ArrayList<>(container.items);
				for (int i = 0; i < items.size(); i++) {
					String itemUrl = items.get(i).getUrl();
					if (Utils.isStringValid(itemUrl) && link.equals(GBApplication.getBackendUrl(itemUrl))) {
						GBLog.i(TAG, "Internal link to item " + items.get(i).getId() + " of section " + sectionId);
						showDetail(activity, sectionId, items, i, fromOutside);
						return;
					}
				}
				itemsNotRetrieved();
			}

			@Override
			public void itemsNotRetrieved() {
				GBLog.i(TAG, "No item of section " + sectionId + " for " + url);
				fail(activity, listener, url, fromOutside);
			}
		}, sectionId, -1, true);
	}

	private void showDetail(Activity activity, String sectionId, ArrayList<GBItem> items, int position, boolean fromOutside) {
		Intent detail = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, sectionId, items, position);
		Intent root = fromOutside ? NavigationAndDetailsFactory.getNavigationIntent(activity, null) : null;
		if (root != null)
			activity.startActivities(new Intent[] { root, detail });
		else
			activity.startActivity(detail);
		finish(activity, fromOutside);
	}

	private void fail(Activity activity, DeepLinkListener listener, String url, boolean finishActivity) {
		if (listener != null) {
			listener.onDeepLinkingFailed(url);
		} else {
			IntentUtils.doActionView(activity, url);
			finish(activity, finishActivity);
		}
	}

	private static void finish(Activity activity, boolean finishActivity) {
		if (finishActivity)
			activity.finish();
	}

	/**
	 * Opens the link of a click-to section (a call, a mail, a text, a web page, a link of the app)
	 */
	public void manageClickToCallLink(Activity activity, String sectionId) {
		String link = Settings.getGbsettingsSectionsUrl(sectionId);
		GBLog.i(TAG, "Click-to section " + sectionId + ": " + link);
		openLink(activity, link, sectionId);
	}

	/**
	 * Opens the link of a contact button
	 */
	public void manageContactLink(Activity activity, String link) {
		openLink(activity, link, null);
	}

	private void openLink(Activity activity, String link, String sectionId) {
		if (activity == null || !Utils.isStringValid(link)) {
			GBLog.w(TAG, "No link to open");
			return;
		}
		link = link.trim();
		if (link.startsWith("tel:")) {
			IntentUtils.dialNumber(activity, link);
		} else if (MailTo.isMailTo(link)) {
			MailTo mail = MailTo.parse(link);
			IntentUtils.sendMail(activity, mail.getSubject() != null ? mail.getSubject() : "", mail.getBody() != null ? mail.getBody() : "",
					mail.getTo());
		} else if (launchInternalLinkChecking(activity, null, link, null, false)) {
			GBLog.d(TAG, "Link of the app: " + link);
		} else if (link.startsWith("http://") || link.startsWith("https://")) {
			goToCustomOrExternalWeb(activity, link, sectionId);
		} else {
			IntentUtils.doActionView(activity, link);
		}
	}

	/**
	 * Opens a web page in the app's browser, or in the device's browser when the section says so
	 */
	public void goToCustomOrExternalWeb(Activity activity, String url, String sectionId) {
		if (activity == null || !Utils.isStringValid(url))
			return;
		if (Settings.getGbsettingsSectionsOpenexternal(sectionId))
			IntentUtils.doActionView(activity, url);
		else
			IntentUtils.startCustomBrowser(activity, url, sectionId);
	}
}
