package com.obvizo.v2.fragments.sound;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.obvizo.v2.views.SoundPodcastPlayer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Fragment displaying a podcast cover and other info. Not to be confused with
 * {@link SoundPodcastPlayer}, which holds a layout including a podcast player
 * and a song title (the latter is a subcomponent of the former). Contains a
 * {@link WebView} displaying the podcast description.
 */
public class SoundPodcastDetailFragment extends Fragment implements
		GBLinksManager.DeepLinkListener, IDataManager.ImageListener,
		ObservableWebView.OnScrollChangedCallback {

	/**
	 * Fragment's tag, used for logging
	 */
	static final String TAG = SoundPodcastDetailFragment.class.getSimpleName();

	/**
	 * Duration of image "fade in" animation, in milliseconds
	 */
	private static int FADE_IN_TIME = 100;

	/**
	 * Width of borders around images
	 */
	private static int BORDER_WIDTH = 1;

	private String mSectionId;
	private GBSound mSound;
	private ArrayList<GBSound> mPlayList;

	private SoundPodcastPlayer mPlayer;
	private EqualizatorLayout equalizatorLayout;
	private LinearLayout llMainContainerEqualizator;
	private WebView mWebView;
	private ObservableScrollView mScrollView;

	/**
	 * JavaScript interface allowing to open images in a gallery from the
	 * webview
	 */
	private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

	/**
	 * HTML styling parameters.
	 */
	private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	private String htmlContent;

	/**
	 * Font size to use for displaying the description, in pixels
	 */
	private int mTextFontSize;

	/**
	 * Whether the site is right-to-left, and sound titles should be aligned
	 * accordingly
	 */
	private boolean mIsRtl = false;

	/**
	 * Height of the mini-player, in pixels.
	 */
	private int mMiniplayerHeight = 0;

	/**
	 * Arguments to enable / disable the skip / rewind buttons in the inner
	 * player.
	 */
	private boolean mIsLast = false;
	private boolean mIsFirst = true;

	private int scrollYCurrentNew = 0;
	private int scrollYCurrentOld = 1;
	private String mHeaderImageId;

	/**
	 * Constructor used by the framework. Deserializes the fragment's
	 * arguments from a bundle using the recoverBundle() method.
	 */
	public SoundPodcastDetailFragment() {
		// The framework calls this constructor and only then attaches the arguments, so onCreate
		// reads them again.
		this.recoverBundle(this.getArguments());
	}

	/**
	 * The keys written here must match the ones read in recoverBundle. The playlist is copied into
	 * an ArrayList because putParcelableArrayList only accepts that type. A null playList throws
	 * here.
	 */
	public SoundPodcastDetailFragment(String sectionId,
			List<GBSound> playList, GBSound sound, int textFontSize,
			boolean isFirstPodcast, boolean isLastPodcast) {
		super();
		Bundle args = new Bundle();

		args.putString("section_id", sectionId);
		args.putParcelable("sound", sound);
		args.putInt("text_size", textFontSize);
		args.putBoolean("isFirst", isFirstPodcast);
		args.putBoolean("isLast", isLastPodcast);
		ArrayList<GBSound> list = new ArrayList<>(playList);
		args.putParcelableArrayList("play_list", list);

		this.setArguments(args);
	}

	/**
	 * Deserializes the fragment's arguments from a bundle, if there is one
	 * 
	 * @param bundle
	 */
	private void recoverBundle(Bundle bundle) {
		// With no bundle, every field keeps its default, including mIsFirst = true and mIsLast =
		// false. A missing boolean key also reads as false.
		if (bundle != null) {
			mSectionId = bundle.getString("section_id");

			mSound = bundle.getParcelable("sound");
			mTextFontSize = bundle.getInt("text_size");

			mIsFirst = bundle.getBoolean("isFirst");
			mIsLast = bundle.getBoolean("isLast");

			mPlayList = bundle.getParcelableArrayList("play_list");
		}
	}

	/**
	 * Standard fragment life cycle method. Builds the HTML content and the
	 * list of photos that can be opened in the gallery.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read again here because by onCreate they are in place, whether set by
		// the other constructor or restored by the framework.
		this.recoverBundle(this.getArguments());

		mMiniplayerHeight = this.getResources().getDimensionPixelSize(
				R.dimen.sound_miniplayer_height);

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(this.mSectionId);

		htmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(htmlContent));

		LinkedHashMap<String, String> listPhoto = null;

		// Looks for an image whose URL has the same id as the thumbnail, so that tapping the cover
		// opens that image in the gallery instead of a separate "header" entry. mSound must be
		// non-null from here on.
		boolean isThumbnailInImages = false;
		listPhoto = new LinkedHashMap<String, String>();

		if (mSound.getOriginalThumbnail() != null
				&& !mSound.getOriginalThumbnail().isEmpty()) {
			if (mSound.getImages() != null && mSound.getImages().size() > 0) {
				int tabSize = mSound.getImages().size();
				for (int i = 0; i < tabSize; i++) {
					if (mSound.getImages() != null && tabSize > i
							&& mSound.getImages().get(i) != null
							&& mSound.getImages().get(i).getUrl() != null
							&& !mSound.getImages().get(i).getUrl().isEmpty()

							&& mSound.getOriginalThumbnail().split("\\?v=").length > 0
							&& mSound.getImages().get(i).getUrl().split("\\?v=").length > 0)
					{
						// The id is the second path segment after "/art/", once any "?v=" suffix
						// is cut off. For example, "/art/a/123/x.jpg?v=2" gives "a/123/x.jpg" and
						// then "123". The length checks keep every index in range. If several
						// images match, the last one sets mHeaderImageId.
						if (mSound.getOriginalThumbnail().split("\\?v=")[0]
								.split("/art/").length > 1
								&& mSound.getImages()
										.get(i)
										.getUrl()
										.split("\\?v=")[0]
										.split("/art/").length > 1

								&& mSound.getOriginalThumbnail().split("\\?v=")[0]
										.split("/art/")[1].split("/").length > 1
								&& mSound
										.getImages()
										.get(i)
										.getUrl()
										.split("\\?v=")[0]
										.split("/art/")[1].split("/").length > 1)
						{
							// Compares the image ids found in the thumbnail
							// and image urls
							if (mSound.getOriginalThumbnail().split("\\?v=")[0]
									.split("/art/")[1].split("/")[1]
									.equals(mSound.getImages().get(i).getUrl()
											.split("\\?v=")[0].split("/art/")[1]
											.split("/")[1])) {
								isThumbnailInImages = true;
								mHeaderImageId = mSound.getImages().get(i)
										.getId();

							}
						}
					}
				}
			}

			// With no match, the thumbnail is inserted before all other photos, so it comes first
			// in the gallery order kept by the LinkedHashMap.
			if (isThumbnailInImages == false) {
				listPhoto
						.put("header", new GBItemPhoto("thumb", mSound
								.getOriginalThumbnail()).getUrl());
				mHeaderImageId = "header";
			}
		}

		// Photos are keyed by id. A duplicate id replaces the URL but keeps the position of the
		// first entry.
		if (mSound != null && mSound.getImages() != null
				&& mSound.getImages().size() != 0) {
			int tabSize = mSound.getImages().size();
			for (int i = 0; i < tabSize; i++) {
				if (mSound.getImages().get(i) != null) {
					listPhoto.put(mSound.getImages().get(i).getId(), mSound
							.getImages().get(i).getUrl());
				}
			}
		}

		mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(
				getActivity(), listPhoto, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// It is registered on the application context, so onPause must unregister it on that same
		// context. The two calls have to stay paired.
		this.getActivity()
				.getApplicationContext()
				.registerReceiver(
						this.mMusicChangeReceiver,
						new IntentFilter(
								"com.obvizo.v2.utils.media.soundmanager.action"));
	}

	@Override
	public void onPause() {
		super.onPause();

		this.getActivity().getApplicationContext()
				.unregisterReceiver(this.mMusicChangeReceiver);
	}

	/**
	 * Displays the content ; The cover is displayed as a thumbnail, and
	 * displaying the description is left to the WebView below the player.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sound_podcast_detail_classic_fragment,
				container, false);

		Resources res = GBApplication.getAppResources();

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.player_page);
		mScrollView = (ObservableScrollView) v
				.findViewById(R.id.sound_scrollview);

		mScrollView
				.setBackgroundColor(UiUtils.addOpacity(
						Settings.getGbsettingsSectionDetailListbackgroundcolor(this.mSectionId),
						Settings.getGbsettingsSectionDetailListbackgroundopacity(this.mSectionId)));

		// The player page gets the screen height minus the status bar, so the cover and player
		// fill the first screen and the description starts below it.
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, res
						.getDisplayMetrics().heightPixels
						- res.getDimensionPixelSize(R.dimen.statusbar_height)));

		// ImageView image
		ImageView im = (ImageView) v.findViewById(R.id.sound_thumb);
		DataManager.instance().loadItemImage(mSound.getOriginalThumbnail(),
				im,
				DataManager.instance().getSettingsBitmap(
						Settings.getGbsettingsSectionsDefaultthumbImageUrl(this.mSectionId)));

		if (mSound.getOriginalThumbnail() != null
				&& !mSound.getOriginalThumbnail().isEmpty()) {
			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Displays the photo in the dedicated activity when
					// clicked.
					float density = SoundPodcastDetailFragment.this
							.getResources().getDisplayMetrics().density;

					// The cover's top is summed over the view and three ancestors, then turned
					// from pixels into dp. For example, 300 px at density 2 gives 150. The casts
					// assume a LinearLayout, RelativeLayout, LinearLayout parent chain; changing
					// the layout throws ClassCastException.
					mOpenPhotoJavascriptInterface.showDetailGalleryImage(
							mHeaderImageId, true,
							Math.round((v.getTop() + ((LinearLayout) (v
									.getParent())).getTop() + ((RelativeLayout) (v.getParent().getParent()))
									.getTop() + ((LinearLayout) (v.getParent()
									.getParent().getParent())).getTop())
									/ density),
							Math.round(v.getHeight() / density), 0, 0);
				}
			});
		}

		if (Settings.getGbsettingsSectionDetailCoverbordersenabled(this.mSectionId)) {
			im.setBackgroundColor(UiUtils.addOpacity(
					Settings.getGbsettingsSectionDetailPlayertintcolor(this.mSectionId),
					0.25f));
		}

		// Title
		TextView title = (TextView) v.findViewById(R.id.sound_title);
		title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(this.mSectionId));
		title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(this.mSectionId));
		title.setTypeface(DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionDetailTitlefontUrl(this.mSectionId)));
		title.setText(mSound.getTitle());

		// Date
		TextView date = (TextView) v.findViewById(R.id.sound_date);
		date.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(this.mSectionId));
		date.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(this.mSectionId));
		date.setTypeface(DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionDetailSubtitlefontUrl(this.mSectionId)));
		date.setText(mSound.getFormattedDate(
				CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4,
				mSound.getDate()));

		llMainContainerEqualizator = (LinearLayout) v
				.findViewById(R.id.llMainContainerEqualizator);
		equalizatorLayout = new EqualizatorLayout(getActivity());

		int colorEqualiztor = Settings.getGbsettingsSectionDetailEqualizerColor(this.mSectionId);
		float opacityEqualiztor = Settings
				.getGbsettingsSectionDetailEqualizerOpacity(this.mSectionId);

		equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(colorEqualiztor, opacityEqualiztor));
		boolean enableEqualiztor = Settings.getGbsettingsSectionDetailEqualizerEnabled(this.mSectionId);

		// The equalizer is always created and given to the player even when it is not shown, so
		// the receiver can start and stop it without a null check.
		if(enableEqualiztor)
			llMainContainerEqualizator.addView(equalizatorLayout);

		// Podcast Player
		mPlayer = (SoundPodcastPlayer) v.findViewById(R.id.sound_player);
		mPlayer.setPlayList(mPlayList);
		mPlayer.initUI(getActivity(), Settings.getGbsettingsSectionDetailPlayertintcolor(this.mSectionId), equalizatorLayout);
		mPlayer.setListener((SoundPodcastDetailActivity) getActivity());
		mPlayer.songChanged(mSound, false);

		// WebView
		mWebView = (WebView) v.findViewById(R.id.sound_webview);

		mScrollView.setOnScrollChangedCallback(this);

		// Player buttons
		mPlayer.setRewindEnabled(!mIsFirst);
		mPlayer.setForwardEnabled(!mIsLast);
		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {

		Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication
				.getAppContext());
		// A new client is built on every onStart, so imagesRequested starts false again and the
		// photos are requested again after each restart.
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {

			private boolean imagesRequested = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				List<GBItemPhoto> photos = mSound.getImages();

				// onPageFinished can fire more than once per load. The flag limits the photo
				// requests to one pass per client. Each result arrives through imageRetrieved.
				if (photos != null && !imagesRequested) {
					for (GBItemPhoto p : photos) {
						htmlContent = htmlContent.replaceAll(
								Pattern.quote(p.getUrl()), "");

						DataManager.instance().getItemPhoto(p.getId(),
								p.getUrl(), SoundPodcastDetailFragment.this,
								screenSizePixels.x, 10);
					}

					imagesRequested = true;
				}

				super.onPageFinished(view, url);

			}

			/**
			 * Method called when there is a click on a link. Delegates the work
			 * to the {@link GBLinksManager}.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView itself never navigates. Null or empty URLs
				// are ignored. Links the internal checker does not handle open through a view
				// intent. Failures are only logged.
				if (url != null && url.length() > 0) {
					try {
						if (GBLinksManager
								.instance()
								.launchInternalLinkChecking(
										getActivity(),
										SoundPodcastDetailFragment.this, url,
										mSectionId, false) == false) {
							IntentUtils.doActionView(getActivity(), url);
						}
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage());
					}
				}

				return true;
			}
		});

		mWebView.getSettings().setJavaScriptEnabled(true);

		// The gallery bridge is exposed to page scripts only from API 17. On older versions the
		// page cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface,
					"GalleryPicture");
		}

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8",
				null);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		if (Utils.hasHoneycomb_API11()) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		super.onStart();
	}

	/**
	 * Generates the HTML for the description of the page from the sound's
	 * description.
	 * 
	 * @return the HTML page to display in the WebView
	 */
	private String formatHtml() {
		int marginTop = 0;
		int marginBottom = 0;
		int marginLeft = 0;
		int marginRight = 0;

		String contentHtml = "<div class=\"content\">[CONTENT]</div>";
		contentHtml = mSound.replaceTagsInString(contentHtml);

		// add "max-width=\"100%\"" and "height=auto" to the img to keep the
		// proportion as width=100%
		contentHtml = contentHtml.replaceAll("<img ",
				"<img max-width=\"100%\" height=auto ");
		contentHtml = contentHtml.replaceAll("<iframe ",
				"<iframe max-width=\"100%\" height=auto ");

		String mainHtml = DataManager.instance().getStringFromResources(
				R.raw.sound_html);

		// Custom CSS
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(this.mSectionId);
		if (customCss != null) {
			// The custom CSS is inserted after every closing style tag, so it comes later in the
			// cascade than the template rules.
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">"
					+ customCss + "</style>");
		}

		// Margins
		mainHtml = mainHtml
				.replace(
						"[VIEWPORT]",
						String.format(
								"width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1",
								"device-width"));
		// Pattern.quote is required because the brackets would otherwise form a regex character
		// class and match single letters.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"),
				marginLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"),
				marginRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop
				+ "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"),
				marginBottom + "px");

		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"),
				mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"),
				mPaddingRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"),
				mPaddingTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"),
				mPaddingBottom + "px");

		// Title
		String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(this.mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(this.mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(this.mSectionId);
		// Right-to-left sections always align right, whatever alignment is configured.
		String titleAlign = (mIsRtl == true) ? "right" : Settings
				.getGbsettingsSectionDetailTitlefontAlign(this.mSectionId);
		String titleCssFont = Utils.fontCss(titleFontName, titleFontSize,
				titleFontColor, titleAlign);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager
				.instance().getItemsAbsoluteUrl(
						Settings.getGbsettingsSectionDetailTitlefontUrl(this.mSectionId)));

		// Subtitle
		String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(this.mSectionId);
		int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(this.mSectionId);
		int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(this.mSectionId);
		String subtitleAlign = (mIsRtl == true) ? "right" : Settings
				.getGbsettingsSectionDetailSubtitlefontAlign(this.mSectionId);
		String subtitleCssFont = Utils.fontCss(subtitleFontName,
				subtitleFontSize, subtitleFontColor, subtitleAlign);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName,
				DataManager.instance()
						.getItemsAbsoluteUrl(
								Settings.getGbsettingsSectionDetailSubtitlefontUrl(this.mSectionId)));

		// Text
		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(this.mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(this.mSectionId);
		String textAlign = (mIsRtl == true) ? "right" : Settings
				.getGbsettingsSectionDetailTextfontAlign(this.mSectionId);
		String textCssFont = Utils.fontCss(textFontName, mTextFontSize,
				textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager
				.instance().getItemsAbsoluteUrl(
						Settings.getGbsettingsSectionDetailTextfontUrl(this.mSectionId)));

		mainHtml = mainHtml.replace(
				"[FONT-FACE]",
				String.format("%s\n%s\n%s\n", titleFontFaceCss,
						subtitleFontFaceCss, textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"),
				titleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"),
				subtitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"),
				textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"),
				mTextFontSize + "px");

		// Links use the subtitle color.
		int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(this.mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"),
				UiUtils.colorForCss(linkColor));

		// Background color
		int backgroundColor = 0;

		float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(this.mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"),
				UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor,
						backgroundOpacity)));

		// Border
		int borderColor = Settings.getGbsettingsSectionsBordercolor(this.mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"),
				UiUtils.colorForCss(borderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"),
				BORDER_WIDTH + "px");

		// Separator
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(this.mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"),
				UiUtils.colorForCss(separatorColor));

		String separatorStyle = UiUtils.borderTypeForCss(
				Settings.getGbsettingsSectionsSeparatortype(this.mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"),
				separatorStyle);

		// Content
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

		// Url's replace
		List<GBItemPhoto> photos = mSound.getImages();
		// Every photo URL is removed from the page. Each image is later supplied from a local file
		// through fadeIn in imageRetrieved.
		if (photos != null) {
			for (GBItemPhoto p : photos) {
				mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
			}
		}

		return mainHtml;
	}

	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);

		if (mWebView != null) {
			// Calls the javascript function "fadeIn". See sound_html
			// resource.
			String jsCommand = String.format(Locale.US,
					"javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://"
							+ absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mWebView.loadUrl(jsCommand);
		}
	}

	/**
	 * Returns the sound this fragment contains
	 * 
	 * @return the sound
	 */
	public GBSound getSound() {
		return mSound;
	}

	/**
	 * Forwards the scroll to the activity so that it can update the
	 * miniplayer, and refreshes the inner player when it comes back on screen.
	 */
	@Override
	public void onScroll(int oldY, int newY) {
		// Big-y means down screen. The miniplayer must be activated if the
		// inner player's bottom band has just been scrolled offscreen
		// (compared with the old position).
		int podcastPlayerBottom = mPlayer.getBottom() - newY;
		int oldPodcastPlayerBottom = mPlayer.getBottom() - oldY;

		// Sends the signal for the activity to update the miniplayer
		((SoundPodcastDetailActivity) getActivity()).onScroll(oldY, newY,
				podcastPlayerBottom);

		// Refreshes the player UI when its bottom gets back below the
		// miniplayer
		if (oldPodcastPlayerBottom < mMiniplayerHeight
				&& podcastPlayerBottom > mMiniplayerHeight) {
			mPlayer.refreshUIWithoutPostingRunnable();
		}
		// Kept so getScrollYCurrentNew can restore the position later.
		scrollYCurrentOld = oldY;
		scrollYCurrentNew = newY;

	}

	/**
	 * Besides returning the stored value, this scrolls the view back to it.
	 */
	public int getScrollYCurrentNew() {
		if (mScrollView != null) {
			mScrollView.scrollTo(0, scrollYCurrentNew);
		}
		return scrollYCurrentNew;
	}

	public int getScrollYCurrentOld() {
		return scrollYCurrentOld;
	}

	/**
	 * Returns a fixed fallback while there is no player or it has not been laid out yet (bottom
	 * 0).
	 */
	public int getPodcastPlayerBottom() {
		if (mPlayer != null && mPlayer.getBottom() != 0)
			return mPlayer.getBottom();
		else
			return 3000;
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}

	public void refreshPlayerUI() {
		if (mPlayer != null) {
			mPlayer.refreshUI();
		}
	}

	/**
	 * Method called by the stack activity in order to update the contained
	 * player details if the podcast is changed from the miniplayer. Also
	 * updates the rewind and forward buttons by enabling or disabling them if
	 * necessary
	 * 
	 * @param position
	 */
	public void updateFromActivity(int position, Boolean shouldAutoplay) {
		// position must be between 0 and size - 1; it is not checked. With a single item, both
		// rewind and forward end up disabled.
		if (mPlayList == null || mPlayList.size() == 0) {
			return;
		}

		GBSound sound = mPlayList.get(position);

		if (sound != null) {
			mPlayer.songChanged(sound, shouldAutoplay);
		}

		mPlayer.setRewindEnabled(position != 0);
		mPlayer.setForwardEnabled(position == mPlayList.size() - 1 ? false
				: true);

	}

	private BroadcastReceiver mMusicChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// The broadcast must carry extras with a non-null "action" string; otherwise the
			// switch throws. Any action other than "auto_next" is ignored.
			String action = (String) extras.get("action");
			GBLog.e("Activity received : ", action);

			switch (action) {
			case "auto_next":
				// Listener for the auto-next feature. Updates the inner player
				// if the next podcast has been started from the miniplayer
				refreshPlayerUI();
				if (mPlayer.isPlaying(mSound.getStreamUrl())) {
					equalizatorLayout.start();
				} else {
					equalizatorLayout.stop();
				}
				break;
			}
		}
	};

	/**
	 * Returns the fragment's section id
	 * 
	 * @return the section id
	 */
	public String getSectionId() {
		return mSectionId;
	}

	/**
	 * Returns the location of the top of the web view.
	 * 
	 * @return the web view top, relative to its parent's parent
	 */
	public int getWebViewTop() {
		// The parent must be a LinearLayout for this cast, and onCreateView must have run first.
		int top = mWebView.getTop();
		top += ((LinearLayout) (mWebView.getParent())).getTop();
		return top;
	}

	/**
	 * Straight from the connected layout, returns the current Y scrolling
	 * location.
	 * 
	 * @return the scroll view's scroll Y
	 */
	public int getScrollViewScrollY() {
		return mScrollView.getScrollY();
	}
}
