/*
 * Shows one article in a WebView, built from a raw HTML template filled with the section's
 * settings and the article's own template. onCreate reads the arguments and builds the page
 * string, onCreateView finds the web view, and onStart sets up the clients and JavaScript bridges
 * and loads the page. onCreate must run first, because onStart only loads the stored string. When
 * the page finishes, it applies the font size, lays tappable overlays over iframes, and asks
 * DataManager for each photo. DataManager answers through imageRetrieved, which fades the local
 * file into the page. Taps on links go first to the deep-link manager, then to a video-id check,
 * and otherwise to an external view. Scroll changes are passed on to the host activity.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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

/**
 * Implements three callbacks: deep-link failure from the links manager, photo arrival from the
 * data manager (requested in onPageFinished), and scroll changes from the web view (registered in
 * onCreateView).
 */
public class ArticleDetailClassicFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {
	static final String TAG = ArticleDetailClassicFragment.class.getSimpleName();
	private String mSectionId;
	private GBArticle mArticle;
	private ObservableWebView mWebView;
	/**
	 * Zero means no size is known yet, and onPageFinished then skips the setFontSize call;
	 * otherwise it holds the text size used in the template and in later resizes.
	 */
	private int mTextFontSize = 0;
	/**
	 * These pixel values fill the template's padding placeholders; of the four, only
	 * mPaddingBottom changes, when formatHtml adds the extra bottom padding to it.
	 */
	private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	/**
	 * Extra bottom padding in pixels, taken from the arguments; formatHtml converts it to dp
	 * before adding it to mPaddingBottom.
	 */
	private int mAditionnalPaddingBottom = 0;
	private int mMarginTop = 0;
	private boolean mIsRtl = false;
	private static int FADE_IN_TIME = 100;
	private static int BORDER_WIDTH = 1;
	/**
	 * The page built by formatHtml; loadWV later rewrites its first padding-top value, and
	 * onPageFinished strips photo URLs from it again.
	 */
	private String htmlContent;
	/**
	 * Set once the first finished page has requested the photos, so later page-finished events do
	 * not ask again; onStop clears it so a restarted fragment asks once more.
	 */
	private boolean imagesRequested;
	private Handler mHandler = new Handler();
	private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
	/**
	 * The original link of the last video sent to the standalone player, also written into the
	 * arguments under "youtubeUrlRecover" so recoverBundle restores it; onActivityResult opens it
	 * if the player fails.
	 */
	private String urlYoutubeVideoToRecover;
	private int navbarHeight;

	private float screenDensity;

	public ArticleDetailClassicFragment(){
		recoverBundle(getArguments());
	}

	/**
	 * Crée le fragment et enregistre ses arguments
	 */
	public ArticleDetailClassicFragment(String sectionId, GBArticle article, int mAritcleTextSize, int aditionnalPaddingBottom) {
		// These keys must match the ones read back in recoverBundle.
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("article", article);
		args.putInt("text_size", mAritcleTextSize);
		args.putInt("padding_bottom", aditionnalPaddingBottom);
		setArguments(args);
	}

	/**
	 * Does nothing when the bundle is null; otherwise it also reads the text size from shared
	 * preferences, using -1 as the "not stored" marker, and then falls back to the host activity,
	 * which must be an ArticleDetailActivity for the cast to work.
	 */
	private void recoverBundle(Bundle bundle) {
		if (bundle != null) {
			mSectionId = bundle.getString("section_id");
			mArticle = bundle.getParcelable("article");
			mAditionnalPaddingBottom = bundle.getInt("padding_bottom");
			urlYoutubeVideoToRecover = bundle.getString("youtubeUrlRecover");

			SharedPreferences sharedpreferences = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
			mTextFontSize = sharedpreferences.getInt("textSize", -1);
			if (mTextFontSize == -1) {
				mTextFontSize = ((ArticleDetailActivity) getActivity()).getmArticleTextSize();
			}
		}
	}

	//Redimensionne le texte du webview
	public void updateFontSize(int newsize) {
		// The size is stored first, so a page loaded later still gets it in onPageFinished; the
		// call runs a setFontSize function that the loaded page must define.
		mTextFontSize = newsize;
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize(" + newsize + ");");
		}
	}

	/*-----------------------------------------------------*
	 * #Lifecycle
	 *------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read here so that mSectionId and mArticle are set before the settings
		// lookups and formatHtml below.
		recoverBundle(getArguments());

		//Récupération des marges du fragment s'il y en a
		mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		// mMarginTop and mIsRtl must be set before formatHtml runs, because it reads both, for the
		// top margin and for forcing right alignment.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// check if screen is density is not null, otherwise set density to 1 by default
		screenDensity = getResources().getDisplayMetrics().density;
		// The cast truncates: a density of 0.75 gives 0 and is replaced by 1, while 1.5 gives 1
		// and the original 1.5 is kept.
		screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;

		//Formatage de l'html à partir du template
		htmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(htmlContent));

		// Maps each photo id to its URL in the article's order, since LinkedHashMap keeps
		// insertion order; null entries are skipped, and a repeated id keeps its first position
		// but takes the last URL.
		LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();
		if (mArticle != null && mArticle.getImages() != null && mArticle.getImages().size() != 0) {
			final int tabSize = mArticle.getImages().size();
			for (int i = 0; i < tabSize; i++) {
				if (mArticle.getImages().get(i) != null) {
					listImagesUrl.put(mArticle.getImages().get(i).getId(), mArticle.getImages().get(i).getUrl());
				}
			}
		}
		// The photo map backs the JavaScript bridge that onStart registers under the name
		// "GalleryPicture".
		mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.article_detail_classic_fragment, container, false);
		//Instanciation du webview
		mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
		// Each scroll change reaches onScroll, which passes it on to the host activity.
		mWebView.setOnScrollChangedCallback(this);
		return v;
	}

	@TargetApi(11)
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from API 11, so older devices skip them.
		if (Utils.hasHoneycomb_API11()) {
			mWebView.onPause();
		}
	}

	@TargetApi(11)
	@Override
	public void onResume() {
		super.onResume();
		if (Utils.hasHoneycomb_API11()) {
			mWebView.onResume();
		}
	}


	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		// The screen width in pixels is sent as the requested width of every photo below.
		final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
		//Ajout du WebChromeClient
		mWebView.setWebChromeClient(new CustomWebChromeClient());

		// Ajout de la fonction callback,
		// appelée lorsque la création de la page est terminé
		mWebView.setWebViewClient(new CustomWebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can run more than once for one page, so the imagesRequested flag
				// guards the photo requests.
				final List<GBItemPhoto> photos = mArticle.getImages();

				if (mTextFontSize != 0) {
					updateFontSize(mTextFontSize);
				}

				// The iframe overlays are built here and built again after each photo arrives.
				handleIframes(mWebView);

				//Pour tous les éléments photos
				if (photos != null && !imagesRequested) {
					for (GBItemPhoto p : photos) {
						// Only photos with a valid URL are requested; DataManager reports each one
						// back through imageRetrieved with its id and a local file path.
						if (Utils.isStringValid(p.getUrl())) {

							//Modification du html :
							//on retire l'url de la photo pour remplacer l'image par notre propre vue
							htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");

							//Obtention de l'image à partir du manager
							DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), ArticleDetailClassicFragment.this, screenSizePixels.x,
									10);

						}
					}

					//On notifie via un flag que les images ont été demandées au manager
					//pour éviter les demandes multiples
					imagesRequested = true;
				}

				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Always returns true, so the web view never follows a link itself. The order is:
				// internal deep link, then a video id found in the URL, then an external view. An
				// exception at any step is only logged.
				if (url != null && url.length() > 0) {
					GBLog.d(TAG, "override url: " + url);
					try {
						boolean linkCatched = GBLinksManager.instance().launchInternalLinkChecking(ArticleDetailClassicFragment.this.getActivity(), ArticleDetailClassicFragment.this, url, mSectionId,
								false);
						if (!linkCatched) {
							String youTubeUrl = getYoutubeUrl(url);
							if (youTubeUrl != null) {
								startYoutubeStandAlonePlayer(youTubeUrl, url);
							} else {
								// open url if deep linking failed (url not handled by app)
								IntentUtils.doActionView(ArticleDetailClassicFragment.this.getActivity(), url);
							}
						}
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage());
					}
				}

				return true;
			}
		});

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach these Java objects through the names "VideoHTML5" and
		// "GalleryPicture".
		mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");
		mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
		//sets whether vertical scrollbar will overlay the webview or not
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The top padding passed to loadWV is the navbar height in pixels plus the top margin in
		// dp scaled to pixels by the density.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Chargement du HTML formaté dans le WebView
		loadWV(navbarHeight + (int) (mMarginTop * screenDensity));
		if (Utils.hasHoneycomb_API11()) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// super.onStart is called last, after the web view has been fully set up and the page load
		// has started.
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		imagesRequested = false;
	}

	/**
	 * Load the parsed/formated html in the webview
	 */
	private void loadWV(int paddintTop) {
		// The pixel padding is divided by the truncated density. For example, navbar 168 px plus
		// margin 10 × density 3 gives 198, and 198 / 3 gives padding-top:66px. Only the first
		// padding-top:Npx in the page is rewritten.
		screenDensity = screenDensity == 0 ? 1f : screenDensity;
		htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + paddintTop / (int) screenDensity + "px");
		GBLog.d(TAG, "htmlContent = " + htmlContent);
		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
	}

	/**
	 * Formate le html pour l'intégration dans le WebView
	 */
	private String formatHtml() {
		//Récupération des marges
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
		// The padding is added rather than assigned, so each call adds the extra bottom padding
		// (converted to dp by UiUtils) once more.
		mPaddingBottom += UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity());

		String mainHtml;

		//On récupère le chapeau et l'article pour modifier les tag <img ></img> et <iframe></iframe>
		//pour éviter que certaines photos dépassent de l'écran
		String secondRow = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
		// The article fills its own placeholders in the section's detail template; this becomes
		// the page body.
		secondRow = mArticle.replaceTagsInString(secondRow);
		// Only lowercase opening tags followed by a space match, so "<IMG" or "<img\n" stay
		// unchanged.
		secondRow = secondRow.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		secondRow = secondRow.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");


		//On remplace le template Html par les données
		mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);

		//On remplace le Css par défaut s'il y en a un de défini
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		// String.replace acts on every "</style>". The custom CSS goes after each closing tag, and
		// the hide-photos rule below then goes before every closing tag, including the one just
		// added.
		if (customCss != null) {
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
		}
		if (Settings.getGbsettingsSectionDetailHidephotos(mSectionId)) {
			mainHtml = mainHtml.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");
		}
		String viewport = "device-width";
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", viewport));
		// Pattern.quote makes the square brackets literal, and replaceAll fills every copy of the
		// placeholder.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

		/*************/
		//Modifier la fonte du titre et du css associé
		String fontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int fontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int fontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		// In right-to-left sections, title, subtitle and text are all forced to right alignment,
		// whatever the settings say.
		String alignStyle = (mIsRtl) ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
		String titleStyle = Utils.fontCss(fontName, fontSize, fontColor, alignStyle);
		String titleFont = Utils.fontFaceCss(fontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		/*************/
		//Modifier la fonte du sousTitre et du css associé

		fontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		fontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		fontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		alignStyle = (mIsRtl) ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
		String subTitleStyle = Utils.fontCss(fontName, fontSize, fontColor, alignStyle);
		String subTitleFont = Utils.fontFaceCss(fontName, DataManager.instance()
				.getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		/*************/
		//Modifier la fonte du texte et du css associé
		fontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		fontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		alignStyle = (mIsRtl) ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		// The body text uses mTextFontSize from the preferences or the activity, not a size from
		// the section settings.
		String textStyle = Utils.fontCss(fontName, mTextFontSize, fontColor, alignStyle);
		String textFont = Utils.fontFaceCss(fontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		// set FONT-FACEs in Hmtl
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFont, subTitleFont, textFont));
		// set CSS styles
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleStyle);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subTitleStyle);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textStyle);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

		/*************/
		//Modifier la couleur des liens, le fond d'écran de l'article et le css associé
		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link colour of 0 counts as unset, and the subtitle colour is used instead.
		if (linkColor == 0) {
			linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
		float backgroudnOpacity = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);
		// The opacity setting is merged into the colour before it is turned into a CSS value.
		backgroundColor = UiUtils.addOpacity(backgroundColor, backgroudnOpacity);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

		String hrStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), hrStyle);

		// The content is inserted only after all other placeholders are filled, so
		// placeholder-like text inside the article stays as it is.
		mainHtml = mainHtml.replace("[CONTENT]", secondRow);

		//On retire les urls des photos, elles sont chargées ensuite via imageRetrieved
		List<GBItemPhoto> photos = mArticle.getImages();
		// Removing photo URLs stops the web view from loading them itself; imageRetrieved later
		// fills them in from local files.
		if (photos != null) {
			for (GBItemPhoto p : photos) {
				if (Utils.isStringValid(p.getUrl())) {
					mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");

				}
			}
		}

		return mainHtml;
	}


	/**
	 * First hides the overlays from any earlier run (class "labonnette"). Then, over each iframe,
	 * it adds a link to the iframe's src that wraps a transparent div of the same size and
	 * position. A tap on an iframe then goes through shouldOverrideUrlLoading. Hidden overlays
	 * stay in the page, so each run adds a new set.
	 */
	private void handleIframes(WebView webView) {
		String js = "javascript:" +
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

		webView.loadUrl(js);
	}

	@Override
	public void imageRetrieved(String id, String pathToImage) {
		GBLog.i(TAG, "Image retrieved " + pathToImage);
		if (mWebView != null) {
			// add uri scheme to pathToImage, this parameter is mandatory
			String command = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", id, "file://" + pathToImage, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + command);
			mWebView.loadUrl(command);
		}

		// One second later the iframe overlays are rebuilt, so they follow any layout change from
		// the inserted photo.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handleIframes(mWebView);
			}
		}, 1000);

	}

	private void startYoutubeStandAlonePlayer(String youtubeVideoId, String url) {
		// A null or empty id does nothing. Otherwise the link is stored before launch so that a
		// failure in onActivityResult can still open it.
		if (youtubeVideoId != null && youtubeVideoId.length() != 0) {
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), youtubeVideoId);
			if (intent != null) {
				this.urlYoutubeVideoToRecover = url;
				// Writing to the arguments keeps the link across fragment recreation;
				// recoverBundle reads it back.
				getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);

				if (canResolveIntent(intent)) {
					//arret du mediaplayer
					Utils.stopMediaPlayer();

					// The result comes back with request code 101, which onActivityResult checks.
					getActivity().startActivityForResult(intent, 101);
				} else {
					// Could not resolve the intent - must need to install or update the YouTube API service.
					YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
				}
			}
		}
	}

	/**
	 * Check if there is a native application that can handle the intent.
	 */
	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		// True only when at least one installed activity can handle the intent.
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	/**
	 * Returns null when there is no match. For a URL with the parameter followed by "=abc123&t=5",
	 * group 1 is "abc123".
	 */
	private String getYoutubeUrl(String url) {
		// Pattern correspondant à l'ID, selon ObviZo le parametre contenant l'id sera "goodbarberyoutube"
		// L'ID sera considéré comme tout ce qui suit goodbarberyoutube jsuqu'à la fin ou jusque l'apparition d'un & ou d'un ?
		Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
		Matcher m = p.matcher(url);
		String idYoutubeVideo = null;
		if (m.find()) {
			idYoutubeVideo = m.group(1);
		}
		return idYoutubeVideo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only failed results of the standalone player launch are handled here. A recoverable
		// error shows the library's dialog, any other error is logged, and both then open the
		// original link.
		if (requestCode == 101) {
			if (resultCode != Activity.RESULT_OK) {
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
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		// When the links manager cannot handle a link, it is opened through an external view.
		IntentUtils.doActionView(getActivity(), url);
	}

	public String getSectionId() {
		return mSectionId;
	}

	@Override
	public void onScroll(int old, int scrollY) {
		// The activity may be null once the fragment is detached, so scroll events are then
		// dropped.
		if (getActivity() != null) {
			((ArticleDetailActivity) getActivity()).onScroll(old, scrollY);
		}
	}

	public int getWebViewScrollY() {
		// Adds the web view's top offset in its parent, so the value is measured from the top of
		// the fragment layout rather than from the web view.
		return mWebView.getScrollY() + mWebView.getTop();
	}

}
