/*
 * Shows a section as an HTML page in a WebView and turns the page's link taps into native actions.
 * onCreateView fetches the section's HTML from DataManager, injects a script that forwards
 * gbGoToSection calls to the NodeScratchJavaScriptInterface bridge, adds a font-size fallback on
 * older systems, and loads the page against the plugins base URL. Every navigation is intercepted
 * by shouldOverrideUrlLoading. Exact go-to-section requests go straight to the bridge. Anything
 * else goes through interpretUrl, which dispatches by scheme to the start* helpers. Query values
 * are pulled out by findParam, and section jumps end in gbGoToSection, which applies the click-to
 * versus HomeRootActivity rule.
 */
package com.obvizo.v2.fragments.nodes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeListScratch extends SimpleNavbarFragment
{
	private final static String TAG = FromScratchHomeActivity.class.getSimpleName();
	/**
	 * Created in onCreateView before the page loads. It is shared by the JavaScript bridge and by
	 * the URL handlers, which call its gbGoToSection directly.
	 */
	private NodeScratchJavaScriptInterface mJavaScriptInterface;

	public NodeListScratch()
	{
		super();
	}

	public NodeListScratch(String pSectionId)
	{
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.node_from_scratch_fragment, getContentView(), true);
		
		mJavaScriptInterface = new NodeScratchJavaScriptInterface(getActivity());

		// Null when no HTML is stored for the section's controller URL; in that case no script or
		// style is injected.
		data = DataManager.instance().getHTML(Settings.getGbsettingsSectionsControllerurl(mSectionId));
		if (data != null)
		{
			// The bridge script goes just before the closing body tag so that gbGoToSection(id) is
			// defined for the page; it only forwards the id to the object registered as
			// AndroidFunction below.
			data = data.replaceAll("</body>", getJavascriptForScratchHome() + "</body>");

			// Before API 19, a pixel font size computed once from the screen width is added; from
			// KitKat on, the page's own CSS is left as it is.
			if(!Utils.hasKitkat_API19())
				data = replaceVW(data);
			
			GBLog.d(TAG ,data );
		}

		@SuppressLint(value =
		{ "SetJavaScriptEnabled", "AddJavascriptInterface" })
		WebView webView = (WebView) v.findViewById(R.id.from_scratch_webview);
		// The bridge is registered and JavaScript enabled before loadDataWithBaseURL, so the
		// injected gbGoToSection can reach AndroidFunction when the page runs.
		webView.addJavascriptInterface(mJavaScriptInterface, "AndroidFunction");
		webView.getSettings().setJavaScriptEnabled(true);

		// The trailing slash on the plugins base URL lets relative resource paths in the HTML
		// resolve under that directory.
		webView.loadDataWithBaseURL(DataManager.instance().getPluginsBaseUrl(mSectionId) + "/", data, "text/html", "UTF-8", null);

		webView.setWebViewClient(new CustomWebViewClient()
		{

			// Returning true for every URL keeps the WebView from navigating itself, so all links
			// are handled natively.
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url)
			{

				// Get section id
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(url);

				if (m.find())
				{
					String section_id = m.group(1);

					// Does the url correspond to a go to section?
					if (isRequestFormatCorrect(section_id, url))
					{
						mJavaScriptInterface.gbGoToSection(section_id);
					}
					else
					{
						interpretUrl(url);
					}

				}
				else
				{
					interpretUrl(url);
				}

				return true;
			}
		});
		return v;
	}

	private String data;
	/**
	 * Returns a script tag that defines a page-level gbGoToSection calling the bridge method of
	 * the same name.
	 */
	private String getJavascriptForScratchHome()
	{
		return "<script language=\"javascript\">"
				+ "function gbGoToSection(id_section) {"
				+ "AndroidFunction.gbGoToSection(id_section);}</script>";
	}

	/* Fallback for missing vw support: menu font size computed from the screen width */
	private String replaceVW(String html)
	{

		// The screen width is converted to dp, and 3.5% of it becomes the menu font size,
		// emulating 3.5vw; a 360 dp wide screen gives 12.6px. The rule is inserted after every
		// closing style tag, and nothing is added when the page has none.
		Point metrics = UiUtils.getScreenDimensions(getActivity());
		float screenWidth = UiUtils.convertPixelsToDp(metrics.x, getActivity());
		String style = "<style type=\"text/css\">.menu li a span {font-size: " + 3.5f / 100 * screenWidth + "px;}</style>";
		html = html.replace("</style>", "</style>" + style);
		return html;
	}

	private boolean isRequestFormatCorrect(String section_id, String url)
	{
		return url.contentEquals("gbGoToSection('" + section_id + "')") || url.contentEquals("obvizo://gotosection?id=" + section_id);
	}

	private boolean interpretUrl(String url)
	{
		// Kept because the http, mailto, sms and openExternal handlers receive the still-encoded
		// form, while matching and the other handlers use the decoded text.
		String nonDecodedUrl = url;

		try
		{
			// On a decoding error the URL stays as received and matching continues.
			url = URLDecoder.decode(url, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			GBLog.e(TAG, "Impossible to decode URL", e);
		}
		catch (IllegalArgumentException e)
		{
			GBLog.e(TAG, "Impossible to decode URL", e);
		}

		if (url.startsWith("http"))
		{
			startCustomBrowser(nonDecodedUrl);
		}
		else if (url.contains("market://"))
		{
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			catch (ActivityNotFoundException e)
			{
				GBLog.w(TAG, e.getMessage());
			}
		}
		else if (url.startsWith("mailto:"))
		{
			startMail(nonDecodedUrl);
		}
		else if (url.startsWith("tel:"))
		{
			startTel(url);
		}
		else if (url.startsWith("sms:"))
		{
			startSMS(nonDecodedUrl);
		}
		else if (url.startsWith("obvizo://maps"))
		{
			startMap(url);
		}
		else if (url.startsWith("obvizo://openapp"))
		{
			startApp(url);
		}
		else if (url.startsWith("obvizo://gotosection"))
		{
			startSection(url);
		}
		else if (url.startsWith("obvizo://share"))
		{
			share(url);
		}
		else if (url.startsWith("obvizo://openExternal"))
		{
			startExternalBrowser(nonDecodedUrl);
		}
		else
		{
			try
			{
				// Unrecognised URLs are offered to the links manager; false is returned when it
				// declines or throws.
				if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), null, url, null, false))
					return true;
			}
			catch (Exception e)
			{
				GBLog.w(TAG, e.getMessage());
			}

			return false;
		}

		return true;
	}

	private void startExternalBrowser(String url)
	{
		// The inner findParam supplies the default, so urlAndroid wins over url when both are
		// present: "?url=a&urlAndroid=b" yields "b". The value is decoded here because the raw URL
		// was passed in.
		String s = findParam(url, ".*[?&]urlAndroid=([^&]+)", findParam(url, ".*[?&]url=([^&]+)", null));
		if (s != null)
		{
			try
			{
				s = URLDecoder.decode(s, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				GBLog.e(TAG, "Impossible to decode URL", e);
			}
			catch (IllegalArgumentException e)
			{
				GBLog.e(TAG, "Impossible to decode URL", e);
			}

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			// Nothing starts when no installed activity can handle the Uri.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null)
				startActivity(intent);
		}
	}

	private void share(String url)
	{
		// A missing text or link becomes an empty string rather than null.
		String text = findParam(url, ".*[?&]text=([^&]+)", "");
		String link = findParam(url, ".*[?&]link=([^&]+)", "");
		IntentUtils.share(getActivity(), text, link, "", null);
	}

	private String findParam(String url, String pattern, String defaultValue)
	{
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);

		// The patterns begin with a greedy .*, so the last occurrence of a parameter wins:
		// "?id=1&id=2" gives "2". The [?&] before the name keeps "?xid=3" from matching "id=".
		return m.find() ? m.group(1) : defaultValue;
	}

	private void startSection(String url)
	{
		// Without an id parameter nothing happens.
		String section_id = findParam(url, ".*[?&]id=([^&]+)", null);
		if (section_id != null)
			mJavaScriptInterface.gbGoToSection(section_id);
	}

	private void startApp(String url)
	{
		// The scheme URI is tried first; if no app handles it, the url parameter opens in the
		// in-app browser instead.
		String scheme = findParam(url, ".*[?&]scheme=([^&]+)", "");
		String urlDefault = findParam(url, ".*[?&]url=([^&]+)", "");

		// 1st try with scheme
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// 2nd try with url
			startCustomBrowser(urlDefault);
		}
	}

	private void startMap(String url)
	{
		String urlFormatted = url.replaceFirst("obvizo://", "http://maps.google.com/");

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFormatted));
		startActivity(intent);
	}

	private void startTel(String url)
	{
		IntentUtils.dialNumber(getActivity(), url);
	}

	private void startSMS(String url)
	{
		// Get sms parameters
		String address = findParam(url, "sms:([^&\\?]+)", "");
		// The address is the text after sms: up to the first ? or &. For
		// "sms:0612%203?body=Hi%21", decoding gives the address "0612 3" and the body "Hi!". Both
		// decodes share one try, so a failure on the address leaves the body undecoded.
		String body = findParam(url, ".*[?&]body=([^&]+)", "");

		try
		{
			address = URLDecoder.decode(address, "UTF-8");
			body = URLDecoder.decode(body, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		// Prepare sms intent
		final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", address);
		smsIntent.putExtra("sms_body", body);

		// The SMS activity is launched only when the user confirms the alert that shows the
		// address.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startActivity(smsIntent);
			}
		};
		
		// Alert the user
		Utils.showAlert(getActivity(), Languages.getPluginAlertSMSTitle(), address, null, listener, "OK", null, null);
	}

	private void startMail(String url)
	{
		MailTo mt = MailTo.parse(url);
		// Rebuilds the mailto URI so that subject and body are always present, empty when the
		// original lacks them, and lets the user pick the mail app.
		String uriText = String.format("mailto:%s?subject=%s&body=%s", mt.getTo(), mt.getSubject() != null ? mt.getSubject() : "", mt.getBody() != null ? mt.getBody() : "");
		Uri uri = Uri.parse(uriText);
		Intent send = new Intent(Intent.ACTION_SENDTO);
		send.setData(uri);
		startActivity(Intent.createChooser(send, null));
	}

	private void startCustomBrowser(String url)
	{
		Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
		// Section id 0 is passed alongside the URL, and the browser slides up from the bottom.
		intent.putExtra("section_id", 0);
		intent.putExtra("url", url);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}

	/**
	 * The JavaScript bridge registered as AndroidFunction. It holds the hosting activity so that
	 * page calls can start screens.
	 */
	public static class NodeScratchJavaScriptInterface
	{

		public Activity mActivity;

		/*
		 * constructor
		 * 
		 * @param : activity of the launching webpage
		 */
		NodeScratchJavaScriptInterface(Activity a)
		{
			mActivity = a;
		}

		/*
		 * Opens the given section, called from the page's javascript
		 */
		@JavascriptInterface
		public void gbGoToSection(String pSectionId)
		{
			GBLog.d(TAG, "Going to section " + pSectionId);
			// Click-to sections are handled by the links manager
			if (Settings.getGbsettingsSectionsType(pSectionId) == SettingsConstants.ModuleType.CLICKTO)
			{
				GBLinksManager.instance().manageClickToCallLink(mActivity, pSectionId);
			}
			else
			{
				// Other sections open in a new HomeRootActivity with the id under the "sectionId"
				// extra and a right-to-left slide.
				Intent intent = new Intent(mActivity, HomeRootActivity.class);
				intent.putExtra("sectionId", pSectionId);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}
		}
	}
}
