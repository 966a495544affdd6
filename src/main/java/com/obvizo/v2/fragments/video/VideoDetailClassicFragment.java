/*
 * Shows one video's detail page as HTML in a WebView that reports its scrolling to the host
 * activity. onCreate builds the page once, filling a raw HTML template with the section's layout
 * and font settings and the video's own fields, and maps photo ids to URLs for the gallery bridge.
 * onStart sets up the WebView client, loads that HTML with a top padding that clears the nav bar,
 * and registers two JavaScript bridges. After the first page load following each start, the
 * thumbnail and photos are requested from DataManager, and imageRetrieved pushes each downloaded
 * file into the page through a fadeIn script call. The page's openVideo bridge picks the in-app
 * player, the YouTube standalone player or an external view intent, and onActivityResult handles
 * request codes 1 and 101 from those launches.
 */
package com.obvizo.v2.fragments.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBVideo;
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

public class VideoDetailClassicFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    final static String TAG = VideoDetailClassicFragment.class.getSimpleName() ;
    /**
     * Milliseconds-style duration passed as the third argument of the page's fadeIn script in
     * imageRetrieved.
     */
    private static int FADE_IN_TIME = 100;
    /**
     * Fills the [BORDER_WIDTH] placeholder of the template, in CSS px.
     */
    private static int BORDER_WIDTH = 1;
    private ObservableWebView mWebView;

    /**
     * Set once the image downloads for the current start have been requested, so later
     * onPageFinished calls (such as reloads) do not request them again; onStop clears it.
     */
    private boolean imagesRequested;

    private GBVideo mVideo;
    /**
     * Set only by the argument constructor and not stored in the bundle, so a fragment recreated
     * through the no-argument constructor has it null.
     */
    public RelativeLayout mCustomViewContainer;
    private String mSectionId;
    /**
     * Built once in onCreate, then edited in place: loadWV rewrites its padding-top, and
     * onPageFinished strips photo URLs out of it, so each later load uses the edited text.
     */
    private String htmlContent;

    /**
     * Default paddings in CSS px for the template; mPaddingBottom also gets the extra bottom
     * padding added in formatHtml.
     */
    private int mPaddingLeft = 8;
    private int mPaddingRight = 8;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    private int mMarginTop = 0;
    private int mTextFontSize;
    /**
     * Extra bottom padding in device pixels, converted to dp before it is added to mPaddingBottom.
     */
    private int mAditionnalPaddingBottom;
    private int navbarHeight;
    private float screenDensity;
	/**
	 * When true, title, subtitle and text alignments are forced to right, overriding the section
	 * settings.
	 */
	private boolean mIsRtl = false;
	
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

    /**
     * Used when the system recreates the fragment; the saved arguments are read again in onCreate
     * through recoverBundle.
     */
    public VideoDetailClassicFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Values go into the arguments bundle so they survive recreation. The "text_size" entry is
     * written here, but recoverBundle takes the font size from shared preferences or the activity
     * instead.
     */
    public VideoDetailClassicFragment(String sectionID, GBVideo video, int textFontsize, int pAditionnalPaddingBottom, RelativeLayout customViewContainer) {
        Bundle args = new Bundle();
        args.putString("section_id", sectionID);
        args.putParcelable("article", video);
        args.putInt("text_size", textFontsize);
        args.putInt("padding_bottom", pAditionnalPaddingBottom);
        setArguments(args);
        mCustomViewContainer = customViewContainer;
    }

    /**
     * Needs an attached host that is a VideoDetailActivity. A stored size of -1 means the user
     * never saved one, so the activity's article text size is used instead.
     */
    private void recoverBundle(Bundle b) {
        if(b != null) {
            mSectionId = b.getString("section_id");
            mVideo = b.getParcelable("article");
            mAditionnalPaddingBottom = b.getInt("padding_bottom");
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", 0);
            mTextFontSize = sharedPrefs.getInt("textSize", -1);
            if (mTextFontSize == -1)
                mTextFontSize = ((VideoDetailActivity) getActivity()).getmArticleTextSize();
        }
    }

    /**
     * Before the view exists this only stores the size, which onPageFinished later applies.
     * Otherwise it calls the page's setFontSize script, e.g. size 18 runs
     * javascript:setFontSize(18);.
     */
    public void updateFontSize(int size) {
        mTextFontSize = size;
        if(mWebView != null)
            mWebView.loadUrl("javascript:setFontSize("+size+");");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recoverBundle(getArguments());
	    // mIsRtl and mMarginTop must be set before formatHtml runs, since it reads both.
	    mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId , false);
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        screenDensity = getResources().getDisplayMetrics().density;
        // A density below 1 truncates to 0 as an int (0.75 gives 0), so it is replaced by 1 to
        // keep the later division in loadWV from dividing by zero.
        screenDensity = (int)screenDensity == 0 ? 1 : screenDensity;
        htmlContent = formatHtml();
        GBLog.bigString(TAG, new StringBuilder(htmlContent));
        // Insertion order follows the photo list; a repeated id keeps its first position but takes
        // the last URL.
        LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();
        if(mVideo != null && mVideo.getImages() != null && mVideo.getImages().size() != 0){
            int tabSize = mVideo.getImages().size();
            for (int i = 0; i < tabSize; i++) {
                if (mVideo.getImages().get(i) != null)
                    listImagesUrl.put(mVideo.getImages().get(i).getId(), mVideo.getImages().get(i).getUrl());
            }
        }
        // The gallery bridge gets the id-to-URL map and this fragment as its image listener.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_detail_classic_fragment, container, false);
        // Scroll changes reach onScroll below, which forwards them to the activity.
        mWebView = (ObservableWebView)view.findViewById(R.id.article_webview);
        mWebView.setOnScrollChangedCallback(this);
        return view;
    }

    @Override
    public void onStart() {
        // Script must be enabled for setFontSize, fadeIn and both bridges to work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                List<GBItemPhoto> photos = mVideo.getImages();
                if (!imagesRequested) {
                    GBVideo video = mVideo;
                    Point screenDimensions = UiUtils.getScreenDimensions(GBApplication.getAppContext());
                    // The large thumbnail is requested under the video's own id, sized to the
                    // screen width; results come back through imageRetrieved.
                    DataManager.instance().getItemPhoto(video.getId(), video.getLargeThumbnail(), VideoDetailClassicFragment.this, screenDimensions.x, 10);
                    if (photos != null) {
                        for (GBItemPhoto p : photos) {
                            if (Utils.isStringValid(p.getUrl())) {
                                // Removes the remote photo URL from the stored HTML (quoted so it
                                // matches literally), so pages loaded on later starts rely on the
                                // fadeIn calls for the local files.
                                htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
                                DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), VideoDetailClassicFragment.this, screenDimensions.x, 10);
                            }
                        }
                    }
                    imagesRequested = true;
                }

                // A size of 0 leaves the page's own font size in place.
                if (mTextFontSize != 0) {
                    updateFontSize(mTextFontSize);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.length() > 0) {
                    try {
                        if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), VideoDetailClassicFragment.this, url, mSectionId, false))
                            IntentUtils.doActionView(getActivity(), url);
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // Top padding in device pixels is the nav bar height plus the section margin scaled by
        // density; e.g. 168 + 10 × 3.0 = 198, which loadWV turns into 66px.
        loadWV(navbarHeight + (int)(mMarginTop * screenDensity));

        // The names "Android" and "GalleryPicture" are the objects the page's scripts call.
        mWebView.addJavascriptInterface(new WebAppInterfaceVideo(getActivity()), "Android");
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the next start request the images again after the page reloads.
        imagesRequested = false;
    }

    private void loadWV(int paddintTop){
        if(htmlContent != null){
            screenDensity = (screenDensity == 0) ? 1 : screenDensity;
            // Only the first padding-top:Npx in the HTML is replaced. Device pixels are divided by
            // the truncated density to get CSS px, with integer division.
            htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + paddintTop/(int)screenDensity + "px");
            mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }
    }

    /**
     * Bridge exposed to page script as "Android"; openVideo forwards to the fragment's own
     * openVideo.
     */
    public class WebAppInterfaceVideo {
        Context mContext;      
        /** Instantiate the interface and set the context */
        WebAppInterfaceVideo(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void openVideo(String url, boolean inside) {
            VideoDetailClassicFragment.this.openVideo(url, inside);
        }
    } 

	/**
	 * Stops any playing media first. inside=true opens VideoPlayerActivity with request code 1;
	 * otherwise a video of subtype Youtube uses its own id, then an id found in the URL, and only
	 * then a plain view intent.
	 */
	private void openVideo(String url, boolean inside){
		
		Utils.stopMediaPlayer();
		String wmYoutubeId = getYoutubeUrl(url);
		if(inside){
			Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
			intent.putExtra("player_url", url);
			getActivity().startActivityForResult(intent, 1);
		}
		else if(mVideo.getSubtype().contentEquals("Youtube"))
			startYoutubeStandAlonePlayer(mVideo.getUnformattedId(), url);
		else if(wmYoutubeId != null && wmYoutubeId.length() != 0)
			startYoutubeStandAlonePlayer(wmYoutubeId, url);
		else 
			IntentUtils.doActionView(getActivity(), url);
	}
	
    /**
     * Returns the text after the matched parameter's '=' up to the next '?' or '&', e.g. abc123
     * from a URL ending in that parameter followed by =abc123&t=5, or null when the parameter is
     * absent.
     */
    private String getYoutubeUrl(String url){
        Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
        Matcher m = p.matcher(url);
        String youtubeId = null;
        if (m.find())
            youtubeId = m.group(1);
        return youtubeId;
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		// A successful in-app player result replays its URL with inside=false, so it falls through
		// to the YouTube or external branches.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK)
			openVideo(data.getStringExtra("player_url"), false);
		// When the standalone player (request 101) fails, a recoverable error shows its dialog,
		// others are logged, and in both cases the video's URL is then opened with a view intent.
		if (requestCode == 101 && resultCode != Activity.RESULT_OK) {
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
			if (errorReason.isUserRecoverableError()) {
				errorReason.getErrorDialog(getActivity(), 0).show();
			} else {
				String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
				GBLog.w(TAG, errorMessage);
			}
			if(mVideo != null)
				IntentUtils.doActionView(getActivity(), mVideo.getUrl());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Builds the full page by filling the raw template's bracketed placeholders from section
     * settings and the fields set in onCreate, then inserting the video content last.
     */
    private String formatHtml() {
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId , false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId , false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId , false);
        // Adds the extra bottom padding, converted from pixels to dp, to the default.
        mPaddingBottom = (int) (mPaddingBottom + (UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity())));
        String contentHtml = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
        // The video fills its own tags into the section's detail template.
        contentHtml = mVideo.replaceTagsInString(contentHtml);
        // Inserts the attributes into every img and iframe tag of the content.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String mainHtml = DataManager.instance().getStringFromResources(R.raw.video_html);
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        // String.replace hits every closing style tag, so the custom block follows each style
        // block in the template.
        if (customCss != null)
            mainHtml = mainHtml.replace("</style>", "</style>" + "<style type=\"text/css\">" + customCss + "</style>");
        // hide photos
        if (Settings.getGbsettingsSectionDetailHidephotos(mSectionId))
            mainHtml = mainHtml.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");
        final String viewport = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        mainHtml = mainHtml.replace("[VIEWPORT]", viewport);
        // Pattern.quote is needed because the brackets are regex metacharacters in replaceAll.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        //TITLE
        String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
	    // RTL sections force right alignment, ignoring the configured one; the same holds for
	    // subtitle and text.
	    String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
        String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
        String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
        //SUBTITLE
        String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
        int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
	    String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
        String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
        //TEXT
        String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
	    String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        // Body text uses the current mTextFontSize rather than a section setting, so
        // updateFontSize can change it later.
        String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
        String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");
        // Links reuse the subtitle font color.
        int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
        // background
        int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The list background color gets the section opacity folded in before it is written as
        // CSS.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor, backgroundOpacity)));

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

        // Content goes in last, so bracketed text inside the video content is never treated as a
        // placeholder.
        return mainHtml.replace("[CONTENT]", contentHtml);
    }

    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved "+ absoluteUrl);
        if (mWebView != null) {
            String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);",
                    photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            mWebView.loadUrl(jsCommand);
        }
    }

	private void startYoutubeStandAlonePlayer(String id, String url) {
		// An empty or null id does nothing, so the caller's fallback does not run either.
		if(id == null || id.length() == 0)
			return;
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), id);
		if(intent != null) {
            // If nothing can handle the player intent, the service-missing dialog is shown and the
            // URL opens through a view intent instead.
            if(Utils.canResolveIntent(getActivity(), intent)) {
                Utils.stopMediaPlayer();
                getActivity().startActivityForResult(intent, 101);
            }
			else {
				YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
                IntentUtils.doActionView(getActivity(), url);
            }
		}
	}
    
    @Override
    public void onScroll(int oldScroll, int newScroll){
    	// The host can be gone after detach, so forwarding is skipped then.
    	if(getActivity() != null)
    		((VideoDetailActivity)getActivity()).onScroll(oldScroll, newScroll);
    }

    @Override
	public void onDeepLinkingFailed(String url) {
        IntentUtils.doActionView(getActivity(), url);
	}

	public String getSectionId(){
    	return mSectionId;
    }

    /**
     * Only valid after onCreateView has set mWebView.
     */
    public int getScrollY(){
        return mWebView.getScrollY();
    }

}
