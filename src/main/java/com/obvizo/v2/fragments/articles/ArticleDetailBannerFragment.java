/*
 * Shows one article as HTML in a WebView under a header image that shrinks as the page scrolls,
 * and sends taps on links, videos and photos out of the page. onCreate reads the arguments and
 * builds the whole page once through formatHtml, which also picks the header image. It then fills
 * the photo map used by the gallery bridge, and onCreateView reads the header choice to show or
 * hide the image container. onStart sets up the WebView and loads the page; when loading finishes,
 * the article photos are requested and each one arrives through imageRetrieved, which fades it in
 * by script. Scroll callbacks resize the header and pass an adjusted offset to the host activity,
 * which must be an ArticleDetailActivity.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleDetailBannerFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {
	
	static final String TAG = ArticleDetailBannerFragment.class.getSimpleName();

	/**
	 * Milliseconds passed to the page's fadeIn script for each photo that arrives.
	 */
	private static int FADE_IN_TIME = 100;
	
	/**
	 * Border width in CSS pixels, written into the [BORDER_WIDTH] placeholder.
	 */
	private static int BORDER_WIDTH = 1;

	/**
	 * Template for the article body; its [CONTENT] placeholder receives the article HTML in
	 * formatHtml.
	 */
	protected String mHtmlTemplate;

	/**
	 * Fully built page, made once in onCreate and loaded again by each onStart.
	 */
	private String mHtmlContent;

	private ObservableWebView mWebView;

	protected String mSectionId;
	/**
	 * Zero means no size is known; onPageFinished skips the setFontSize script in that case.
	 */
	private int mTextFontSize = 0;

	protected GBArticle mArticle;
    private RelativeLayout mImageHeaderContainer;

    /**
     * Header height in pixels, read from resources in onCreate. The default of 1 only matters
     * before onCreate runs.
     */
    private float imageContainerInitialHeight = 1;
    private ImageView imageHeader;
    /**
     * Starts true and is cleared by getFirstImageAndReplaceInHTML when no header image is found,
     * so it is only final after formatHtml has run.
     */
    private boolean hasHeaderImage = true;
    private int navbarHeight;
    private float screenDensity; // represents display density relative to a baseline density of 160 dpi
    
    /**
     * Base paddings in CSS pixels; formatHtml adds the converted extra bottom padding to
     * mPaddingBottom.
     */
    private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 8;
	private int mPaddingBottom = 0;
    private int mAditionnalPaddingBottom = 0;
	private boolean mIsRtl = false;
	/**
	 * Set by getFirstImageAndReplaceInHTML. mHeaderImageId may stay null when the image came from
	 * an img tag without an id, and onCreateView then searches for it.
	 */
	private String mHeaderImageUrl = null;
	private String mHeaderImageId = null;

	/**
	 * Posts the delayed iframe overlay refresh that follows each loaded image.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * URL of the last video sent to the standalone player, kept in the arguments so it survives
	 * recreation and can be opened some other way if the player fails.
	 */
	private String urlYoutubeVideoToRecover;

	private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
	/**
	 * Makes sure photos are requested only once per start; onStop clears it so the next reload
	 * asks again.
	 */
	private boolean imagesRequested;

	public ArticleDetailBannerFragment() {
		super();
		// Arguments are not set yet while this constructor runs, so recoverBundle gets null here
		// and leaves every field unchanged.
		recoverBundle(getArguments());
	}

	public ArticleDetailBannerFragment(String sectionId, GBArticle article,
			int textFontSize, int additionalPaddingBottom, String htmlTemplate) {
		super();
		Bundle args = new Bundle();        
		args.putString("section_id", sectionId);
		args.putParcelable("article", article);
		args.putInt("text_size", textFontSize);
		args.putInt("padding_bottom", additionalPaddingBottom);
		// If no template is given, the section's detail template from Settings is stored instead.
		args.putString("htmlTemplate", (htmlTemplate == null ? Settings.getGbsettingsSectionDetailHtmltemplate(sectionId) : htmlTemplate));
		setArguments(args);
	}
	
	/**
	 * Restores fields from the arguments and does nothing for a null bundle. For a non-null bundle
	 * it needs an attached activity, because it reads preferences and may cast the activity.
	 */
	private void recoverBundle(Bundle b){
		if (b != null) {
			mSectionId = b.getString("section_id");
            mArticle = b.getParcelable("article");
			mAditionnalPaddingBottom = b.getInt("padding_bottom");
			urlYoutubeVideoToRecover = b.getString("youtubeUrlRecover");
			
			//Get the text size applied only to article text
			mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", 0).getInt("textSize", -1);   
			mHtmlTemplate = b.getString("htmlTemplate");
			//Get the Text Size from the activity
			if(mTextFontSize == -1){
				// The host activity's article text size is used only when the shared preference
				// holds no value.
				mTextFontSize = ((ArticleDetailActivity)getActivity()).getmArticleTextSize();
			}
		}
	}

	/**
	 * Works only after the page has loaded, because setFontSize is a script inside the page. For
	 * that reason onPageFinished calls this again with the stored size.
	 */
	public void updateFontSize(int textSize) {
		mTextFontSize = textSize;
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize(" + textSize + ");");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Get the Text Size or set defaut
		recoverBundle(getArguments());
		
        // Check if the Right to Left Layout is defined in the settings
    	mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        screenDensity = getResources().getDisplayMetrics().density;
        // A density below 1 would truncate to 0 here and be replaced by 1. For example, 0.75
        // becomes 1, so the later divisions in formatHtml and onScroll use at least 1.
        screenDensity = ((int) screenDensity) == 0 ? 1 : screenDensity;
        imageContainerInitialHeight = getResources().getDimension(R.dimen.article_content_detail_banner_image_header_height);

		// This call also picks the header image and sets hasHeaderImage, and onCreateView depends
		// on both values.
		mHtmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(mHtmlContent));

		// Maps each photo id to its URL in article order for the gallery bridge. Null entries are
		// skipped, and a repeated id keeps its first position but takes the later URL.
		LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();
		if(mArticle != null && mArticle.getImages() != null && mArticle.getImages().size() != 0)
		{
			int tabSize = mArticle.getImages().size();
			for(int i = 0; i < tabSize; i++){
				if(mArticle.getImages().get(i) != null){
					listImagesUrl.put(mArticle.getImages().get(i).getId(), mArticle.getImages().get(i).getUrl());
				}
			}
		}
		mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBLog.i(TAG,"onCreateView: ");

		final View v = inflater.inflate(R.layout.article_content_detail_banner_fragment, container, false);
		mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
		mWebView.setOnScrollChangedCallback(this);
		// Disable long click so no context menu is opened
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so the WebView shows no selection or context
			// menu.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setLongClickable(false);
		// Disable over-scroll
		mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		imageHeader = (ImageView) v.findViewById(R.id.image_header);
		imageHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		mImageHeaderContainer = (RelativeLayout) v.findViewById(R.id.image_header_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageHeaderContainer.getLayoutParams();
        // The header starts at its full resource height; onScroll then shrinks it as the page
        // scrolls.
        params.height = (int) imageContainerInitialHeight;
        mImageHeaderContainer.setLayoutParams(params);

        if (mHeaderImageUrl == null || mHeaderImageUrl.length() == 0) {
            hasHeaderImage = false;
        } else {
            DataManager.instance().loadItemImage(mHeaderImageUrl, imageHeader, null);

            // An image found in the content by its src may have no id. In that case the article
            // photo with the same URL supplies it, and if several match, the last one wins.
            if(mHeaderImageId == null)
            {
            	int tabSize = mArticle.getImages().size();
    			for(int i = 0; i < tabSize; i++){
    				if(Utils.isStringValid(mArticle.getImages().get(i).getUrl()) && mArticle.getImages().get(i).getUrl().equals(mHeaderImageUrl))
    				{
    					mHeaderImageId = mArticle.getImages().get(i).getId();
    				}
    			}
            }
            
			//Set the header image in first position of the list of images for the javascript interface
            //identifier of the header phot set to "header"
            if(!mOpenPhotoJavascriptInterface.getmList().containsKey(mHeaderImageId)){
            	// Rebuilds the map so the header comes first under the key "header". For example,
            	// {a: urlA, b: urlB} becomes {header: urlH, a: urlA, b: urlB}, so the gallery
            	// opens on the header before the body photos.
            	LinkedHashMap<String, String> mapBuffer = new LinkedHashMap<String, String>(mOpenPhotoJavascriptInterface.getmList());
            	mOpenPhotoJavascriptInterface.getmList().clear();
            	mOpenPhotoJavascriptInterface.getmList().put("header", mHeaderImageUrl);
            	mOpenPhotoJavascriptInterface.getmList().putAll(mapBuffer);
            	mHeaderImageId = "header";
            }
            imageHeader.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Start the event so the photogalerie is opened on the right photo
					mOpenPhotoJavascriptInterface.showDetailGalleryImage(mHeaderImageId, true, 0, imageHeader.getHeight(), 0, 0);
				}
			});
        }

        if (!hasHeaderImage) {
        	mImageHeaderContainer.setVisibility(View.GONE);
        } else if (Settings.getGbsettingsSectionDetailHidegradient(mSectionId)){
            View gradient = v.findViewById(R.id.image_gradient);
            gradient.setVisibility(View.GONE);
        }

		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
        // The screen width in pixels is the requested photo width passed to getItemPhoto.
        final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
                
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
						
			@Override
            public void onPageFinished(WebView view, String url) {
				List<GBItemPhoto> photos = mArticle.getImages();
				
				// Applies the saved size after load, since formatHtml only baked the size into the
				// CSS.
				if (mTextFontSize != 0) {
					updateFontSize(mTextFontSize);
				}

				// Runs before the photos arrive, and imageRetrieved runs it again after each photo
				// changes the layout.
				handleIframes(mWebView);
				if (photos != null && imagesRequested == false)
				{
					for (GBItemPhoto p : photos)
					{
						if(Utils.isStringValid(p.getUrl()))
						{
							// Removes the photo URLs from the stored page again so a reload never
							// loads them directly. The photos are delivered one at a time through
							// imageRetrieved.
							mHtmlContent = mHtmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
							DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), ArticleDetailBannerFragment.this, screenSizePixels.x, 10);
						}
					}
					imagesRequested = true;
				}
				super.onPageFinished(view, url);
			}

			@Override
            public void onLoadResource(WebView webview, String url) {
				super.onLoadResource(webview, url);
				GBLog.d(TAG," loading resource : " + url);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never follows a link itself. Internal links
				// are tried first; if none applies, a link that carries a video id opens the
				// standalone player, and any other link is passed to a view intent.
				if (url != null && url.length() > 0) {
					try {
						if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), ArticleDetailBannerFragment.this, url,
								mSectionId, false) == false) {
							String youtubeId = getYoutubeUrl(url);
							if (youtubeId != null) {
								startYoutubeStandAlonePlayer(youtubeId, url);
							} else {
                                IntentUtils.doActionView(getActivity(), url);
							}
						}
					} catch (Exception e) {
						// A failure while handling a link is only logged, and the tap has no
						// further effect.
						GBLog.w(TAG, e.getMessage());
					}
				}
				return true;
			}
		});
        mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Both bridges are reachable from page scripts under these names. GalleryPicture receives
		// the same map that onCreateView may have reordered.
		mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");

        // Scrollbars drawn over the content
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Reloads the page on every start, which is why onStop resets imagesRequested.
        loadWV();

		// On API 11 and later, the WebView draws with a software layer.
		if (Utils.hasHoneycomb_API11())
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Lets the next onStart's page load request the photos again.
		imagesRequested = false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from API 11, so older devices skip them.
		if (Utils.hasHoneycomb_API11()) {
			mWebView.onPause();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		if (Utils.hasHoneycomb_API11()) {
			mWebView.onResume();
		}
	}

	private void loadWV() {
		mWebView.loadDataWithBaseURL(null, mHtmlContent, "text/html", "UTF-8", null);
	}
	
	protected String formatHtml() {
		GBLog.i(TAG,"formatHtml ");
		
		// margin et padding
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
		// Section margins in CSS pixels. marginTop also receives the height taken by the header or
		// the navbar.
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

		// Converts the extra bottom padding from pixels and adds it to the base padding.
		mPaddingBottom += UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity());
		
		// article content
		String content = mArticle.getContent();
		
		// Must run before hasHeaderImage is read below, because this call is what sets it.
		content = getFirstImageAndReplaceInHTML(content);
		
		String contentHtml = mHtmlTemplate;
		contentHtml = contentHtml.replace("[CONTENT]", content);
        contentHtml = mArticle.replaceTagsInString(contentHtml);
		// Each img and iframe opening tag gets width and height hints added at the front.
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
        
        // Only the infos subclass, and only without a header image, puts the section's info line
        // with the title above the content. A literal \n in the setting becomes a line break.
        if (this instanceof ArticleDetailBannerInfosFragment && !hasHeaderImage) {
            String infosContentType = Settings.getGbsettingsSectionDetailInfoscontenttype(mSectionId);
            infosContentType = infosContentType.replace("\\n", "<br />");
            infosContentType = "<br /><div class=\"date\">" + infosContentType + "</div>";
            infosContentType = infosContentType.replace("[TITLE]", "<h1>[TITLE]</h1>");
            infosContentType = mArticle.replaceTagsInString(infosContentType);
            contentHtml = infosContentType + contentHtml;
        }
        
		// base HTML
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);
		
		// insert custom css
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		if (customCss != null) {
			// String.replace changes every closing style tag, so the custom CSS is added after
			// each style block in the base page.
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
		}
		
		// hide images
		if (Settings.getGbsettingsSectionDetailHidephotos(mSectionId)) {			
			// The hide rule is added before each closing style tag, including the one that closes
			// the custom CSS block added above.
			mainHtml = mainHtml.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");
		}
		
		// viewport
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
			
		// margin
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
		// Moves the content below the header, or below the navbar when there is no header. Pixel
		// heights are turned into CSS pixels: for example, a 480 px header at density 2 adds 240.
		// The compound assignment truncates the result to an int.
		marginTop += (hasHeaderImage ? imageContainerInitialHeight / screenDensity : navbarHeight / screenDensity);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");
		
		// padding
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");		
		
		// title
		String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		// Right-to-left sections always align right, whatever alignment the setting holds.
		String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);

		String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontName,
				DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		
		// sub-title
		String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);

		String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName,
                DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		
		// body text
		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);

		// Body text uses the user's current size instead of a size from the section settings.
		String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));
		
		// fonts
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));		
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");
				
		// links color
		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link color of 0 counts as unset and falls back to the subtitle color.
		if (linkColor == 0) {
			linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
		
		// background color
		int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
		float backgroundOpacity =  Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);
		// The list background color is combined with its configured opacity before it goes into
		// the CSS.
		backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));
				
		// border color
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);			
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
		
		// border width
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");
		
		// separator color
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);				
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
						
		// separator style
		String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));				
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);
				
		// article content
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
        
        // Remove the photo urls from the html, the photos are fetched once the page has loaded
        List<GBItemPhoto> photos = mArticle.getImages();
        // Every valid photo URL is removed from the built page, not only from img tags, so photos
        // load only through getItemPhoto after the page has finished loading.
        if (photos != null)
        {
            for (GBItemPhoto p : photos)
            {
                if(Utils.isStringValid(p.getUrl())){
                	mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
                }
            }
        }
		
		return mainHtml;
	}

    // Picks the header image and removes or hides it in the content
    private String getFirstImageAndReplaceInHTML(String content) {
        // Picks the header in this order: the featured photo id, then the first array photo if the
        // section allows it, then the first img tag in the content. If none gives an image,
        // hasHeaderImage becomes false.
        final String isFeatured = mArticle.getIsfeatured();
        if(Utils.isStringValid(isFeatured))
        {
        	List<GBItemPhoto> images = mArticle.getImages();
            int nbImages = images.size();
            // The loop stops at the first photo whose id equals the featured id, because
            // mHeaderImageUrl is no longer null after a match.
            for (int i = 0; i < nbImages && mHeaderImageUrl == null; i++) {
                if (isFeatured.contentEquals(images.get(i).getId()) ) {
                    mHeaderImageUrl = images.get(i).getUrl();
                    mHeaderImageId = images.get(i).getId();
                }
            }
            if (Utils.isStringValid(mHeaderImageUrl)){
                // The featured photo is removed from the body so it appears only in the header.
                content = removeImageInHTMLWithID(content, isFeatured);
            }else{
                hasHeaderImage = false;
            }
        } else if (Settings.getGbsettingsSectionsUsefirstarrayasbanner(mSectionId)
                && mArticle.getImages().size() > 0 && Utils.isStringValid(mArticle.getImages().get(0).getUrl())){
            mHeaderImageUrl = mArticle.getImages().get(0).getUrl();
            mHeaderImageId = mArticle.getImages().get(0).getId();
            content = removeImageInHTMLWithID(content, mArticle.getImages().get(0).getId());
        }else if(content.contains("<img")){
            // Takes the src of the first img tag that has a double-quoted src.
            Pattern p = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*>");
            Matcher m = p.matcher(content);
            if (m.find()) {
                mHeaderImageUrl = m.group(1);
                // Hides the tag instead of removing it, by adding a style right after the closing
                // quote of the src value. Every place where that URL is followed by a quote is
                // changed.
                content = content.replace(mHeaderImageUrl + "\"", mHeaderImageUrl + "\" style=\"display:none;\"");
                
                GBLog.d(TAG, "src found = " + m.group(1));
                
                // Takes the id from the first img tag that has one, searched in the content after
                // hiding.
                p = Pattern.compile("<img[^>]*id=\"([^\"]+)\"[^>]*>");
                m = p.matcher(content);
                if (m.find()) {
                	mHeaderImageId = m.group(1);
                	GBLog.d(TAG, "id found = " + m.group(1));
                }
            }else{
                GBLog.d(TAG,"src not found");
                hasHeaderImage = false;
            }
        }else{
            hasHeaderImage = false;
        }
        return content;
    }
    
	private String removeImageInHTMLWithID(String content, String imageID){
        // The id is placed in the pattern as it is, without quoting.
        Pattern p = Pattern.compile("<img[^>]*id=\"" + imageID + "\"[^>]*>");
        Matcher m = p.matcher(content);
        // Check all occurrences
        while (m.find()) {
            // Removes every identical copy of the matched tag. The matcher keeps scanning its
            // original input, so later, different matches are still found.
            content = content.replace(m.group(), "");
            GBLog.d(TAG, "id found = " + imageID);
        }
        return content;
	}

    // Covers each iframe with a transparent link to its source
    private void handleIframes(final WebView webV) {
        // The script first hides overlay links from earlier runs, then adds a new one over each
        // iframe. Each is a transparent, absolutely positioned div with the iframe's current size
        // and offset, wrapped in a link to the iframe's src. A tap on an iframe then goes through
        // shouldOverrideUrlLoading.
        String javascript = "javascript:" +
                "var listLaBonnette = document.getElementsByClassName('labonnette');" +
                "for (var i = 0, l = listLaBonnette.length; i < l; i++) {" +
                "   var labonnette = listLaBonnette[i];" +
                "   labonnette.style.display = 'none';" +
                "}" +
                "var iframes = document.getElementsByTagName('iframe');" +
                "for (var i = 0, l = iframes.length; i < l; i++) {" +
                "   var iframe = iframes[i]," +
                "   a = document.createElement('a');" +
                "   a.setAttribute('href', iframe.src);" +
                "   a.setAttribute('class', 'labonnette');" +
                "   d = document.createElement('div');" +
                "   d.style.width = iframe.offsetWidth + 'px';" +
                "   d.style.height = iframe.offsetHeight + 'px';" +
                "   d.style.top = iframe.offsetTop + 'px';" +
                "   d.style.left = iframe.offsetLeft + 'px';" +
                "   d.style.position = 'absolute';" +
                "   d.style.opacity = '0';" +
                "   d.style.filter = 'alpha(opacity=0)';" +
                "   d.style.background = 'black';" +
                "   a.appendChild(d);" +
                "   iframe.offsetParent.appendChild(a);" +
                "}";

        webV.loadUrl(javascript);
    }

	@Override
	public void imageRetrieved(String photoId, final String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);

        if (mWebView != null) {
			// Locale.US keeps the numbers in ASCII digits inside the script call. The photo is
			// passed as a local file URL.
			String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);",
					photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);

			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mWebView.loadUrl(jsCommand);
        }
        // The overlays are built again one second after each photo, since inserting a photo moves
        // the iframes. This is posted even when the WebView is null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleIframes(mWebView);
            }
        }, 1000);
	}

	private void startYoutubeStandAlonePlayer(String id, String url) {
		if (id == null || id.length() == 0) {
			return;
		}

		// The intent uses the string resource the code passes as its API key.
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), id);
		if (intent != null) {
			urlYoutubeVideoToRecover = url;
			// Storing the URL in the arguments lets recoverBundle restore it if the fragment is
			// recreated while the player is open.
			getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);
			
			// If no installed activity handles the intent, a service-missing dialog with request
			// code 102 is shown instead of starting the player.
			if (canResolveIntent(intent)) {
				Utils.stopMediaPlayer();
				// Request code 101 is the one onActivityResult checks for a failed player start.
				getActivity().startActivityForResult(intent, 101);
			} else {
				// Could not resolve the intent - must need to install or update the YouTube API service.
				YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
			}
		}		
	}

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}
	
	private String getYoutubeUrl(String url) {
        // Returns the value of the matched query parameter up to the next question mark or
        // ampersand, or null. For example, a value abc123 followed by &t=5 gives abc123.
        Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
        Matcher m = p.matcher(url);
        String youtubeId = null;
        if (m.find()) {
        	youtubeId = m.group(1);
        }
        
        return youtubeId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On any result other than OK for the player request, shows the recoverable error dialog
		// or logs the error. Then, if a video URL was stored, opens that URL through a view
		// intent.
		if (requestCode == 101
				&& resultCode != Activity.RESULT_OK) {
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
			if (errorReason.isUserRecoverableError()) {
				errorReason.getErrorDialog(getActivity(), 0).show();
			} else {
				String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
				GBLog.w(TAG, errorMessage);
			}
			if (urlYoutubeVideoToRecover != null) {
                IntentUtils.doActionView(getActivity(), urlYoutubeVideoToRecover);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called by the observable WebView with vertical scroll offsets in pixels.
	 */
	@Override
	public void onScroll(int oldY, int newY) {
		// Update the navbar according to current scroll position
        if (getActivity() == null) {
            return;
        }

		// With a header, the offset counts from where the header meets the navbar. For example,
		// with a 600 px header and a 112 px navbar, newY 300 gives -188 and the activity gets (0,
		// 0), while newY 500 gives 12 and is passed on.
		int newYForNavbar = hasHeaderImage ? (int) (newY - imageContainerInitialHeight + navbarHeight) : newY;
		int oldYForNavbar = hasHeaderImage ? (int) (oldY - imageContainerInitialHeight + navbarHeight) : oldY;
		if (newYForNavbar > 0) {
			((ArticleDetailActivity) getActivity()).onScroll(oldYForNavbar, newYForNavbar);
		} else {
			((ArticleDetailActivity) getActivity()).onScroll(0, 0);
		}

        if (!hasHeaderImage) {
            return;
        }

        // Once the scroll passes the full header height, the container is hidden. Before that, its
        // height is the part still uncovered: for example, 600 − 250 gives 350.
        if (newY >= imageContainerInitialHeight) {
            mImageHeaderContainer.setVisibility(View.INVISIBLE);
		} else {
			mImageHeaderContainer.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageHeaderContainer.getLayoutParams();
			params.height = (int) (imageContainerInitialHeight - newY);
			mImageHeaderContainer.setLayoutParams(params);
		}
	}

	@Override
	public void onDeepLinkingFailed(String androidDeepLinking) {
        // When a deep link fails, the link itself is opened through a view intent.
        IntentUtils.doActionView(getActivity(), androidDeepLinking);
	}
	
	public String getSectionId() {
		return mSectionId;
	}

	/**
	 * Adds the WebView's own scroll to its top offset and to its parent's top offset; the parent
	 * must be a RelativeLayout.
	 */
	public int getWebViewScrollY() {
		int y = 0;
		y += mWebView.getScrollY();
		y += mWebView.getTop();
		y += ((RelativeLayout) mWebView.getParent()).getTop();
		return y;
	}
}
