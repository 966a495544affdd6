/*
 * Shows a plugin or custom HTML page in a WebView and lets that page call native features by
 * navigating to special URLs or calling a JavaScript bridge. onCreateView sets up the WebView and
 * loads the page. From then on, every navigation goes from shouldOverrideUrlLoading to
 * interpretUrl, which picks one handler by URL prefix, each gated by a PluginParams flag. Handlers
 * answer the page by loading "javascript:gb…(…)" calls on the same mWebview, either at once or
 * later from dialogs, activity results, location callbacks or AsyncTasks. Navigation handlers open
 * new instances of this class that share the same PluginParams object.
 */
package com.obvizo.v2.fragments.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.FragmentFactory;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.articles.HTML5VideoInterface;
import com.obvizo.v2.fragments.plugin.PluginConstants;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.TimeoutableLocationListener;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomClassic extends SimpleNavbarFragment implements TimeoutableLocationListener.GeolocationListener{

    /**
     * Log tag used by every GBLog call in this class and its inner classes.
     */
    private static final String TAG = CustomClassic.class.getSimpleName(); 
           
    /**
     * The single WebView of this fragment. Every reply to the page is a loadUrl("javascript:…") on
     * it, so it must exist (onCreateView done) before any handler or lifecycle callback runs.
     */
    private WebView mWebview ;
    /**
     * Placeholder shown while the page loads; onPageFinished hides it and reveals the WebView.
     */
    private ImageView mLoadingOrErrorImage;
    
    /**
     * Non-null only while a location request is pending. startLocation registers listeners only
     * when it is null, and both location callbacks set it back to null so the page can ask again.
     */
    private LocationManager locationManager;
    /**
     * Selects how onCreateView loads content: PLUGIN builds a plugin page URL, CUSTOM loads cached
     * HTML, and null loads nothing.
     */
    private SettingsConstants.ModuleType mType;
    
    /**
     * Page name relative to the plugin base URL, with or without ".html"; null makes loadPlugin
     * open "index".
     */
    private String mUrl; //To load simple page in webview
    /**
     * JSON text handed over by the page that opened this one; handlePostParams exposes it to the
     * new page as the global postParams.
     */
    private String mPostParams;
    
    /**
     * Permission flags checked by interpretUrl before each URL prefix. When a flag is false, a
     * matching URL is not handled by its feature and falls through to internal link checking. Nine
     * flags default to true (browser, store, tel, SMS, mail, maps, open app, go to section, PDF)
     * and the rest to false. BROWSER_ACCESS also gates the external-browser URL produced by
     * handleIframes.
     */
    public static class PluginParams{
        
        public boolean BROWSER_ACCESS = true;
        public boolean GOOGLEPLAY_ACCESS  = true;
        public boolean TEL_ACCESS  = true;
        public boolean SMS_ACCESS  = true;
        public boolean MAIL_ACCESS  = true;
        public boolean MAPS_ACCESS  = true;
        
        public boolean OPENAPP_ACCESS  = true;
        public boolean GOTOSECTION_ACCESS  = true;
        public boolean OPEN_PDF_ACCESS  = true;
        public boolean LOCATION_ACCESS  = false;
        
        public boolean MEDIA_ACCESS  = false;
        public boolean ALERT_ACCESS  = false;
        public boolean SHARE_ACCESS  = false;
        public boolean AUTHENTICATE_ACCESS  = false;
        public boolean HTTPREQUEST_ACCESS  = false;
        
        public boolean NAVIGATION_PUSH_ACCESS  = false;
        public boolean NAVIGATION_MODAL_ACCESS  = false;
        public boolean NAVIGATION_BACK_ACCESS  = false;
        public boolean GET_REACHABILITY_ACCESS = false;
        public boolean GET_PREFERENCES_ACCESS = false;
        public boolean SET_PREFERENCES_ACCESS = false;
        public boolean CREATE_SECTION_ACCESS = false;
        public boolean GET_PLAYING_LIVE_SECTION_ACCESS = false;
        public boolean GET_TIMEZONE_OFFSET = false;
        
    }
    
    
    /**
     * Passed by reference to every page opened through goPush or goModal, so a child page has
     * exactly the same permissions as its parent.
     */
    protected PluginParams mParams;
        
    /**
     * Leaves every field at its default, so mType is null and onCreateView loads no page. Android
     * fragments need a public no-argument constructor to be recreated by the platform.
     */
    public CustomClassic(){
        
    }
    
    /**
     * With a non-null pUrl, loadPlugin treats this as a child page: it loads that page and
     * replaces the navbar's left buttons with an OK button that pops the fragment. postParams
     * becomes the page's postParams global.
     */
    public CustomClassic(String pSectionId, int pSubsectionIndex, SettingsConstants.ModuleType type, PluginParams pParams, String pUrl, String postParams){
        
        super(pSectionId, pSubsectionIndex);
        
        mParams = pParams;
        mType = type;
        mUrl = pUrl;
        mPostParams = postParams;
    }
    
    /**
     * Root-page form: default permissions, the "index" page and no post parameters.
     */
    public CustomClassic(String pSectionId, int pSubsectionIndex, SettingsConstants.ModuleType type){
        
        this(pSectionId, pSubsectionIndex, type, new PluginParams(), null, null);
    }
    
    /**
     * Inflates the layout into the content area of the navbar fragment and sets up the WebView. It
     * registers both JavaScript objects and the clients before any URL is loaded, so the first
     * page can already use them. It then loads content according to mType.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        inflater.inflate(R.layout.custom_classic_fragment, getContentView(), true);
        
        mLoadingOrErrorImage =  (ImageView) v.findViewById(R.id.custom_loading_or_error_image);
        // The placeholder image comes from the section's settings, so each section can show its
        // own loading picture.
        mLoadingOrErrorImage.setBackgroundDrawable(DataManager.instance().getSettingsDrawable( Settings.getGbsettingsSectionsLoadingplaceholderImageurl(mSectionId)));
        
        mWebview = (WebView) v.findViewById(R.id.custom_webview);
        // A transparent background lets the fragment background show through pages that do not
        // paint their own.
        mWebview.setBackgroundColor(Color.TRANSPARENT);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // The file-URL setting exists only from API 16, hence the version check; on older devices
        // the platform default stays in effect.
        if(Utils.hasJellyBean_API16()) mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        
        // Script on the page reaches gbPostInterface as window.Android, e.g. Android.goPush(url,
        // params).
        mWebview.addJavascriptInterface(new gbPostInterface(getActivity()), "Android");
        
        // The VideoHTML5 object is what the script injected by handleHTM5Videos calls when a video
        // starts playing.
        mWebview.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");
        
        mWebview.setWebChromeClient(new CustomWebChromeClient());
        mWebview.setWebViewClient(new CustomWebViewClient() {
            
            @Override
            public void onLoadResource(WebView view, String url) {
                GBLog.d(TAG, "onLoadResource = "+ url);
            }
            
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                GBLog.d(TAG, "onFormResubmission ");
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                GBLog.d(TAG, "onPageStarted "+url);
            }
            
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                GBLog.d(TAG, "shouldOverrideKeyEvent");
                return super.shouldOverrideKeyEvent(view, event);
            }
            
            // interpretUrl returns true for every URL, so the WebView never follows a link by
            // itself. A page change happens only through an explicit loadUrl (such as the PDF
            // viewer) or by opening another screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GBLog.d(TAG, "shouldOverrideUrlLoading = "+ url);
                return interpretUrl(url);
            }

            // Runs after each page load. It reveals the page, tells it to start through
            // gbPluginDidLoad, then injects the gbUserInfo object, the iframe link overlays and
            // the video play interception. These scripts are injected again after every page load,
            // not only the first one.
            @Override
            public void onPageFinished(WebView view, String url) {
                
                GBLog.d(TAG, "onPageFinished = "+url);
                
                mWebview.setVisibility(View.VISIBLE);
                mLoadingOrErrorImage.setVisibility(View.INVISIBLE);
                
                mWebview.loadUrl("javascript:gbPluginDidLoad();");
                
                setGbUserInfo(view);
                handleIframes(view);
                handleHTM5Videos();
                
            }
        });
        
        // Cookies, including those for file: pages, are enabled only when the section allows them
        // and the device is on API 14 or later.
        if(Settings.getGbsettingsSectionsAcceptcookies(mSectionId) && Utils.hasIceCream_API14()){
            CookieManager.setAcceptFileSchemeCookies(Boolean.TRUE);
            CookieManager.getInstance().setAcceptCookie(Boolean.TRUE);
        }
        
        if(mType != null) {
            
            switch (mType) {
                
                // A plugin page is loaded from a URL, and the post parameters are then defined as
                // a global for it.
                case PLUGIN:
                    loadPlugin(v);
                    handlePostParams();
                    break;
                case CUSTOM:
                    
                    // Cached HTML for the section URL; null means nothing is cached and nothing is
                    // loaded.
                    String data = DataManager.instance().getHTML(  Settings.getGbsettingsSectionsSectionurl(mSectionId));
                    if(data != null){
                        // The base URL passed below is null, so root-relative image paths would
                        // not resolve. They are rewritten to absolute ones first: <img
                        // src="/a.png"> becomes <img src="BASE/a.png">. Only this exact
                        // double-quoted form is rewritten.
                        data = data.replace("<img src=\"/", "<img src=\""+ GBApplication.getAppBaseUrl()+"/" );
                        mWebview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                    }
                    
                    break;
                default:
                    GBLog.e(TAG, "Should not happen: Template type is not PLUGIN OR CUSTOM");
                    
                    break;
            }
        }
          
        return v;
    }
    
    /**
     * Full URL of the plugin page last loaded by loadPlugin.
     */
    private String baseURL;    
    
    /**
     * Builds the page URL as plugin base URL + "/" + page name + ".html". With base B and mUrl
     * null this gives B/index.html; mUrl "detail" gives B/detail.html; mUrl "detail.html" stays
     * B/detail.html because the suffix is added only when missing.
     */
    private void loadPlugin(View v){
        
        baseURL = DataManager.instance().getPluginsBaseUrl(mSectionId) + "/";

        if(mUrl == null) baseURL += "index";
        else{
            baseURL += mUrl;
            
            // A child page gets an OK button in place of the usual left buttons so the user can
            // return to the page that opened it.
            mNavbar.removeLeftButtons();
            
            CommonNavbarButton b = CommonNavbarButton.createOkButton(getActivity(), mSectionId);
            mNavbar.addLeftButton(b, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        
        baseURL = baseURL.endsWith(".html") ? baseURL : baseURL + ".html";
        
        mWebview.loadUrl(baseURL);
    }
    
    /**
     * Defines a global gbUserInfo object in the page with the platform, the app's versionName, the
     * OS release, the device model and the display name of the default locale's language (e.g.
     * "English"). Each value is placed between single quotes in the script.
     */
    private void setGbUserInfo(WebView webview){
        
        // Fallback sent to the page if the package lookup below fails.
        String binaryVersion = "1.0";

        try {
            binaryVersion = GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GBLog.e(TAG, "problrem with binary version", e);
        }
                
        String javascript = "javascript:var gbUserInfo = {"
                + " platform:'android',"
                + " binaryVersion: '" + binaryVersion + "',"
                + "osVersion : '" + Build.VERSION.RELEASE + "',"
                + " deviceCode : '"+ Build.MODEL + "' ," +
                " language : '"
                + Locale.getDefault().getDisplayLanguage() + "'"
                + "};";

        webview.loadUrl(javascript);
    }
    
    protected boolean interpretUrl(String url){
        
        final String nonDecodedUrl = url;
        
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to decode URL", e);
        } catch (IllegalArgumentException e) {
            GBLog.e(TAG, "Impossible to decode URL", e);
        }
        
        if(mParams.OPEN_PDF_ACCESS && (url.endsWith(".pdf") && !Utils.isPDFEmbedded(url))){
            
            if(Utils.isPDFEmbedded(mWebview.getUrl())){
                IntentUtils.doActionView(getActivity(), nonDecodedUrl);
            } else {
                mWebview.loadUrl("http://docs.google.com/gview?embedded=true&url="+ nonDecodedUrl);
            }
                          
        }
        else if(mParams.BROWSER_ACCESS && url.startsWith("http")){
            
            startCustomBrowser(nonDecodedUrl);
        }
        else if(mParams.GOOGLEPLAY_ACCESS && url.contains("market://")){
            
            
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nonDecodedUrl)));
            } catch (ActivityNotFoundException e) {
                GBLog.w(TAG, e.getMessage());
            }
            
        }
        else if (mParams.MAIL_ACCESS && url.startsWith("mailto:")){
            
            startMail(nonDecodedUrl);
        }
        else if (mParams.TEL_ACCESS && url.startsWith("tel:")){
            
            // Receives the decoded URL, so "tel:%2B1" is dialed as "tel:+1".
            startTel(url);
        }
        else if (mParams.SMS_ACCESS && url.startsWith("sms:")){
            
            startSMS(nonDecodedUrl);
        }
        else if(mParams.MAPS_ACCESS && url.startsWith("obvizo://maps")){
            
            startMap(url);
        }
        
        else if(mParams.OPENAPP_ACCESS && url.startsWith("obvizo://openapp")){
            
            startApp(url);
        }
        
        else if(mParams.GOTOSECTION_ACCESS && url.startsWith("obvizo://gotosection")){
            
            startSection(url);
        }
        
        else if(mParams.LOCATION_ACCESS && url.startsWith("obvizo://getlocation")){
            
            startLocation(url);
        }
        
        else if(mParams.NAVIGATION_PUSH_ACCESS && url.startsWith("obvizo://navigate.push")){

            // The decoded URL's postparams value becomes the child page's postParams JSON.
            goPush(url, extractParams(url));
        }
        
        else if(mParams.NAVIGATION_MODAL_ACCESS && url.startsWith("obvizo://navigate.modal")){

            goModal(url, extractParams(url));
        }
        
        else if(mParams.NAVIGATION_BACK_ACCESS && url.startsWith("obvizo://navigate.back")){
            
            goBack();
        }
        else if(mParams.MEDIA_ACCESS && url.startsWith("obvizo://getmedia")){
            
            getMedia(url);
        }
        else if(mParams.GET_PREFERENCES_ACCESS && url.startsWith("obvizo://getpreference")){
            
            getPreferences(url);
        }
        else if(mParams.SET_PREFERENCES_ACCESS && url.startsWith("obvizo://setpreference")){
            
            setPreferences(url);
        }
        else if(mParams.HTTPREQUEST_ACCESS && url.startsWith("obvizo://request")){
            
            startHttpRequest(url);
        }
        else if(mParams.GET_REACHABILITY_ACCESS && url.startsWith("obvizo://getreachability")){
            
            getReachability();
        }
        else if(mParams.ALERT_ACCESS && url.startsWith("obvizo://alert")){
            
            showAlert(url);
        }
        
        else if(mParams.AUTHENTICATE_ACCESS && url.startsWith("obvizo://authenticate")){
            
            authenticate(url);
        }
        
        else if(mParams.SHARE_ACCESS && url.startsWith("obvizo://share")){
            
            share(url);
        }
        else if(mParams.BROWSER_ACCESS && url.startsWith("obvizo://openExternal")){
            
            startExternalBrowser(nonDecodedUrl);
        }
        
        else if (mParams.CREATE_SECTION_ACCESS && url.startsWith("obvizo://createsection")) {
            createSection(url);
        }
        
        else if (mParams.GET_TIMEZONE_OFFSET && url.startsWith("obvizo://gettimezoneoffset")) {
            getTimezoneOffset();
        }
        
        else if (mParams.GET_PLAYING_LIVE_SECTION_ACCESS && url.startsWith("obvizo://getplayingliveplussectionparams")) {
            getPlayingLivePLusSectionParams();
        }
        
        /*Other (links or internal link checking)*/
        else{
            // Any URL that matched no enabled branch, including a known prefix whose flag is off,
            // is passed to internal link checking with its original encoding.
            checkInternalLink(nonDecodedUrl);
        }
        // Reports the navigation as handled so the WebView itself does not load it.
        return true;
    }
    
    /**
     * Splits the URL on "&" and each piece on "="; the first piece whose key is "postparams" (any
     * case) gives the result. Single quotes become double quotes so pages can write JSON in a URL:
     * "…?page=detail&postParams={'id':3}" yields {"id":3}. The first piece keeps the scheme and
     * page, so it never matches. Returns null when the key is absent.
     */
    private String extractParams(String url){
        
        String result = null;
        
        String[] params = url.split("&");

        for(String s : params){
            String[] keyValue = s.split("=");
            if(keyValue[0].equalsIgnoreCase("postparams")){
                result = keyValue[1].replace("'", "\"");
                break;
            }
        }
        
        return result;
    }
    
    private void handleIframes(WebView webV){
        
        if(Settings.getGBSettingsSectionsEnableiframemanagement(mSectionId)){
            
            // First hides every element of class 'labonnette' left by an earlier run, because this
            // runs after each page load. Then for each iframe it adds an invisible, absolutely
            // positioned div of the iframe's size and offset, wrapped in a link to the
            // external-browser URL carrying the encoded iframe src. A tap on the iframe then
            // reaches startExternalBrowser through interpretUrl.
            String javascript =
                "javascript:"+
                "var listLaBonnette = document.getElementsByClassName('labonnette');"+
                "for (var i = 0, l = listLaBonnette.length; i < l; i++) {"+
                "   var labonnette = listLaBonnette[i];"+
                "   labonnette.style.display = 'none';"+
                "}"+
                
                "var iframes = document.getElementsByTagName('iframe');"+
                "for (var i = 0, l = iframes.length; i < l; i++) {"+
                "   var iframe = iframes[i],"+
                "   a = document.createElement('a');"+
                "   iframe.parentNode.style.position='relative';"+
                "   a.setAttribute('href', 'obvizo://openExternal?url='+encodeURIComponent(iframe.src));"+
                "   a.setAttribute('class', 'labonnette');"+
                "   d = document.createElement('div');"+
                "   d.style.width = iframe.offsetWidth + 'px';"+
                "   d.style.height = iframe.offsetHeight + 'px';"+
                "   d.style.top = iframe.offsetTop + 'px';"+
                "   d.style.left = iframe.offsetLeft + 'px';"+
                "   d.style.position = 'absolute';"+
                "   d.style.opacity = '0';"+
                "   d.style.filter = 'alpha(opacity=0)';"+
                "   d.style.background = 'black';"+
                "   a.appendChild(d);"+
                "   iframe.parentNode.appendChild(a);"+

                "}";
            webV.loadUrl(javascript);
        }
    }
    
    /**
     * Defines the global postParams by JSON.parse of mPostParams placed inside single quotes. This
     * works for JSON produced by extractParams, which has no single quotes left. Null or empty
     * text defines nothing.
     */
    private void handlePostParams() {
       
        if(mPostParams!= null && !mPostParams.isEmpty()){
                            
            String javascript =
                "javascript:"+
                "var postParams ="+
                " JSON.parse('"+mPostParams+"')"
                ;

            mWebview.loadUrl(javascript);
        }
    }
    
    private void checkInternalLink(String url){
        
        try{
            
            // Any exception from link checking is logged and swallowed, so an unknown link cannot
            // crash the fragment.
            GBLinksManager.instance().launchInternalLinkChecking(getActivity(), null, url, mSectionId, false);
            
        }catch(Exception e){
            
            GBLog.e(TAG, "problem on checking internal link", e);
        }
    }
    
    /**
     * Reads params, template and type from the URL, each defaulting to empty. It loads the named
     * properties file from the section's plugin folder when it exists, cleans the entries and
     * records the file name under "paramsFilename". It then builds a fragment through
     * FragmentFactory and pushes it with the horizontal swipe animations. Any exception is logged
     * as a warning and nothing is pushed.
     */
    private void createSection(String url) {
        
        String paramsFilename = findParam(url, ".*[?&]params=([^&]+)", "");
        String template = findParam(url, ".*[?&]template=([^&]+)", "");
        String type = findParam(url, ".*[?&]type=([^&]+)", "");
        
        try {
        
            //Prepare params.
            Properties params = new Properties();
        
            File f = new File(DataManager.instance().getPluginsBasePathWithSectionId(mSectionId) + "/" + paramsFilename);
        
            if(f.exists()){
                params.load(new FileInputStream(f));        
            }
            
            //Strip quotes and semicolons from keys and values
            params = formatProperties(params);
            
            //Keep the params file name
            params.put("paramsFilename", paramsFilename);
                    
            //Build fragment.
            SimpleNavbarFragment fragment = FragmentFactory.createSimpleNavbarFragmentWithParams(mSectionId, type, template, params);
            
            ((RootActivity)getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
            
        } catch (Exception e) {
            
            GBLog.w(TAG, "problem while creating section");
        }
    }
    
    /**
     * Copies the properties into a new object, removing double quotes from keys and double quotes
     * and semicolons from values. A file line "title"="Hello"; is loaded as key "title" (quotes
     * included) with value "Hello"; (quotes and semicolon included), and comes out as title →
     * Hello.
     */
    private Properties formatProperties(Properties params){
        
        Properties formattedProperties = new Properties();        
        Enumeration<Object> keys = params.keys();
        
        while(keys.hasMoreElements()){
            
            String key = (String)keys.nextElement();
            String value = params.getProperty(key);
            
            key = key.replace("\"", "");
            value = value.replace("\"","").replace(";", "");
            
            formattedProperties.put(key, value);
        }
        
        return formattedProperties;
    }
    
    private void startExternalBrowser(String url){

        String s = findParam(url, ".*[?&]urlAndroid=([^&]+)", findParam(url, ".*[?&]url=([^&]+)", null));
        
        if (null != s) {
            
            try {
                s = URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                GBLog.e(TAG, "Impossible to decode URL", e);
            } catch (IllegalArgumentException e) {
                GBLog.e(TAG, "Impossible to decode URL", e);
            }
                        
            if (!s.startsWith("http://") && !s.startsWith("https://"))
                s = "http://" + s;
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null){
                startActivity(intent);
            }
        }
    }
    
    /**
     * Text and link come from the decoded URL, each defaulting to empty, and are passed unchanged
     * to IntentUtils.share with an empty third argument.
     */
    private void share(String url){
        
        String text = findParam(url, ".*[?&]text=([^&]+)", "");
        String link = findParam(url, ".*[?&]link=([^&]+)", "");
        
        IntentUtils.share(getActivity(), text, link, "", mSectionId);
    }
    
    
    /**
     * Sets the login title and maps the lowercased services parameter (default "all") to a service
     * enum. It wires the login buttons for that service and hides the button of the service not
     * asked for. isConnected checks for an existing Twitter token or Facebook session. The login
     * view is shown only when not connected. The skip button appears unless the skip parameter is
     * something other than "yes" in any case.
     */
    private void authenticate(String url){
        
        
        ((TextView) getView().findViewById(R.id.comments_login_title)).setText(Languages.getPluginAuthenticateTitle());
        
       String servicesString = findParam(url, ".*[?&]services=([^&]+)", "all");
        
        PluginConstants.GBAuthenticateService services = PluginConstants.GBAuthenticateServiceWithString(servicesString.toLowerCase());
        
        boolean isConnected = false;
        
        switch (services) {
        
            case GBAuthenticateServiceAll:
                
                isConnected = TwitterSharer.getInstance().getTwitterAccessToken() != null || FacebookSharer.getInstance().isLoggedOnFacebook();
                
                getView().findViewById(R.id.comments_login_facebook).setOnClickListener( new View.OnClickListener() {                    
                    @Override
                    public void onClick(View v) {
                        FacebookSharer.getInstance().doLoginFacebook(getActivity(), new Session.StatusCallback() {
                            
                            @Override
                            public void call(Session session, SessionState state, Exception exception) {
                                // An opened session fetches the Facebook user; success reaches the
                                // page later through mSocialUserListener.onFinishSocialUser. A
                                // failed login reports the exception text (or a fixed message) and
                                // hides the login view.
                                if(state == SessionState.OPENED){
                                    FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
                                }
                                else if( state == SessionState.CLOSED_LOGIN_FAILED ){
                                    String s = exception == null ? "Authentication error with Facebook" : exception.toString();
                                    mWebview.loadUrl(String.format("javascript:gbDidFailAuthentication('%s');",s));
                                    resetModalView();
                                }
                            }
                        });
                        
                    }
                    
                });
                
                  getView().findViewById(R.id.comments_login_twitter).setOnClickListener( new View.OnClickListener() {                    
                    @Override
                    public void onClick(View v) {
                        
                        // The Twitter result is not delivered here. onResume runs
                        // checkSocialConnectionState, which fetches the user only when this flag
                        // is set.
                        mSignUpWithTwitter = true;
                        TwitterSharer.getInstance().doLoginToTwitter(getActivity());
                    }
                });
                
                break;
            
            case GBAuthenticateServiceFacebook:
                
                isConnected = FacebookSharer.getInstance().isLoggedOnFacebook();

                getView().findViewById(R.id.comments_login_twitter).setVisibility(View.GONE);
                getView().findViewById(R.id.comments_login_facebook).setOnClickListener( new View.OnClickListener() {                    
                    @Override
                    public void onClick(View v) {
                        
                        FacebookSharer.getInstance().doLoginFacebook(getActivity(), new Session.StatusCallback() {
                            
                            @Override
                            public void call(Session session, SessionState state, Exception exception) {
                                if(state == SessionState.OPENED){
                                    FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
                                }
                                else if( state == SessionState.CLOSED_LOGIN_FAILED ){
                                    String s = exception == null ? "Authentication error with Facebook" : exception.toString();
                                    mWebview.loadUrl(String.format("javascript:gbDidFailAuthentication('%s');",s));
                                    resetModalView();
                                }
                            }
                        });
                        
                    }
                    
                });

                break;
                
            case GBAuthenticateServiceTwitter:

                isConnected  = TwitterSharer.getInstance().getTwitterAccessToken() != null;
                
                getView().findViewById(R.id.comments_login_facebook).setVisibility(View.GONE);
                getView().findViewById(R.id.comments_login_twitter).setOnClickListener( new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        mSignUpWithTwitter = true;
                        TwitterSharer.getInstance().doLoginToTwitter(getActivity());                        
                    }
                });
                
                break;
            
            default:
                break;
        }
        
        if(!isConnected){
           
            getView().findViewById(R.id.comments_loginview).setVisibility(View.VISIBLE);
            
            // The skip parameter defaults to "yes", so the skip button is hidden only when the
            // page passes another value.
            if(findParam(url, ".*[?&]skip=([^&]+)", "yes").toLowerCase().equals("yes")){
                
                View skipButton =  getView().findViewById(R.id.comments_login_skip);
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        resetModalView();
                    }
                }); 
            }
            
    
        }
    }
    
    /**
     * Serializes the user with Jackson and sends it to gbDidSuccessAuthentication inside single
     * quotes. A serialization error sends "{}" instead.
     */
    private void authenticationSuccess(GBSocialUser user){

        ObjectMapper mapper = new ObjectMapper();
        // Field visibility ANY lets Jackson write GBSocialUser's fields directly, including
        // private ones, without needing getters.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        ObjectWriter ow = mapper.writer().withDefaultPrettyPrinter();
        String json;
        try {
            json = ow.writeValueAsString(user);
        } catch (JsonProcessingException e) {
            GBLog.e("json user error", e.toString());
            json = "{}";
        }
        
        mWebview.loadUrl(String.format("javascript:gbDidSuccessAuthentication('%s');",json));
    }
    
    /**
     * Set just before a Twitter login starts and cleared by checkSocialConnectionState. It marks
     * that the next onResume should look for a Twitter user.
     */
    private boolean mSignUpWithTwitter = false;
    
    /**
     * Facebook completion path: once the social user is ready, it is read back from StatsManager
     * under the Facebook service name, sent to the page and the login view is hidden.
     */
    private GBSocialUser.OnCreateSocialUserListener mSocialUserListener = new GBSocialUser.OnCreateSocialUserListener() {
        
        @Override
        public void onFinishSocialUser() {
            
            authenticationSuccess(StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK));
            resetModalView();
        }
        
        @Override
        public void onCreateSocialUser() {
        }
    };

   
    /**
     * Runs from onResume. The flag is cleared before the task starts so a later resume does not
     * start a second lookup. The Twitter user is fetched on a background thread; a null result
     * reports a failure, and either outcome hides the login view.
     */
    private void checkSocialConnectionState(){
        
        GBLog.d(TAG, "checkSocialConnectionState");
        
        if(mSignUpWithTwitter){
         
            mSignUpWithTwitter= false;
                    
            new AsyncTask<Void, Void, TwitterSharer.TwitterPerson>(){
                @Override
                protected TwitterSharer.TwitterPerson doInBackground(Void... params) {
                    
                    return TwitterSharer.getInstance().retrieveTwitterPersonForGBUserApi();
                }
                
                @Override
                protected void onPostExecute(TwitterSharer.TwitterPerson twitterPerson) {
            
                    if( twitterPerson == null){
                        mWebview.loadUrl(String.format("javascript:gbDidFailAuthentication('%s');","Authentication error with Twitter"));
                    }
                    else{
                        
                        authenticationSuccess(new GBSocialUser(twitterPerson));
                    }
                    
                    resetModalView();
                    
                };
            }.execute();
        }
    }
    
    /**
     * Puts the login view back into its starting state (hidden, both service buttons visible, skip
     * hidden). authenticate may have hidden one service button, so the next authentication starts
     * from the full layout.
     */
    private void resetModalView(){
        
        getView().findViewById(R.id.comments_loginview).setVisibility(View.GONE);
        getView().findViewById(R.id.comments_login_facebook).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.comments_login_twitter).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.comments_login_skip).setVisibility(View.GONE);
        
    }
    
    /**
     * Title and message come from the decoded URL, each defaulting to empty. Cancel calls
     * gbAlertDidCancel and OK calls gbAlertDidConfirm on the page.
     */
    private void showAlert(String url){
        
        String title = findParam(url, ".*[?&]title=([^&]+)", "");
        String message = findParam(url, ".*[?&]message=([^&]+)", "");
        
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWebview.loadUrl("javascript:gbAlertDidCancel();");
            }
        };
        
        DialogInterface.OnClickListener postitiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                mWebview.loadUrl("javascript:gbAlertDidConfirm();");
            }
        };
        
        showAlert(title, message, negativeListener, postitiveListener, "OK", null, null);
    }
    
    /**
     * A Cancel button with the localized label is added in every case. A null listener, as
     * startSMS passes, just dismisses the dialog. Neutral and positive buttons are added only when
     * their titles are non-null.
     */
    private void showAlert(String title, String message, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnClickListener positiveListener, String positiveTitle, final DialogInterface.OnClickListener neutralListener, String neutralTitle){
               
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(Languages.getCancel(), negativeListener);
        if (neutralTitle != null) {
            builder.setNeutralButton(neutralTitle, neutralListener);
        }
        if(positiveTitle != null) {
            builder.setPositiveButton(positiveTitle, positiveListener);
        }
        builder.show();
    }
    
    /**
     * Reports "0" when there is no active network, "2" for Wi-Fi and "1" for any other connection
     * type, such as mobile data.
     */
    private void getReachability() {
        
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
        if (netInfo == null) {
            mWebview.loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "0"));
        }
        else {
            
            switch (netInfo.getType()) {
            
                case ConnectivityManager.TYPE_WIFI:
                    mWebview.loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "2"));
                    break;
                
                default:
                    mWebview.loadUrl(String.format("javascript:gbDidSuccessGetReachability('%s');", "1"));
                break;
            }
        }
    }
    
    private void startHttpRequest(String url){
        
        GBLog.v(TAG, "startHttpRequest");
        
        url = url.replaceAll("obvizo://request", "");
        
        String urlParam = findParam(url, ".*[?&]url=([^&]+)", url);
        String tagParam = findParam(url, ".*[?&]tag=([^&]+)", "0");
        String cacheParam = findParam(url, ".*[?&]cache=([^&]+)", "YES");
        String methodParam = findParam(url, ".*[?&]method=([^&]+)", "GET");
        
        boolean updateWebview = true;
        
        //Check data cache
        
        if(cacheParam.toLowerCase().equals("yes")){
            
            String data = DataManager.instance().getPluginDataRequest(urlParam);
            
            GBLog.d(TAG, "DATA CACHE = "+ data);
            
            if(data != null) {
                
                String dataString = data;
                
                // Newlines are removed and the text is URL-encoded. URLEncoder writes spaces as
                // "+", so they are changed to "%20". On API 19 and later, "a b" thus becomes
                // "a%20b" and then "a%2520b".
                dataString = dataString.replace("\n", "");
                try {
                    dataString = URLEncoder.encode(dataString, "UTF-8");
                    dataString = dataString.replace("+", "%20");
                    
                    /*Encoded a second time on KitKat and above*/
                    if (Utils.hasKitkat_API19()) {
                        dataString = URLEncoder.encode(dataString, "UTF-8");
                        dataString = dataString.replace("+", "%20");
                    }
                    
                } catch (UnsupportedEncodingException e) {
                    //Nothing to do
                }
                
                // Sends the tag, the encoded cached data and the request URL to
                // gbRequestDidSuccessWithCache.
                String pattern = String.format("javascript:gbRequestDidSuccessWithCache('%s', '%s', '%s');", tagParam, dataString, urlParam);
                
                mWebview.loadUrl(pattern);
                
                updateWebview = false;
            } 
        }
        
        new HttpRequestAsyncTask(updateWebview).execute(urlParam, tagParam, methodParam);
    }
    
    /**
     * Performs one request off the UI thread; the execute arguments are url, tag and method in
     * that order. errorCode holds the HTTP status as text, or "0" when an I/O error happens before
     * any status is read. errorMsg holds the status or the exception text.
     */
    private class HttpRequestAsyncTask extends AsyncTask<String, Void, String>{
        
        private String errorCode = null;
        private String errorMsg;
        private String url;
        private String tag;
        private String method;
        private boolean updateWebview;
        
        HttpRequestAsyncTask(boolean updateWebview){
            this.updateWebview = updateWebview;
        }
                
        @Override
        protected String doInBackground(String... params) {
            
            url = params[0];
            tag = params[1];
            method = params[2];
            
            String result;
            HttpURLConnection conn = null;
            
            try {
                
                conn = (HttpURLConnection) (new URL(url)).openConnection();
                
                // Only methods other than GET are marked as sending a body.
                if(!method.toLowerCase().equals("get")){
                    conn.setDoOutput(true);
                }
                
                // A chunk length of 0 asks HttpURLConnection for its default chunk size.
                conn.setChunkedStreamingMode( 0 );
                
                conn.setRequestMethod(method);
                // Reads time out after 10000 ms and connections after 15000 ms; a timeout is
                // caught as an IOException below.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);

                conn.connect();
                
                errorCode = String.valueOf(conn.getResponseCode());
                
                // Any 2xx status counts as success. The body is saved in the plugin cache under
                // the request URL, which is what a later cache=YES request reads back.
                if(errorCode.startsWith("2")) {
                    
                    result = Utils.getTextFromStream(conn.getInputStream());
                    
                    GBLog.d(TAG, "DATA REQUEST = "+ result);

                    DataManager.instance().savePluginDataRequest(result, url);
                    
                    return result;
                }
                else {
                    
                    errorMsg = errorCode;
                    return null;
                }
                
            } catch (IOException e) {
                
                if(errorCode == null) errorCode = "0";
                errorMsg = e.toString();
                return null;
            }
            finally {
                // The connection is released on success, on error status and on exception alike.
                if(conn != null)conn.disconnect();
            }
        }

        
        @Override
        protected void onPostExecute(String result) {
            
            super.onPostExecute(result);
            
            // Runs on the UI thread. With updateWebview false the cached reply was already sent,
            // so nothing is sent. A failure sends tag, code and message, e.g. a 404 gives ('4',
            // '404', '404') for tag 4.
            if(updateWebview){
                
                String pattern;
                
                if(result == null){
                    
                    GBLog.i(TAG, "Result is null");
                    
                    pattern = String.format("javascript:gbRequestDidFail('%s', '%s', '%s');", tag, errorCode, errorMsg);
                    
                } else {
                    
                    // Same encoding as the cached path in startHttpRequest, including the second
                    // pass on API 19 and later.
                    result = result.replace("\n", "");
                    
                    try {
                        result = URLEncoder.encode(result, "UTF-8");
                        result = result.replace("+", "%20");
                        
                        /*Encoded a second time on KitKat and above*/
                        if(Utils.hasKitkat_API19()) {
                            result = URLEncoder.encode(result, "UTF-8");
                            result = result.replace("+", "%20");
                        }
                        
                    } catch (UnsupportedEncodingException e) {
                        //Nothing to do
                    }
                    
                    pattern = String.format("javascript:gbRequestDidSuccess('%s', '%s', '%s');", tag, result, url);
                }
                
                mWebview.loadUrl(pattern);
            }
        };
    }
   
    
    /**
     * Returns group 1 of the first match of pattern in url, or defaultValue (possibly null) if
     * there is none. The callers' patterns start with a greedy ".*", so the last occurrence of a
     * key wins: "?key=a&key=b" gives "b". A value stops at the next "&". The required "?" or "&"
     * before the key stops "url=" from matching "urlAndroid=".
     */
    private String findParam(String url, String pattern, String defaultValue){
        
        String val = defaultValue;
        
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url);
        
        if(m.find()){
            
             val = m.group(1);
        }
        
        return val;
    }
    
    private void setPreferences(String url){
        
        String key = findParam(url, ".*[?&]key=([^&]+)", "");
        String value = findParam(url, ".*[?&]value=([^&]+)", "");
        
        // Both key and value must be non-empty; otherwise nothing is stored and the page gets no
        // reply either way.
        if(key.length() > 0 && value.length() > 0){
            
            /*Prefix the key with the section id*/
            key = String.format("%s_%s", mSectionId, key);
            
            // The key is stored as "<sectionId>_<key>" (section 7, key "theme" → "7_theme") in a
            // private preferences file named with the sandbox prefix, so sections cannot overwrite
            // each other's values. commit writes the value before returning.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences( GBApplication.getSandboxDirPrefix() + "preferences_name", Context.MODE_PRIVATE).edit();
            
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    /**
     * Reads the value with the same section prefix as setPreferences, returning "" for a missing
     * key. The reply carries the key as the page sent it, without the prefix. An empty key gets no
     * reply.
     */
    private void getPreferences(String url){
        
        GBLog.v(TAG, "getPreferences");
        
        String key = findParam(url, ".*[?&]key=([^&]+)", "");
        
        if(key.length() > 0){
            
            /*Prefix the key with the section id*/
            String keyTmp = String.format("%s_%s", mSectionId, key);
            
            String value = getActivity().getSharedPreferences( GBApplication.getSandboxDirPrefix() + "preferences_name", Context.MODE_PRIVATE).getString(keyTmp, "");

            getPreferenceDidSuccess(key, value);
        }
    }
    
    private void getPreferenceDidSuccess(String key, String value){
        
        GBLog.v(TAG, "getPreferenceDidSuccess");
        
        mWebview.loadUrl(String.format("javascript:gbDidSuccessGetPreference('%s', '%s');", key, value));
    }
    
    private void getMedia(String url){
        
        PluginConstants.GBGetMediaSource source = PluginConstants.GBGetMediaSourceWithString(findParam(url, ".*[?&]source=([^&]+)", ""));
        
        final PluginConstants.GBGetMediaType type = PluginConstants.GBGetMediaTypeWithString(findParam(url, ".*[?&]type=([^&]+)", ""));
        
        // The "all" source asks the user first: a dialog offers the camera, the library or cancel,
        // with labels for photos or, for any other type, videos. Cancel sends nothing to the page.
        // Any other source goes straight to the picker.
        if(source == PluginConstants.GBGetMediaSource.GBGetMediaSourceAll) {
            
            final Dialog dialog = new Dialog(getActivity());
            
            String title;
            String buttonText;
            
            if(type == PluginConstants.GBGetMediaType.GBGetMediaTypePhoto) {
                
                title = Languages.getPluginChoosePicture();
                buttonText = Languages.getUsePhotoInstructions();
            }
            else {
                
                title = Languages.getPluginChooseVideo();
                buttonText = Languages.getUseVideoInstructions();
            }
            
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            
            Button b = new Button(getActivity());
            b.setText(buttonText);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getMedia(type, com.obvizo.v2.fragments.plugin.PluginConstants.GBGetMediaSource.GBGetMediaSourceCamera);
                }
            });
            ll.addView(b);
            
            b = new Button(getActivity());
            b.setText(Languages.getChooseInLibrary());
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getMedia(type, com.obvizo.v2.fragments.plugin.PluginConstants.GBGetMediaSource.GBGetMediaSourceLibrary);
                }
            });
            ll.addView(b);
            
            b = new Button(getActivity());
            b.setText(Languages.getCancel());
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll.addView(b);
            
            dialog.setTitle(title);
            dialog.setContentView(ll);
            dialog.show();
        }
        else {
            getMedia(type, source);
        }
    }
    
    /**
     * Request code 1 means photo and 2 means video; onActivityResult relies on these values. Any
     * type other than photo is treated as video. The camera source uses the capture action, and
     * every other source uses GET_CONTENT filtered by MIME type, shown through a chooser.
     */
    private void getMedia(PluginConstants.GBGetMediaType type, PluginConstants.GBGetMediaSource source){
        
        int activityResultCode;
        Intent intent; 

        if(type == PluginConstants.GBGetMediaType.GBGetMediaTypePhoto)
        {
            activityResultCode = 1;
            
            if (source == PluginConstants.GBGetMediaSource.GBGetMediaSourceCamera)
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
        }
        else
        {
            activityResultCode = 2;
            
            if (source == PluginConstants.GBGetMediaSource.GBGetMediaSourceCamera)
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
            }
        }
        
        startActivityForResult (Intent.createChooser(intent , null), activityResultCode);
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // A result other than RESULT_OK, including a cancelled picker, is reported as cancelled by
        // the user. The saved file is named after the current time in milliseconds.
        if (resultCode == Activity.RESULT_OK){
            
            String result = null;
            String fileName = String.valueOf(System.currentTimeMillis());
            String errorMsg = null;
            
            if (requestCode == 1){
                
                // The camera returns a Bitmap in the "data" extra and is treated as JPEG. A
                // library pick returns only a Uri; in that case the MIME type comes from the
                // content resolver and the bitmap is decoded from the Uri.
                Bitmap b = (Bitmap) data.getParcelableExtra("data");
                
                String mimeType = null;
                
                if (b != null){
                    
                    mimeType = "image/jpeg";
                }
                else{
                    
                    if (data.getData() != null) {
                        
                        Uri imageUri = data.getData();
                        
                        mimeType = getActivity().getContentResolver().getType(imageUri);
                        
                        try {
                            b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        } catch (IOException e) {
                            errorMsg = e.toString();
                        }
                    }
                }
                
                // A null MIME type means neither path produced an image, so the pick is reported
                // as invalid.
                if (mimeType == null) {
                    errorMsg = "Invalid image";
                }
                
                if (errorMsg == null) {
                    
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    
                    // PNG sources are kept as PNG and everything else is written as JPEG, both at
                    // quality 100, then saved under the timestamp name.
                    if(mimeType.equals("image/png")) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    }
                    else {
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    }
                    
                    DataManager.instance().savePluginDataMedia(new ByteArrayInputStream(baos.toByteArray()), fileName);
                    result = DataManager.instance().getPluginAbsoluteMediaPath(fileName);
                }
                
            }
            else if (requestCode == 2) {
                
                if (data.getData() != null) {
                    Uri dataUri = data.getData();
                    
                    try {
                        // A video is copied as a stream from its content Uri without decoding. Any
                        // failure is logged and its message is sent to the page.
                        DataManager.instance().savePluginDataMedia(getActivity().getContentResolver().openInputStream(dataUri), fileName);
                        
                        result = DataManager.instance().getPluginAbsoluteMediaPath(fileName).toString();
                        
                    } catch (Exception e) {
                        GBLog.e(TAG, "Impossible to convert VIDEO Uri to InputStream", e);
                        errorMsg = e.getMessage();
                    }
                }
                
                if (result == null) {
                    errorMsg = "Invalid video";
                }
                
            }
            
            // Success sends the saved file's absolute path as both arguments of
            // gbDidSuccessGetMedia; otherwise the collected error message is sent.
            if (errorMsg == null && result != null) {
                
                mWebview.loadUrl(String.format("javascript:gbDidSuccessGetMedia('%s', '%s');", result, DataManager.instance().getPluginAbsoluteMediaPath(fileName)));
            }
            else {
                
                mWebview.loadUrl(String.format("javascript:gbDidFailGetMedia('%s');", errorMsg));
            }
        }
        else{ // Fail
            
            mWebview.loadUrl(String.format("javascript:gbDidFailGetMedia('%s');", "Operation cancelled by the user"));
        }  
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    

    /**
     * Pops through the host activity, which must be a RootActivity; the cast applies to goPush,
     * goModal and createSection as well.
     */
    private void goBack(){        
        ((RootActivity)getActivity()).popFragments();
    }
    
    /**
     * The page name comes from a "page" parameter (any case) of word characters only, so
     * "page=detail.html" yields "detail" and loadPlugin adds ".html" back. The child keeps this
     * section, subsection, type and the same mParams object and slides in from the bottom. Without
     * a page parameter nothing opens.
     */
    private void goModal(String url, String params){
        
        Matcher m = Pattern.compile("[&\\?]page=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(url);
        
        if(m.find()){
            
            CustomClassic fragment = new CustomClassic(mSectionId, mSubsectionIndex, mType, mParams, m.group(1), params);
            
            ((RootActivity)getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_bottom_to_top, R.anim.stay_animation, R.anim.stay_animation, R.anim.swipe_out_top_to_bottom);
        }
        
    }
    
    /**
     * Same as goModal except for the horizontal swipe animations used for a normal push.
     */
    private void goPush(String url, String params){
        
        Matcher m = Pattern.compile("[&\\?]page=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(url);
        
        if(m.find()){
            
            CustomClassic fragment = new CustomClassic(mSectionId, mSubsectionIndex, mType, mParams, m.group(1), params);
            
            ((RootActivity)getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
        }
    }
    
    /**
     * Only one request can be pending: while locationManager is set, further calls return at once.
     * A TimeoutableLocationListener built with the value 10000 and this fragment as callback
     * receives updates from GPS and/or network, whichever is enabled, with no minimum time or
     * distance. If neither provider is enabled, no updates are requested here.
     */
    private void startLocation(String url){
        
        if(locationManager == null){
            
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            
            TimeoutableLocationListener listener = new TimeoutableLocationListener(locationManager, 10000, this);
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);    
            }
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);   
            }
        }
    }
    
    /**
     * Switches the root menu to the section given by the id parameter; without an id nothing
     * happens.
     */
    private void startSection(String url){
        
        String id = findParam(url, ".*[?&]id=([^&]+)", null);
        
        if(id != null){
            
            ((RootActivity)getActivity()).switchMenuEntry(id);
        }
    }
    
    private void startApp(String url){
        
        String scheme = findParam(url, ".*[?&]scheme=([^&]+)", "");
        String urlDefault = findParam(url, ".*[?&]url=([^&]+)", "");
        
        String urlWithoutHTTP = urlDefault.replace("https://", "").replace("http://", "");
        
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme+ urlWithoutHTTP));
        
        try {
           
            startActivity(intent);
            
        } catch (ActivityNotFoundException e) {
            
            startCustomBrowser(urlDefault);
        }
        
    }
    
    private void startMap(String url)
    {
        String urlFormatted = url.replaceFirst("obvizo://", "http://maps.google.com/");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFormatted));
        startActivity(intent);
    }
    
    /**
     * ACTION_DIAL only fills in the dialer and does not place the call. The intent starts only
     * when something can resolve it, such as on devices with a phone app.
     */
    private void startTel(String url)
    {
        Intent intent = new Intent( Intent.ACTION_DIAL, android.net.Uri.parse(url));
        
        if(Utils.canResolveIntent(intent)){
            
            startActivity(intent);
        }
    }
    
    /**
     * The address is the text after "sms:" up to "?" or "&", and the body comes from a body
     * parameter. Both are decoded here because interpretUrl passes the original text:
     * "sms:%2B15550100?body=Hi%20there" gives "+15550100" and "Hi there". The user confirms in a
     * dialog showing the address before the composer opens; Cancel just dismisses it.
     */
    private void startSMS(String url){
        
        String address = findParam(url,"sms:([^&\\?]+)", "");
        String body = findParam(url,".*[?&]body=([^&]+)", "");
        
        try {
            address = URLDecoder.decode(address, "UTF-8");
            body = URLDecoder.decode(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        
        final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", address);
        smsIntent.putExtra("sms_body",body);        
      
      
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                startActivity(smsIntent);
            }
        };
        
        showAlert(Languages.getPluginAlertSMSTitle(), address, null, listener, "OK", null, null);
    }
    
    private void startMail(String url){
        
        MailTo mt = MailTo.parse(url);
        
        // Rebuilds the mailto URI from the parsed recipient, with subject and body URI-encoded and
        // missing ones replaced by empty text, and sends it through ACTION_SENDTO in a chooser.
        final String uriText = String.format("mailto:%s?subject=%s&body=%s",mt.getTo(),Uri.encode(mt.getSubject() != null ? mt.getSubject() : ""), Uri.encode(mt.getBody() != null ? mt.getBody() : "")) ;

        Uri uri = Uri.parse(uriText);
        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.setData(uri);
        startActivity(Intent.createChooser(send, null));
    }
    
    private void startCustomBrowser(String url){
        
        // CustomBrowserActivity receives the section id and the URL as extras. The entering screen
        // slides up from the bottom, and 0 means no exit animation for this screen.
        Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
        intent.putExtra("sectionId", mSectionId);
        intent.putExtra("url", url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
    }
    
    /**
     * Sends the stored file name only while SoundManager reports playback; otherwise it sends an
     * empty string, so the page gets a reply in both cases.
     */
    private void getPlayingLivePLusSectionParams() {
        
        String filename = "";
        
        if (SoundManager.instance().isPlaying()) {
            
            filename = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_CURRENT_PLAYER_PLAYING", Context.MODE_PRIVATE).getString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, "");

        }
        
        getPlayingLivePLusParamsDidSuccess(filename);
    }
    
    private void getPlayingLivePLusParamsDidSuccess(String filename) {
        
        GBLog.v(TAG, "getPlayingLivePLusParamsDidSuccess");
        
        mWebview.loadUrl(String.format("javascript:gbDidSuccessGetPlayingLivePlusParams('%s');", filename));
    }
    
    private void getTimezoneOffset(){       

        mWebview.loadUrl(String.format("javascript:gbDidSuccessGetTimezoneOffset('%s');", String.valueOf(0)));
    }
    
    public class gbPostInterface {
        
        
        Context mContext;

        /** Instantiate the interface and set the context */
        gbPostInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void goPush(final String url, final String params) {
            // Posting runs the navigation on the UI thread, where fragment transactions are
            // allowed.
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    CustomClassic.this.goPush(url,params);
                }
            });
        }
        
        @JavascriptInterface
        public void goModal(final String url, final String params) {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    CustomClassic.this.goModal(url,params);
                }
            });
        }
        
        @JavascriptInterface
        public void goBack() {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    CustomClassic.this.goBack();
                }
            });
        }
        
        @JavascriptInterface
        public void post(String url, String params){
            
            // Unlike the direct methods, post checks the navigation flags and the URL prefix
            // first. It then calls this interface's own methods, which post to the UI thread. Here
            // the params text is used as given, without extractParams.
            if(mParams.NAVIGATION_PUSH_ACCESS && url.startsWith("obvizo://navigate.push")){

                goPush(url, params);
            }
            
            else if(mParams.NAVIGATION_MODAL_ACCESS && url.startsWith("obvizo://navigate.modal")){

                goModal(url, params);
            }
            
            else if(mParams.NAVIGATION_BACK_ACCESS && url.startsWith("obvizo://navigate.back")){
                
                goBack();
            }
        }
        
        @JavascriptInterface
        public void getPlayingLivePLusSectionParams() {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    CustomClassic.this.getPlayingLivePLusSectionParams();
                }
            });
        }
    } 

    
    @Override
    public void onPause() {
        
        // The page is told it will disappear and then that it has disappeared, before the fragment
        // itself pauses.
        mWebview.loadUrl("javascript:gbViewWillDisappear();");
        mWebview.loadUrl("javascript:gbViewDidDisappear();");
        super.onPause();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The appear notifications mirror the pair sent in onPause.
        mWebview.loadUrl("javascript:gbViewWillAppear();");
        mWebview.loadUrl("javascript:gbViewDidAppear();");
        
        // Picks up a Twitter login started in authenticate, which sets mSignUpWithTwitter just
        // before it begins.
        checkSocialConnectionState();
    }
    
    @Override
    public void onLocationFailed(final String errorMsg) {
        
        // Clearing the manager lets a later location request register new listeners. The reply to
        // the page is posted so it runs on the WebView's UI thread.
        locationManager = null;
        mWebview.post(new Runnable() {
            
            @Override
            public void run() {
                mWebview.loadUrl(String.format("javascript:gbDidFailGetLocation('%s');", errorMsg));
            }
        });
    }

    @Override
    public void onLocationChanged(final Location location) {
        
        GBLog.v(TAG, "onLocationChanged");
        locationManager = null;
        mWebview.post(new Runnable() {
            
            @Override
            public void run() {
                // Latitude and longitude are sent as decimal strings, e.g. ('48.8566', '2.3522').
                mWebview.loadUrl(String.format("javascript:gbDidSuccessGetLocation('%s', '%s');", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
            }
        });
    }
    
    private void handleHTM5Videos() {

        // For each video, a play listener cancels the event, pauses the video, rewinds it to 0 and
        // passes its current source to VideoHTML5.viewVideo. The page's inline player therefore
        // never keeps playing. The inner function captures the index so each listener refers to
        // its own video.
        mWebview.loadUrl("javascript:(function(){"
                + "var b=document.getElementsByTagName(\"video\");"
                + "videosCount=b.length;for(var a=0;a<videosCount;a++){"
                + "(function(c){b[c].addEventListener(\"play\",function(f){"
                + "f.preventDefault();"
                + "var d=b[c];"
                + "d.pause();"
                + "d.currentTime=0;"
                + "VideoHTML5.viewVideo(b[c].currentSrc)},false)})(a)"
                + "}})();");
    }
    
}
