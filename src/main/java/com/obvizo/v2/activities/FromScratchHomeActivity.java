/*
 * Hosts a home screen built from downloaded HTML in a WebView and turns every link tapped in it
 * into a native action. onCreate fetches the page and injects a small script that forwards
 * gbGoToSection calls to the Java bridge. It then loads the page against the scratch base URL. The
 * WebViewClient first tries to read a section jump and hands anything else to interpretUrl, which
 * picks a handler by URL prefix. Those handlers pull query values with findParam and start
 * intents, dialogs or the in-app browser.
 */
package com.obvizo.v2.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FromScratchHomeActivity extends HomeBaseActivity {
	private static final String TAG = FromScratchHomeActivity.class.getSimpleName();
	/**
	 * Page HTML after script injection; null when DataManager has nothing for the controller URL,
	 * in which case nothing is injected.
	 */
	private String data;
	/**
	 * Created with the activity and used by both the JavaScript bridge and the native link
	 * handlers, so both paths end in the same goToSection call.
	 */
	final FromScratchJavaScriptInterface javaScriptInterface = new FromScratchJavaScriptInterface(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.from_scratch_home_activity, mMainContainer, true);

		WebView webView = (WebView) findViewById(R.id.from_scratch_webview);
		data = DataManager.instance().getHTML(Settings.getGbsettingsRootScratchControllerurl());
		// replaceAll treats the closing body tag as a regex and inserts the script before every
		// occurrence; a page without one gets no gbGoToSection function.
		if (data != null) {
			// if there is a closing body, inject the JS before
			data = data.replaceAll("</body>", getJavascriptForScratchHome() + "</body>");
		}
		// The bridge is registered and JavaScript enabled before the HTML is loaded, so the
		// injected function can reach AndroidFunction as soon as the page runs. Relative links
		// resolve against the scratch base URL plus a slash.
		GBLog.d(TAG, data);
		// Expose java method to js
		webView.addJavascriptInterface(javaScriptInterface, "AndroidFunction");
		// Enabling Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading data
		webView.loadDataWithBaseURL(DataManager.instance().getRootScratchBaseUrl() + "/", data, "text/html", "UTF-8", null);

		// Returning true for every URL keeps the WebView from navigating anywhere itself; each
		// link is handled natively.
		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(url);
				if (m.find()) {
					String sectionId = m.group(1);
					if (isRequestFormatCorrect(sectionId, url)) {
						FromScratchHomeActivity.this.javaScriptInterface.gbGoToSection(sectionId);
					} else {
						interpretUrl(url);
					}
				} else {
					interpretUrl(url);
				}
				return true;
			}
		});
		// A launch extra, such as one from a notification, jumps straight to a section once the
		// page setup is done.
		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		if (notificationIdToGo != null) {
			goToSection(notificationIdToGo);
		}

	}

	/**
	 * Defines a global gbGoToSection so page links can call it by that name; it only forwards the
	 * id to the bridge registered as AndroidFunction.
	 */
	private String getJavascriptForScratchHome() {
		return "<script language=\"javascript\">" +
				"function gbGoToSection(id_section) {" +
				"AndroidFunction.gbGoToSection(id_section);" + "}" +
				"</script>";
	}

	/**
	 * Exact string comparison, so extra query parameters, whitespace or other quoting make it
	 * false.
	 */
	private boolean isRequestFormatCorrect(String sectionId, String url) {
		return (url.contentEquals("gbGoToSection('" + sectionId + "')") || url.contentEquals("obvizo://gotosection?id=" + sectionId));
	}

	private boolean interpretUrl(String url) {
		String nonDecodedUrl = url;
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG, "Impossible to decode URL", e);
		} catch (IllegalArgumentException e) {
			GBLog.e(TAG, "Impossible to decode URL", e);
		}
		if (url.startsWith("http")) {
			startCustomBrowser(nonDecodedUrl);
		} else if (url.contains("market://")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				GBLog.w(TAG, e.getMessage());
			}
		} else if (url.startsWith("mailto:")) {
			startMail(nonDecodedUrl);
		} else if (url.startsWith("tel:")) {
			startTel(url);
		} else if (url.startsWith("sms:")) {
			startSMS(nonDecodedUrl);
		} else if (url.startsWith("obvizo://maps")) {
			startMap(url);
		} else if (url.startsWith("obvizo://openapp")) {
			startApp(url);
		} else if (url.startsWith("obvizo://gotosection")) {
			startSection(url);
		} else if (url.startsWith("obvizo://share")) {
			share(url);
		} else if (url.startsWith("obvizo://openExternal")) {
			startExternalBrowser(nonDecodedUrl);
		} else {
			try {
				boolean ok = GBLinksManager.instance().launchInternalLinkChecking(this, null, url, null, false);
				if (ok)
					return true;
			} catch (Exception e) {
				GBLog.w(TAG, e.getMessage());
			}
			return false;

		}

		return true;
	}

	/**
	 * Reads url first and then urlAndroid, using the previous result as default, so urlAndroid
	 * wins when both are present. Nothing happens if neither is found or if no app can open the
	 * decoded address.
	 */
	private void startExternalBrowser(String url) {
		String s = null;
		s = findParam(url, ".*[?&]url=([^&]+)", s);
		s = findParam(url, ".*[?&]urlAndroid=([^&]+)", s);

		if (s != null) {
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to decode URL", e);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	private void share(String url) {
		// Missing text or link parameters become empty strings; the values are passed still
		// URL-encoded.
		String text = findParam(url, ".*[?&]text=([^&]+)", "");
		String link = findParam(url, ".*[?&]link=([^&]+)", "");
		IntentUtils.share(this, text, link,  "", null);
	}

	/**
	 * The cancel button is always added; the neutral and positive buttons appear only when their
	 * titles are non-null.
	 */
	private void showAlert(String title, String message, DialogInterface.OnClickListener cancelListener,
						   DialogInterface.OnClickListener listener, String positiveTitle, DialogInterface.OnClickListener neutral, String onNeutralTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(Languages.getCancel(), cancelListener);
		if (onNeutralTitle != null)
			builder.setNeutralButton(onNeutralTitle, neutral);
		if (positiveTitle != null) {
			builder.setPositiveButton(positiveTitle, listener);
		}
		builder.show();
	}

	/**
	 * Returns group 1 of the first match. The patterns used here start with a greedy .*, so a
	 * repeated parameter yields its last occurrence; for ?id=3&id=7 the result is 7.
	 */
	private String findParam(String url, String pattern, String defaultValue) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		return m.find() ? m.group(1) : defaultValue;
	}

	/**
	 * No id parameter means no navigation.
	 */
	private void startSection(String url) {
		String id = null;
		id = findParam(url, ".*[?&]id=([^&]+)", id);
		if (id != null) {
			javaScriptInterface.gbGoToSection(id);
		}
	}

	/**
	 * Tries to open the scheme parameter as an app link; when no activity handles it, the url
	 * parameter opens in the in-app browser. Both default to empty strings.
	 */
	private void startApp(String url) {
		String scheme = findParam(url, ".*[?&]scheme=([^&]+)", "");
		String urlDefault = findParam(url, ".*[?&]url=([^&]+)", "");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startCustomBrowser(urlDefault);
		}
	}

	private void startMap(String url) {
		String urlFormated = url.replaceFirst("obvizo://", "http://maps.google.com/");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFormated));
		startActivity(intent);
	}

	private void startTel(String url) {
		IntentUtils.dialNumber(this, url);
	}

	/**
	 * The address is the text after sms: up to the first ? or &, so sms:0612?body=hi gives 0612
	 * and hi. A decode failure leaves the values as read. The SMS app opens only after the user
	 * confirms the dialog that shows the address.
	 */
	private void startSMS(String url) {
		String address = findParam(url, "sms:([^&\\?]+)", "");
		String body = findParam(url, ".*[?&]body=([^&]+)", "");
		try {
			address = URLDecoder.decode(address, "UTF-8");
			body = URLDecoder.decode(body, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", address);
		smsIntent.putExtra("sms_body", body);
		DialogInterface.OnClickListener buttonPlusListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(smsIntent);
			}
		};
		showAlert(Languages.getPluginAlertSMSTitle(), address, null, buttonPlusListener, "OK", null, null);
	}

	/**
	 * Rebuilds the mailto URI with subject and body re-encoded and without any other headers, then
	 * lets the user pick the mail app.
	 */
	private void startMail(String url) {
		MailTo mt = MailTo.parse(url);
		String uriText = String.format("mailto:%s?subject=%s&body=%s", mt.getTo(),
				mt.getSubject() != null ? Uri.encode(mt.getSubject()) : "",
				mt.getBody() != null ? Uri.encode(mt.getBody()) : "");
		Uri uri = Uri.parse(uriText);
		Intent send = new Intent(Intent.ACTION_SENDTO);
		send.setData(uri);
		startActivity(Intent.createChooser(send, null));
	}

	private void startCustomBrowser(String url) {

		Intent intent = new Intent(this, CustomBrowserActivity.class);
		// Section id 0 and the URL are the only extras; the browser slides in from the bottom.
		intent.putExtra("section_id", 0);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}

	// Bridge exposed to the page's JavaScript as "AndroidFunction"
	public static class FromScratchJavaScriptInterface {
		/**
		 * The activity the bridge navigates with, passed in explicitly because the static nested
		 * class has no outer instance.
		 */
		public HomeBaseActivity mActivity;

		FromScratchJavaScriptInterface(HomeBaseActivity activity) {
			mActivity = activity;
		}

		/**
		 * This javascript interface action the display of a Obvizo section like this:
		 * <a href="JAVASCRIPT:AndroidFunction.gbGoToSection(id)">
		 * The id contains the section id.
		 *
		 * @param sectionId
		 */
		@JavascriptInterface
		public void gbGoToSection(String sectionId) {
			// Called from JavaScript, so sectionId is whatever string the page passes. The
			// @JavascriptInterface annotation is what makes this method callable from the page on
			// current Android versions.
			GBLog.d(TAG, "Going to section " + sectionId);
			mActivity.goToSection(sectionId);
		}
	}
}
