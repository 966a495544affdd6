/*
 * Shows an about section as one scrolling page: an optional banner (the section's first article
 * image, with the title laid over it when the template asks) above a web view holding the article
 * rendered into the raw article_html template. onCreate builds the HTML once, along with the image
 * map the gallery opens on. onCreateView lays out the banner and an empty web view, and onStart
 * attaches the web clients and loads the HTML. When the page finishes, the other article images
 * are requested and each one arrives in imageRetrieved, which fades it into the page by script.
 * Scrolling slides the navbar away when its effect is HIDE, and tapped links go to the app's link
 * manager first.
 */
package com.obvizo.v2.fragments.about;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The about section with a banner: the first image of the section's article across the top (with the
 * article's title on it for ABOUT_LIST_BANNER_TITLE), then the article's content.
 */
public class AboutListImage extends SimpleNavbarFragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    private static final String TAG = AboutListImage.class.getSimpleName();
    /**
     * Passed as the third argument of the page's fadeIn script for each retrieved image.
     */
    private static int FADE_IN_TIME = 100;
    /**
     * Written as the template's [BORDER_WIDTH] value, so 1 becomes "1px".
     */
    private static int BORDER_WIDTH = 1;

    private boolean mIsRtl;
    private boolean mTitleOnBanner;

    private ObservableScrollView mScrollView;
    private WebView mWebView;
    /**
     * The full page built once by formatHtml in onCreate; each onStart loads it again into the web
     * view.
     */
    private String htmlContent;
    /**
     * Set once the images after the banner have been requested for the current load; onStop clears
     * it so the page loaded by the next onStart requests them again.
     */
    private boolean imagesRequested;
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
    /**
     * Runs the delayed iframe pass that follows each retrieved image.
     */
    private Handler mHandler = new Handler();

    public AboutListImage() {
    }

    public AboutListImage(String pSectionId) {
        super(pSectionId, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Right-to-left sections align the banner title and the page text to the right.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        // Only the ABOUT_LIST_BANNER_TITLE template lays the title over the banner; otherwise
        // formatHtml puts it as a heading at the top of the content.
        mTitleOnBanner = Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.ABOUT_LIST_BANNER_TITLE;

        htmlContent = formatHtml();
        GBLog.bigString(TAG, new StringBuilder(htmlContent));

        // The images of the content, the banner first: the gallery opens on them
        LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();
        // The LinkedHashMap keeps the article's order of images, index 0 (the banner) first; an id
        // that repeats keeps its first place but takes the later url.
        int photosCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
        for (int i = 0; i < photosCount; i++) {
            listImagesUrl.put(Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i), Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i));
        }
        // The same interface object serves the banner's tap and the page's script calls, which
        // reach it under the name GalleryPicture.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The left and right margins go on the web view and the bottom one becomes the root's
        // bottom padding; the HTML's own margins are set to 0 in formatHtml.
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        mScrollView = new ObservableScrollView(getActivity());
        mScrollView.setOnScrollChangedCallback(this);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // A top padding of one navbar height keeps the start of the page below the navbar drawn
        // over the content.
        root.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, marginBottom);
        mScrollView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getContentView().addView(mScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Banner
        String bannerUrl = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId) > 0 ? Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, 0) : null;
        String title = Settings.getGbsettingsSectionsArticleTitle(mSectionId);
        // A banner is built when there is an image url, or when the title goes on the banner even
        // without an image; with neither, the web view is the root's first child.
        if (Utils.isStringValid(bannerUrl) || (mTitleOnBanner && Utils.isStringValid(title))) {
            RelativeLayout banner = new RelativeLayout(getActivity());
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            ImageView bannerImage = new ImageView(getActivity());
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerImage.setAdjustViewBounds(true);
            Bitmap bannerBitmap = Utils.isStringValid(bannerUrl) ? DataManager.instance().getSettingsBitmap(bannerUrl) : null;
            // The height follows the cached bitmap's aspect at full screen width, multiplying
            // before dividing to keep integer precision: a 1080 px screen and an 800x400 bitmap
            // give 1080*400/800 = 540. Without a bitmap, or with a width of 0, half the screen
            // width is used, 540 for the same screen.
            int bannerHeight = bannerBitmap != null && bannerBitmap.getWidth() > 0 ? screenWidth * bannerBitmap.getHeight() / bannerBitmap.getWidth() : screenWidth / 2;
            if (bannerBitmap != null) {
                bannerImage.setImageBitmap(bannerBitmap);
            } else if (Utils.isStringValid(bannerUrl)) {
                // Not cached yet: the image loads asynchronously into the view, whose height stays
                // at the half-width fallback.
                DataManager.instance().loadItemImage(bannerUrl, bannerImage, null);
            }
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery opens only when the section has images, so a banner that carries
                    // just the title does nothing on tap.
                    if (Settings.getGbsettingsSectionsArticleImagesCount(mSectionId) > 0) {
                        mOpenPhotoJavascriptInterface.showDetailGalleryImage(Settings.getGbsettingsSectionsArticleImagesId(mSectionId, 0), true, 0, view.getHeight(), 0, 0);
                    }
                }
            });
            // The image and the banner container get the same computed height.
            banner.addView(bannerImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

            if (mTitleOnBanner && Utils.isStringValid(title)) {
                TextView titleView = new TextView(getActivity());
                titleView.setText(title);
                titleView.setTextColor(Settings.getGbsettingsSectionsBannertitlefontColor(mSectionId));
                titleView.setTextSize(Settings.getGbsettingsSectionsBannertitlefontSize(mSectionId));
                titleView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannertitlefontUrl(mSectionId)));
                titleView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsBannerBackgroundcolor(mSectionId), Settings.getGbsettingsSectionsBannerBackgroundopacity(mSectionId)));
                titleView.setGravity(mIsRtl ? Gravity.RIGHT : Gravity.LEFT);
                int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
                titleView.setPadding(padding, padding, padding, padding);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The title sits on the bottom edge of the banner, over the image.
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                banner.addView(titleView, titleParams);
            }
            root.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        }

        // Content
        mWebView = new WebView(getActivity());
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The section's top margin separates the banner from the content.
        webViewParams.setMargins(marginLeft, Settings.getGbsettingsSectionsMarginTop(mSectionId, true), marginRight, 0);
        root.addView(mWebView, webViewParams);

        mUnderNavbar.setVisibility(View.INVISIBLE);

        return v;
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onStart() {
        // Clients and script settings are set on each start, before the page is loaded, so
        // page-finished handling and link handling are in place when the load begins.
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag keeps the photo requests to one pass until onStop, however often the
                // page reports finishing.
                if (!imagesRequested) {
                    // The banner is the first image: the others load into the content
                    int photosCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
                    for (int i = 1; i < photosCount; i++) {
                        // Each photo comes back through imageRetrieved with its id, which is
                        // passed on to the page's fadeIn script.
                        DataManager.instance().getItemPhoto(Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i),
                                Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i), AboutListImage.this, -1, -1);
                    }
                    imagesRequested = true;
                }
                // Iframe overlays are built after each finished page, once a layout exists,
                // because they copy the iframes' measured offsets.
                handleIframes(mWebView);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty urls do nothing, but they are still overridden.
                if (url != null && url.length() > 0) {
                    GBLog.d(TAG, "override url: " + url);
                    try {
                        // The link manager gets the first try at a url; when it returns false, the
                        // url goes to the system as a view intent. A failure on either path is
                        // only logged.
                        if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), AboutListImage.this, url, mSectionId, false)) {
                            IntentUtils.doActionView(getActivity(), url);
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                // Always true, so the web view never navigates away from the article itself.
                return true;
            }
        });

        // JavaScript is needed by the fadeIn calls, the iframe pass and the GalleryPicture
        // interface.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Transparent, so only the background written into the HTML colors the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        imagesRequested = false;
    }

    /**
     * Fills the template in order: content, custom CSS, viewport, zero margins with 8px side
     * padding, fonts, colors and borders, then the content itself, and finally strips the article
     * image urls. Pattern.quote makes each bracketed placeholder match literally instead of as a
     * regex character class.
     */
    private String formatHtml() {
        String contentHtml = "";
        String title = Settings.getGbsettingsSectionsArticleTitle(mSectionId);
        if (!mTitleOnBanner && Utils.isStringValid(title)) {
            contentHtml = "<h1>" + title + "</h1><br />";
        }
        contentHtml += "<div class=\"content\">" + Settings.getGbsettingsSectionsArticleContent(mSectionId) + "</div>";
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);

        String customCss = Settings.getGbsettingsSectionsCustomcss(mSectionId);
        if (customCss != null) {
            // Inserted after each closing style tag of the template, so the custom rules come
            // later and win over equally specific template rules.
            mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Yields "width=device-width user-scalable=no, initial-scale=1, ..." which fixes the zoom
        // at scale 1.
        mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        // The margins are the web view's
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), "0px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), "0px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), "0px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), "0px");
        // Only the side padding is non-zero, 8px inside the web view's own margins.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), "8px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), "8px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), "0px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), "0px");

        // The same alignment is used for the title, subtitle and text fonts.
        String align = mIsRtl ? "right" : "left";

        String titleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(mSectionId);
        String titleCssFont = Utils.fontCss(titleFontName, Settings.getGbsettingsSectionsTitlefontSize(mSectionId), Settings.getGbsettingsSectionsTitlefontColor(mSectionId), align);
        String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));

        String subtitleFontName = Settings.getGbsettingsSectionsSubtitlefontFonttype(mSectionId);
        String subtitleCssFont = Utils.fontCss(subtitleFontName, Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId), align);
        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));

        String textFontName = Settings.getGbsettingsSectionsTextfontFonttype(mSectionId);
        int textFontSize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);
        String textCssFont = Utils.fontCss(textFontName, textFontSize, Settings.getGbsettingsSectionsTextfontColor(mSectionId), align);
        String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionsTextfontUrl(mSectionId)));

        // Each of the three font-face blocks gets its own line.
        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
        // The text size goes in as pixels: 14 gives "14px".
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), textFontSize + "px");

        int linkColor = Settings.getGbsettingsSectionsLinkcolor(mSectionId);
        // A link color of 0 is treated as unset, and the subtitle font color is used instead.
        if (linkColor == 0) {
            linkColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
        }
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        // The list background color, with the section's opacity applied, becomes the page
        // background.
        int backgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(Settings.getGbsettingsSectionsBordercolor(mSectionId)));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(Settings.getGbsettingsSectionsSeparatorcolor(mSectionId)));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId)));

        // The content goes in after all placeholders are filled, so placeholder names inside the
        // article text are left untouched.
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        // The images come later through fadeIn; the banner is not in the content
        int photosCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
        // Every occurrence of each image url, in the template and the content alike, is removed,
        // which leaves the image tags without a source until fadeIn fills them; images without a
        // url are skipped.
        for (int i = 0; i < photosCount; i++) {
            String url = Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i);
            if (url.length() != 0) {
                mainHtml = mainHtml.replaceAll(Pattern.quote(url), "");
            }
        }

        return mainHtml;
    }

    /**
     * Covers each iframe with a transparent link to its source, hiding the links added before.
     */
    private void handleIframes(WebView webV) {
        // Overlays from earlier passes are hidden rather than removed before new ones are made, so
        // a rerun after the layout moves leaves one visible link per iframe; a tap on a link
        // reaches shouldOverrideUrlLoading with the iframe's source.
        String javascript = "javascript:var listLaBonnette = document.getElementsByClassName('labonnette');" + "for (var i = 0, l = listLaBonnette.length; i < l; i++) {"
                + "   listLaBonnette[i].style.display = 'none';" + "}" + "var iframes = document.getElementsByTagName('iframe');"
                + "for (var i = 0, l = iframes.length; i < l; i++) {" + "   var iframe = iframes[i]," + "   a = document.createElement('a');"
                + "   a.setAttribute('href', iframe.src);" + "   a.setAttribute('class', 'labonnette');" + "   d = document.createElement('div');"
                + "   d.style.width = iframe.offsetWidth + 'px';" + "   d.style.height = iframe.offsetHeight + 'px';"
                + "   d.style.top = iframe.offsetTop + 'px';" + "   d.style.left = iframe.offsetLeft + 'px';" + "   d.style.position = 'absolute';"
                + "   d.style.opacity = '0';" + "   d.style.background = 'black';" + "   a.appendChild(d);"
                + "   iframe.offsetParent.appendChild(a);" + "}";
        // Loading a javascript: url runs the script in the page already shown.
        webV.loadUrl(javascript);
    }

    /* Navbar Effect */
    @Override
    public void onScroll(int oldY, int newY) {
        // Only the HIDE effect moves the navbar; with any other effect, scrolling leaves it in
        // place.
        if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
            float nbHeight = getResources().getDimension(R.dimen.navbar_height);
            // The navbar slides up with the scroll, at most its own height. With a 56 px navbar
            // and a scroll of 20, the container spans -20 to 36, and the scale animates from 1 -
            // min(oldY,56)/56 to 1 - 20/56, about 0.64. Past 56 it stays fully hidden at scale 0.
            int y = Math.min(newY, (int) nbHeight);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            mNavbar.getContainer().layout(0, -y, screenWidth, (int) (-y + nbHeight));
            mNavbar.getBackgroundImage().layout(0, -y, screenWidth, (int) (-y + nbHeight));
            mNavbar.checkNavBarLayout((int) (-y + nbHeight));
            mNavbar.setAspectScaleAnim(1 - Math.min(oldY, (int) nbHeight) / nbHeight, 1 - y / nbHeight);
        }
    }

    @Override
    public void onDeepLinkingFailed(String url) {
        // A deep link the link manager could not open goes to the system as a view intent.
        IntentUtils.doActionView(getActivity(), url);
    }

    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        if (mWebView != null) {
            String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            mWebView.loadUrl(jsCommand);
        }

        // The iframe overlays are rebuilt a second later, since images fading in can shift the
        // iframes the overlays were placed over.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null)
                    handleIframes(mWebView);
            }
        }, 1000);
    }

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * @return the top of the content in the scroll view, for the gallery's opening animation
     */
    public int getWebViewTop() {
        // Adds the web view's top within the root to the scroll view's top; the scroll offset is
        // read separately through getScrollViewScrollY.
        return mWebView.getTop() + mScrollView.getTop();
    }

    public int getScrollViewScrollY() {
        return mScrollView.getScrollY();
    }
}
