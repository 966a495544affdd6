/*
 * Renders one section's article as an HTML page inside a scroll-tracking WebView. onCreate fills a
 * raw HTML template with the section's settings (margins, fonts, colours, borders, content) and
 * strips the article image URLs from it. onStart loads that page with a top padding that clears
 * the navbar. When the page finishes loading, each image is injected through a JavaScript fadeIn
 * call pointing at a local file. The GalleryPicture bridge reports later downloads back through
 * imageRetrieved, which injects images the same way. Taps in the page are routed to internal deep
 * links, a standalone YouTube player with a browser fallback, or an external view, and scrolling
 * drives the navbar hide effect.
 */
package com.obvizo.v2.fragments.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutListClassic extends SimpleNavbarFragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    private static final String TAG = AboutListClassic.class.getSimpleName();
    /**
     * Sent as the third fadeIn argument, both after the page loads and in imageRetrieved.
     */
    private static int FADE_IN_TIME = 100;
    private static int BORDER_WIDTH = 1;

    /**
     * These fixed paddings fill the template's PADDING tokens in pixels. The top value can be
     * overridden later by loadWV, which rewrites the first padding-top rule.
     */
    private int mPaddingLeft = 8;
    private int mPaddingRight = 8;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    private int mMarginTop = 0;
    private boolean mIsRtl = false;

    private ObservableWebView mWebView;
    /**
     * Built once in onCreate. loadWV stores its rewritten copy back here on every onStart, so the
     * field holds the last padding offset applied.
     */
    private String htmlContent;
    private int navbarHeight;
    /**
     * Makes image injection and the delayed iframe pass run once per start, even if onPageFinished
     * fires again. onStop clears it so that a restart injects again.
     */
    private boolean imagesRequested;
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the one-second
     * delayed handleIframes passes.
     */
    private Handler mHandler = new Handler();

    // URL opened in the browser if the YouTube player fails
    private String urlYoutubeVideoToRecover;
    
    private float screenDensity;
    
    public AboutListClassic() {
    }

    public AboutListClassic(String pSectionId) {
        super(pSectionId, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before formatHtml on purpose: formatHtml writes this value into the MARGINTOP
        // token, and onStart also adds it, scaled by density, to the navbar offset.
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        Resources res = getResources();
        navbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
        screenDensity = res.getDisplayMetrics().density;
        // The (int) cast truncates, so a density of 0.75 gives 0 and is replaced by 1. A density
        // of 1.5 stays 1.5 here and is only truncated to 1 inside loadWV.
        screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;

        // The page is built once per fragment creation. Later onStart calls reuse this string
        // instead of reading the settings again.
        htmlContent = formatHtml();

        GBLog.bigString(TAG, new StringBuilder(htmlContent));

        int photosCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);

        // A LinkedHashMap keeps the images in settings order. A repeated id replaces the earlier
        // URL but keeps its first position.
        LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();

        if (photosCount != 0) {
            for (int i = 0; i < photosCount; i++) {
                String id = Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i);
                String url = Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i);
                listImagesUrl.put(id, url);
            }
        }

        // Javascript Interface
        // listImagesUrl : Ordered Map containing Couples couple (imageId, imageUrl)
        // this : callback who will give us the path to the downloaded picture
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the navbar
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is true, so the article layout goes into the base class's content view and
        // the WebView is then found from the returned root v.
        inflater.inflate(R.layout.about_list_classic_fragment, getContentView(), true);

        mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
        mWebView.setOnScrollChangedCallback(this);

        // Hide the native "Under Navbar"
        mUnderNavbar.setVisibility(View.INVISIBLE);

        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // A new client is set on every onStart. It injects images after the load and intercepts
        // all link navigation.
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // The photo list is rebuilt from settings each time the page finishes. With a
                // count of 0 no fadeIn calls are made, but the flag is still set and the delayed
                // iframe pass still runs.
                int photosCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
                ArrayList<GBItemPhoto> photos = new ArrayList<GBItemPhoto>(photosCount);

                for (int i = 0; i < photosCount; i++) {
                    photos.add(new GBItemPhoto(Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i),
                            Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i)));
                }

                // Overlays use the iframe offsets measured at call time. The pass therefore
                // repeats one second later, and after each retrieved image, so the overlays follow
                // layout changes.
                handleIframes(mWebView);

                if (photos != null && !imagesRequested) {
                    for (GBItemPhoto p : photos) {
                        if (mWebView != null) {
                            String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", p.getId(),
                                    "file://" + DataManager.instance().getItemsAbsoluteUrl(p.getUrl()), FADE_IN_TIME, -1);
                            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
                            mWebView.loadUrl(jsCommand);
                        }
                    }

                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            handleIframes(mWebView);
                        }
                    }, 1000);

                    imagesRequested = true;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The method returns true whatever happens, so the WebView never navigates on its
                // own. A null or empty URL is consumed with no action at all.
                if (url != null && url.length() > 0) {
                    GBLog.d(TAG, "override url: " + url);
                    try {
                        // Internal link handling is tried first. Only when it returns false is the
                        // URL checked for a YouTube id; otherwise it goes to an external view. An
                        // exception from any branch is logged, not rethrown.
                        if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), AboutListClassic.this, url, mSectionId, false)) {
                            String youtubeId = getYoutubeUrl(url);
                            if (youtubeId != null) {
                                startYoutubeStandAlonePlayer(youtubeId, url);
                            } else {
                                IntentUtils.doActionView(getActivity(), url);
                            }
                        }

                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }

                return true;
            }
        });

        // JavaScript must be enabled for fadeIn, handleIframes and the GalleryPicture bridge. The
        // bridge is registered before loadWV because WebView exposes added interfaces only from
        // the next page load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        
        // The offset is in pixels: navbar height plus the top margin scaled by density. Example: a
        // 144px navbar, margin 10 and density 3 give 144 + 30 = 174.
        loadWV(navbarHeight + (int)(mMarginTop * screenDensity));

        if (Utils.hasHoneycomb_API11()) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Allows the page load on the next onStart to inject the images again.
        imagesRequested = false;
    }

    private void loadWV(int paddingOffset) {
        // This compares the float itself, so it catches only an exact 0. The truncation case was
        // already handled in onCreate.
        screenDensity = screenDensity == 0 ? 1 : screenDensity;

        // Only the first padding-top:Npx match in the page is rewritten; if there is none, the
        // HTML loads unchanged. Dividing by the truncated density turns pixels back into CSS px:
        // 174 / 3 gives 58px, while with density 1.5 the divisor is 1, so 174px. The result is
        // stored back, and the pattern still matches on the next start.
        htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + paddingOffset / (int) screenDensity + "px");
        GBLog.d(TAG, "htmlContent = " + htmlContent);
        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * The page is assembled in order: template tokens are replaced from settings, then the article
     * is inserted, then image URLs are removed. Because CONTENT is replaced last, any token text
     * inside the article stays literal.
     */
    private String formatHtml() {
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);

        String title = Settings.getGbsettingsSectionsArticleTitle(mSectionId);
        String contentHtml;

        if (Utils.isStringValid(title)) {
            contentHtml = "<h1>" + title + "</h1><br />";
            contentHtml += "<div class=\"content\">" + Settings.getGbsettingsSectionsArticleContent(mSectionId) + "</div>";
        } else {
            contentHtml = "<div class=\"content\">" + Settings.getGbsettingsSectionsArticleContent(mSectionId) + "</div>";
        }

        // Only lowercase tags followed by a space match. The new attributes are placed before the
        // tag's own attributes.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);

        String customCss = Settings.getGbsettingsSectionsCustomcss(mSectionId);
        if (customCss != null) {
            // String.replace acts on every closing style tag, so the custom CSS follows each style
            // block in the template. A null setting leaves the template unchanged.
            mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1",
                "device-width"));

        // Pattern.quote makes the bracketed tokens literal; without it, the brackets would form a
        // regex character class.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        String titleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

        String titleAlign;
        // The same RTL flag decides the alignment for the title, subtitle and body text.
        if (mIsRtl) {
            titleAlign = "right";
        } else {
            titleAlign = "left";
        }

        String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
        String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));

        String subtitleFontName = Settings.getGbsettingsSectionsSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
        int subtitleFontColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);

        String subtitleAlign;
        if (mIsRtl) {
            subtitleAlign = "right";
        } else {
            subtitleAlign = "left";
        }

        String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));

        String textFontName = Settings.getGbsettingsSectionsTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionsTextfontColor(mSectionId);
        int textFontSize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);

        String textAlign;
        if (mIsRtl) {
            textAlign = "right";
        } else {
            textAlign = "left";
        }

        String textCssFont = Utils.fontCss(textFontName, textFontSize, textFontColor, textAlign);
        String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsTextfontUrl(mSectionId)));

        // The three font-face blocks replace the single FONT-FACE token, one per line, in the
        // order title, subtitle, text.
        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);

        // The FONTSIZE token reuses the body text size.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), textFontSize + "px");

        int linkColor = Settings.getGbsettingsSectionsLinkcolor(mSectionId);

        // A value of 0 counts as unset here, so a link colour stored as 0 falls back to the
        // subtitle font colour.
        if (linkColor == 0) {
            linkColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
        }

        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        int backgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The opacity setting is merged into the colour before it is turned into a CSS colour.
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);

        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);

        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));

        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);

        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));

        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        // Remove the article image URLs from the HTML; the images are loaded later through fadeIn
        int photosCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
        ArrayList<GBItemPhoto> photos = new ArrayList<GBItemPhoto>(photosCount);

        for (int i = 0; i < photosCount; i++) {
            photos.add(new GBItemPhoto(Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i), Settings.getGbsettingsSectionsArticleImagesImageurl(
                    mSectionId, i)));
        }

        // Each non-empty image URL is blanked at every place it occurs in the page, not only
        // inside img tags. Empty URLs are skipped.
        if (photos != null) {
            for (GBItemPhoto p : photos) {
                if (p.getUrl().length() != 0) {
                    mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
                }
            }
        }

        return mainHtml;
    }

    /**
     * Covers each iframe with a transparent link to its source, hiding the links added before.
     */
    private void handleIframes(WebView webV) {
        // Overlays with class labonnette left by earlier passes are hidden, not removed, so they
        // build up in the DOM. For each iframe, a link to iframe.src is appended to its
        // offsetParent, holding an invisible absolutely placed div at the iframe's offset box. A
        // tap there follows that link, which shouldOverrideUrlLoading then intercepts.
        String javascript = "javascript:var listLaBonnette = document.getElementsByClassName('labonnette');" + "for (var i = 0, l = listLaBonnette.length; i < l; i++) {"
                + "   var labonnette = listLaBonnette[i];" + "   labonnette.style.display = 'none';" + "}" + "var iframes = document.getElementsByTagName('iframe');"
                + "for (var i = 0, l = iframes.length; i < l; i++) {" + "   var iframe = iframes[i]," + "   a = document.createElement('a');"
                + "   a.setAttribute('href', iframe.src);" + "   a.setAttribute('class', 'labonnette');" + "   d = document.createElement('div');"
                + "   d.style.width = iframe.offsetWidth + 'px';" + "   d.style.height = iframe.offsetHeight + 'px';"
                + "   d.style.top = iframe.offsetTop + 'px';" + "   d.style.left = iframe.offsetLeft + 'px';" + "   d.style.position = 'absolute';"
                + "   d.style.opacity = '0';" + "   d.style.filter = 'alpha(opacity=0)';" + "   d.style.background = 'black';" + "   a.appendChild(d);"
                + "   iframe.offsetParent.appendChild(a);" + "}";
        webV.loadUrl(javascript);
    }

    private void startYoutubeStandAlonePlayer(String id, String url) {
        // A null or empty id does nothing: no player starts and no URL is stored.
        if (id == null || id.length() == 0) {
            return;
        }

        Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), id);
        if (intent != null) {
           urlYoutubeVideoToRecover = url;
           getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover); // to not forget it when screen is reloaded
           // Request code 101 is the one onActivityResult checks. 102 is only passed to the
           // service-missing dialog.
           if (canResolveIntent(intent)) {
              Utils.stopMediaPlayer();
              getActivity().startActivityForResult(intent, 101);
           } else {
              // Could not resolve the intent - must need to install or update the YouTube API service.
              YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();                 
           }
        }
    }

    private boolean canResolveIntent(Intent intent) {
       // The query uses no flags. The method returns true when at least one activity can handle
       // the intent.
       List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
       return resolveInfo != null && !resolveInfo.isEmpty();
    }
    
    /**
     * Returns the YouTube video id given by the goodbarberyoutube parameter, or null.
     */
    private String getYoutubeUrl(String url) {
        String youtubeId = null;
        // The id ends at the next ? or &. Example: a query with this parameter set to abc123
        // followed by &b=2 returns abc123; with no match the method returns null.
        Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            youtubeId = m.group(1);
        }

        return youtubeId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retrieve the result of the Google Youtube Player
        if (requestCode == 101 && resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
                GBLog.w(TAG, errorMessage);
            }

            // Load video in the browser instead
            if (urlYoutubeVideoToRecover != null) {
                IntentUtils.doActionView(getActivity(), urlYoutubeVideoToRecover);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /* Navbar Effect */
    @Override
    public void onScroll(int oldY, int newY) {
        // Special case : hide navbar Effect
        if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {

            Resources res = getResources();
            float nbHeight = res.getDimension(R.dimen.navbar_height);

            // The scale shrinks linearly with scroll. Example: with a 150px navbar, newY 75 gives
            // a scale of 1 - 75/150 = 0.5.
            float newScaleY = 1 - Math.abs(newY) / nbHeight;
            float oldScaleY = 1 - Math.abs(oldY) / nbHeight;

            int screenWidth = res.getDisplayMetrics().widthPixels;

            /* Reduce navbar layout */
            mNavbar.getContainer().layout(0, -newY, screenWidth, (int) ((-newY) + nbHeight));
            mNavbar.getBackgroundImage().layout(0, -newY, screenWidth, (int) (-newY + nbHeight));

            mNavbar.checkNavBarLayout((int) ((-newY) + nbHeight));
            mNavbar.setAspectScaleAnim(oldScaleY, newScaleY);
        }
    }

    @Override
    public void onDeepLinkingFailed(String url) {
        // When internal deep linking fails, the URL is opened in an external view instead.
        IntentUtils.doActionView(getActivity(), url);
    }

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * This reads the WebView, so it can only be called after onCreateView has run.
     */
    public int getScrollY() {
        return mWebView.getScrollY();
    }

    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        if (mWebView != null) {
            String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            mWebView.loadUrl(jsCommand);
        }

        // The pass is scheduled even when mWebView is null. Each retrieved image adds its own
        // one-second iframe pass.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handleIframes(mWebView);
            }
        }, 1000);
    }
}
