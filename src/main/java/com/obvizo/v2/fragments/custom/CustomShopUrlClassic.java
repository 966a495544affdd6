/*
 * Shows one section's configured URL in a WebView and decides where each link the page follows
 * should go. Every setting is read by section id, from mSectionId. Each navigation is decoded and
 * then tested in a fixed order: media files, http links, store links, tel, mailto, sms, the app's
 * own openExternal scheme, PDFs, the internal link manager, and finally the parent client. After
 * each page finishes loading, an optional script covers every iframe with an invisible link in the
 * openExternal scheme. Tapping one comes back through shouldOverrideUrlLoading to
 * startExternalBrowser.
 */
package com.obvizo.v2.fragments.custom;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomShopUrlClassic extends SimpleNavbarFragment {

  private final static String TAG = CustomShopUrlClassic.class.getSimpleName();

  /**
   * Assigned in onCreateView. Every later step reaches the WebView through the callbacks' view
   * argument.
   */
  private WebView mWebview;

  public CustomShopUrlClassic() {
  }

  /**
   * The section id passed here becomes mSectionId, which keys every Settings lookup in this
   * fragment.
   */
  public CustomShopUrlClassic(String pSectionId, int pSubsectionIndex) {
    super(pSectionId, pSubsectionIndex);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final View v = super.onCreateView(inflater, container, savedInstanceState);

    String url = Settings.getGbsettingsSectionsUrl(mSectionId);

    // The layout is attached to the parent's content view, so the lookup on v in the next line can
    // find the WebView.
    inflater.inflate(R.layout.custom_classic_fragment, getContentView(), true);

    mWebview = (WebView)v.findViewById(R.id.custom_webview);
    // A color of 0 is fully transparent, so whatever is behind the WebView shows through.
    mWebview.setBackgroundColor(0);

    if (!Settings.getGbsettingsSectionsDisablewebviewzoom(mSectionId)) {
      mWebview.getSettings().setBuiltInZoomControls(true);
    }

    mWebview.getSettings().setJavaScriptEnabled(true);
    mWebview.getSettings().setGeolocationEnabled(true);

    if(Settings.getGbsettingsSectionsEnablewebviewlocalstorage(mSectionId)){
      mWebview.getSettings().setDomStorageEnabled(true);
    }

    if(Settings.getGbsettingsSectionsScalespagetofit(mSectionId)){
      mWebview.getSettings().setUseWideViewPort(true);
      mWebview.getSettings().setLoadWithOverviewMode(true);
    }

    mWebview.requestFocus(View.FOCUS_DOWN);

    mWebview.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants geolocation to any requesting origin without asking the user; the false argument
        // means the grant is not remembered.
        callback.invoke(origin, true, false);
      }
    });

    mWebview.setWebViewClient(new CustomWebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        GBLog.d(TAG, "should override url=" + url);

        // Matching uses the decoded form, but several branches pass this raw form on. An
        // openExternal URL whose url parameter holds an encoded '&' would split early if it were
        // decoded first.
        String nonDecodedUrl = url;

        boolean consumed = false;

        try {
          // If decoding throws, url keeps its raw value and the checks below run on that.
          url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          GBLog.e(TAG, "Impossible to decode URL", e);
        } catch (IllegalArgumentException e) {
          GBLog.e(TAG, "Impossible to decode URL", e);
        }

        GBLog.d(TAG, "shouldOverride: " + url);

        // Extension checks come before the http check, so an http link ending in .mp3 goes to an
        // audio player rather than the browser.
        if (url.endsWith(".mp3")) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.parse(url), "audio/*");
          view.getContext().startActivity(intent);
          consumed = true;
        } else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.parse(url), "video/*");
          view.getContext().startActivity(intent);
          consumed = true;
        } else if (url.startsWith("http")) {

          // Every link starting with http is handled here, including http PDFs, so the PDF branch
          // below sees only other schemes.
          IntentUtils.startCustomBrowser(getActivity(), nonDecodedUrl, mSectionId);
          consumed = true;

        } else if (url.contains("market://")) {

          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nonDecodedUrl)));
          } catch (ActivityNotFoundException e) {
            GBLog.w(TAG, e.getMessage());
          }
          consumed = true;

        } else if (url.startsWith("tel:")) {

          // The decoded form is used, so an encoded "%2B" in the number reaches the dialer as "+".
          startTel(url);
          consumed = true;
        } else if (url.startsWith("mailto:")) {

          startMail(nonDecodedUrl);
          consumed = true;
        } else if (url.startsWith("sms:")) {

          startSMS(nonDecodedUrl);
          consumed = true;
        } else if (url.startsWith("obvizo://openExternal")) {
          // This is the scheme written into the iframe overlays by handleIframes.
          startExternalBrowser(nonDecodedUrl);
          consumed = true;
        } else if (url.endsWith(".pdf") && !Utils.isPDFEmbedded(url)) {
          // If the current page passes isPDFEmbedded, the PDF is opened outside the app; otherwise
          // it is loaded in the Google Docs viewer.
          if (Utils.isPDFEmbedded(view.getUrl())) {
            IntentUtils.doActionView(getActivity(), url);
          } else {
            view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
          }
          consumed = true;

        } else {

          try {
            // The link manager gets the first chance at remaining URLs. A true result ends
            // handling; a thrown exception is logged and handling falls through.
            if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), null, url, mSectionId, false)) {
              return true;
            }
          } catch (Exception e) {
            GBLog.w(TAG, e.getMessage());
          }

          consumed = super.shouldOverrideUrlLoading(view, url);
        }

        return consumed;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        GBLog.d(TAG, "onPageFinished: " + url);
        // The script runs again after each page load, because new pages bring new iframes.
        handleIframes(view);
      }

    });

    // A non-embedded PDF start URL is both shown in the viewer and handed to an external app.
    if(url != null && url.endsWith(".pdf") && !Utils.isPDFEmbedded(url)){
      mWebview.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
      IntentUtils.doActionView(getActivity(), url);
    } else {
      mWebview.loadUrl(url);
    }

    return v;
  }

  // Covers each iframe with a transparent link that opens the iframe source externally
  private void handleIframes(WebView webV) {
    if (Settings.getGBSettingsSectionsEnableiframemanagement(mSectionId)) {
      // The script first hides any labonnette anchors already on the page. It then makes each
      // iframe's parent relative and gives the iframe an anchor holding a transparent div with the
      // iframe's offset size and position. The anchor's href carries the iframe src through
      // encodeURIComponent, so it arrives as one url parameter.
      String javascript = "javascript:" + "var listLaBonnette = document.getElementsByClassName('labonnette');" + "for (var i = 0, l = listLaBonnette.length; i < l; i++) {" + "   var labonnette = listLaBonnette[i];" + "   labonnette.style.display = 'none';" + "}" + "var iframes = document.getElementsByTagName('iframe');" + "for (var i = 0, l = iframes.length; i < l; i++) {" + "   var iframe = iframes[i]," + "   a = document.createElement('a');" + "   iframe.parentNode.style.position='relative';"
          + "   a.setAttribute('href', 'obvizo://openExternal?url='+encodeURIComponent(iframe.src));" + "   a.setAttribute('class', 'labonnette');" + "   d = document.createElement('div');" + "   d.style.width = iframe.offsetWidth + 'px';" + "   d.style.height = iframe.offsetHeight + 'px';" + "   d.style.top = iframe.offsetTop + 'px';" + "   d.style.left = iframe.offsetLeft + 'px';" + "   d.style.position = 'absolute';" + "   d.style.opacity = '0';" + "   d.style.filter = 'alpha(opacity=0)';" + "   d.style.background = 'black';"
          + "   a.appendChild(d);" + "   iframe.parentNode.appendChild(a);" + "}";
      webV.loadUrl(javascript);
    }
  }

  private void startExternalBrowser(String url) {
    String s = findParam(url, ".*[?&]url=([^&]+)", null);
    s = findParam(url, ".*[?&]urlAndroid=([^&]+)", s);

    if (s != null) {
      try {
        // The parameter was percent-encoded by the injected script, so it is decoded here before
        // parsing.
        s = URLDecoder.decode(s, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        GBLog.e(TAG, "Impossible to decode URL", e);
      } catch (IllegalArgumentException e) {
        GBLog.e(TAG, "Impossible to decode URL", e);
      }
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
      if (i.resolveActivity(getActivity().getPackageManager()) != null) {
        startActivity(i);
      }
    }
  }

  private void startMail(String url) {
    MailTo mt = MailTo.parse(url);

    String subject = mt.getSubject() != null ? mt.getSubject() : "";
    String body = mt.getBody() != null ? mt.getBody() : "";
    String uriText = String.format("mailto:%s?subject=%s&body=%s", mt.getTo(), Uri.encode(subject), Uri.encode(body));

    Uri uri = Uri.parse(uriText);

    Intent send = new Intent(Intent.ACTION_SENDTO);
    send.setData(uri);
    startActivity(Intent.createChooser(send, null));
  }

  private void startSMS(String url) {
    // For "sms:123?body=hi%20x", address is "123" and body decodes to "hi x"; a missing part
    // becomes "".
    String address = findParam(url, "sms:([^&\\?]+)", "");
    String body = findParam(url, ".*[?&]body=([^&]+)", "");

    try {
      // Both values share one try block, so if decoding the address throws, the body stays
      // encoded.
      address = URLDecoder.decode(address, "UTF-8");
      body = URLDecoder.decode(body, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
    smsIntent.setType("vnd.android-dir/mms-sms");
    smsIntent.putExtra("address", address);
    smsIntent.putExtra("sms_body", body);

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startActivity(smsIntent);
      }
    };

    // The SMS app opens only when the user taps OK in an alert showing the address.
    Utils.showAlert(getActivity(), Languages.getPluginAlertSMSTitle(), address, null, listener, "OK", null, null);
  }

  private void startTel(String url) {

    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

    if (Utils.canResolveIntent(intent)) {
      startActivity(intent);
    }
  }

  /**
   * Returns group 1 of the first match, or defaultValue, which may be null. The patterns with a
   * leading ".*" are greedy, so they pick the last matching parameter.
   */
  private String findParam(String url, String pattern, String defaultValue) {
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(url);

    if (m.find()) {
      return m.group(1);
    } else {
      return defaultValue;
    }
  }
}
