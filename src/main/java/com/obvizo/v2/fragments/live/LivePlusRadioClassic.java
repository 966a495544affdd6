/*
 * Runs a live radio screen: a horizontal pager of recently played tracks, a header with the
 * selected track's author and title, a volume slider bound to the music stream, and an off-air
 * view with description and image. Settings come from section settings or a Properties map, and
 * are written into the fragment's arguments so the no-argument constructor can rebuild them
 * through recoverBundle. Once started, a runnable on the handler syncs the volume and requests the
 * latest items; both itemsRetrieved and itemsNotRetrieved post it again after 30 seconds, and
 * onStop removes it. refreshUI ties playback state to the equalizer animation and to a
 * shared-preferences entry naming the params file of the playing live.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.LiveplusClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;
import com.obvizo.v2.views.EqualizatorLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

public class LivePlusRadioClassic extends LiveClassic implements SeekBar.OnSeekBarChangeListener, IDataManager.ItemsListener
{
	private static final String TAG = LivePlusRadioClassic.class.getSimpleName();
	
	private ImageView mShareButton;
	private ImageView mPurchaseButton;
	private ImageView mOffImage;
	private TextView mTitle;
	private TextView mAuthor; 
	private ImageView mBlurredBackground;
	private CustomViewPager pager;
	private WebView liveDescription;
	private SeekBar mVolumeBar;
	private AudioManager mAudioManager;
	
	/**
	 * Caps how many accepted items one fetch may place in the pager; 5 unless settings, properties
	 * or the bundle say otherwise.
	 */
	private int mMaxItemsAllowedInSlidePager = 5;
	/**
	 * Items shown in the pager, rebuilt on every fetch in the reverse of the order they were
	 * received.
	 */
	private ArrayList<GBLivePlus> mLiveItems = new ArrayList<GBLivePlus>();
	/**
	 * Index into mLiveItems of the track shown in the header; written only by setSelection.
	 */
	public int currentIndex = 0;
	private LiveplusClassicInfosCellAdapter pagerAdapter;
	/**
	 * Built anew in each onStart; the same instance is posted for the first run, re-posted for the
	 * 30-second refreshes and removed in onStop.
	 */
	private Runnable mRunnable;

	private Handler handler = new Handler();
	
	//Equilizer
	private EqualizatorLayout mEqualizatorLayout;
	
	/**
	 * Only the Properties constructor sets this, and saveBundle does not write it, so a fragment
	 * rebuilt from its arguments keeps the empty default.
	 */
	private String mParamsFilename = "";
	
	private int mMarginLeft = 0;
	private int mMarginTop = 0;
	private int mMarginRight = 0;
	private int mMarginBottom = 0;
	protected boolean mIsLivePlus = false;
	/**
	 * Set true on every onCreateView so that the first successful fetch after a new view jumps the
	 * pager to its last page.
	 */
	private boolean isTheFirstDataUpdate;
	
	private String mSubtitlefont;
	private int mSubtitleColor;
	private int mSubtitleSize;
	private String mTextfont;
	private int mTextFontColor;
	private int mTextSize;
	private String mContentUrl;
	private int mPlayerTintColor;
	private int mOverlayColor;
	private String mLiveDefaultThumb;
	private boolean mHistoryEnabled;
	private float mEquilizerOpacity;
	private int mEquilizerColor;
	private boolean mEquilizerEnabled;
	protected int mTitleColor;
	protected int mTitleSize;
	protected String mTitlefont;

	protected String mTitleFontName;
	private String mLiveTitleString;
	private String mLiveOffDescription;
	private String mLiveOffBackgroundImage;
	
	//Arguments name
	protected static final String  ARG_SUBTITLEFONT = "subtitleFont";
	private static final String ARG_NBITEMS = "nbItems";
	private static final String ARG_MARGIN_BOTTOM = "margin-bottom";
	private static final String ARG_MARGIN_TOP = "margin-top";
	private static final String ARG_MARGIN_RIGHT = "margin-right";
	private static final String ARG_MARGIN_LEFT = "margin-left";
	private static final String ARG_TEXTSIZE = "textSize";
	private static final String ARG_TEXTFONT = "textFont";
	private static final String ARG_SUBTITLESIZE = "subtitleSize";
	private static final String ARG_SUBTITLECOLOR = "subtitleColor";
	private static final String ARG_C_URL = "contentUrl";
	private static final String ARG_TEXTCOLOR = "textColor";
	private static final String ARG_IS_LIVE_PLUS = "isLivePLus";
	private static final String ARG_TITLE_FONT = "titleFont";
	private static final String ARG_TITLE_SIZE = "titleSize";
	private static final String ARG_TITLE_COLOR = "titleColor";
	private static final String ARG_FONT_NAME = "titleFontName";
	private static final String ARG_LIVETITLE = "liveTitle";
	private static final String ARG_LIVETITLE_DESCRIPTION = "liveOffDescription";
	private static final String ARG_LIVEOFF_BACKGROUND_IMAGE = "liveOffBackgroundImage";
	private static final String ARG_PLAYERTINT_COLOR = "playerTintColor";
	private static final String ARG_LIST_BACKGROUND = "listBackgroundColor";
	private static final String ARG_LIVE_DEFAULT_THUMB = "liveDefaultThumb";
	private static final String ARG_HISTORY_ENABLED = "historyEnabled";
	private static final String ARG_EQUILIZER_OPACITY = "equalizerOpacity";
	private static final String ARG_EQUILIZER_COLOR = "equalizerColor";
	private static final String ARG_EQUILIZER_ENABLED = "equalizerEnabled";
	
	/**
	 * Reads back every key written by saveBundle; with a null bundle the field initializers stay.
	 * Keys read without a default give 0, false or null when absent.
	 */
	@Override
	protected void recoverBundle(Bundle b)
	{
		super.recoverBundle(b);
		if(b != null)
		{
			mMaxItemsAllowedInSlidePager = b.getInt(ARG_NBITEMS, 5);
			mSubtitlefont = b.getString(ARG_SUBTITLEFONT);
			mSubtitleSize = b.getInt(ARG_SUBTITLESIZE,16);
			mSubtitleColor = b.getInt(ARG_SUBTITLECOLOR,Color.BLACK);
			mTextfont = b.getString(ARG_TEXTFONT);
			
			mTextSize = b.getInt(ARG_TEXTSIZE,16);
			mTextFontColor = b.getInt(ARG_TEXTCOLOR,Color.BLACK);
			mContentUrl = b.getString(ARG_C_URL);
			mMarginBottom = b.getInt(ARG_MARGIN_BOTTOM);
			mMarginTop = b.getInt(ARG_MARGIN_TOP);
			mMarginRight = b.getInt(ARG_MARGIN_RIGHT);
			mMarginLeft = b.getInt(ARG_MARGIN_LEFT);
			mIsLivePlus = b.getBoolean(ARG_IS_LIVE_PLUS,false);
			mTitlefont = b.getString(ARG_TITLE_FONT);
			mTitleSize = b.getInt(ARG_TITLE_SIZE,16);
			mTitleColor = b.getInt(ARG_TITLE_COLOR,Color.BLACK);
			mTitleFontName = b.getString(ARG_FONT_NAME);
			mLiveTitleString = b.getString(ARG_LIVETITLE);
			mLiveOffDescription = b.getString(ARG_LIVETITLE_DESCRIPTION);
			mLiveOffBackgroundImage = b.getString(ARG_LIVEOFF_BACKGROUND_IMAGE);
            mPlayerTintColor = b.getInt(ARG_PLAYERTINT_COLOR);
			mOverlayColor = b.getInt(ARG_LIST_BACKGROUND);
			mLiveDefaultThumb = b.getString(ARG_LIVE_DEFAULT_THUMB);
			mHistoryEnabled = b.getBoolean(ARG_HISTORY_ENABLED);
			mEquilizerOpacity = b.getFloat(ARG_EQUILIZER_OPACITY);
			mEquilizerColor = b.getInt(ARG_EQUILIZER_COLOR);
			mEquilizerEnabled = b.getBoolean(ARG_EQUILIZER_ENABLED);

		}
	}

	/**
	 * Writes the same key set that recoverBundle reads; adding a field to one method without the
	 * other loses it when the fragment is rebuilt.
	 */
	@Override
	protected void saveBundle()
	{
		super.saveBundle();
		Bundle args = createOrGetBundle();

		args.putInt(ARG_NBITEMS, mMaxItemsAllowedInSlidePager);
		args.putString(ARG_SUBTITLEFONT, mSubtitlefont);
		args.putInt(ARG_SUBTITLESIZE, mSubtitleSize);
		args.putInt(ARG_SUBTITLECOLOR, mSubtitleColor);
		args.putString(ARG_TEXTFONT, mTextfont);
		args.putInt(ARG_TEXTSIZE, mTextSize);
		args.putInt(ARG_TEXTCOLOR, mTextFontColor);
		args.putString(ARG_C_URL, mContentUrl);
		args.putInt(ARG_MARGIN_BOTTOM, mMarginBottom);
		args.putInt(ARG_MARGIN_TOP, mMarginTop);
		args.putInt(ARG_MARGIN_LEFT, mMarginLeft);
		args.putInt(ARG_MARGIN_RIGHT, mMarginRight);
		args.putBoolean(ARG_IS_LIVE_PLUS, mIsLivePlus);
		args.putString(ARG_TITLE_FONT, mTitlefont);
		args.putInt(ARG_TITLE_SIZE, mTitleSize);
		args.putInt(ARG_TITLE_COLOR, mTitleColor);
		args.putString(ARG_FONT_NAME, mTitleFontName);
		args.putString(ARG_LIVETITLE, mLiveTitleString);
		args.putString(ARG_LIVETITLE_DESCRIPTION, mLiveOffDescription);
		args.putString(ARG_LIVEOFF_BACKGROUND_IMAGE, mLiveOffBackgroundImage);
        args.putInt(ARG_PLAYERTINT_COLOR, mPlayerTintColor);
		args.putInt(ARG_LIST_BACKGROUND, mOverlayColor);
		args.putString(ARG_LIVE_DEFAULT_THUMB, mLiveDefaultThumb);
		args.putBoolean(ARG_HISTORY_ENABLED, mHistoryEnabled);
		args.putFloat(ARG_EQUILIZER_OPACITY, mEquilizerOpacity);
		args.putInt(ARG_EQUILIZER_COLOR, mEquilizerColor);
		args.putBoolean(ARG_EQUILIZER_ENABLED, mEquilizerEnabled);
		
		setArguments(args);
	}

	/**
	 * Only the arguments already present at construction are read here; a fragment restored with
	 * no arguments keeps the field defaults.
	 */
	public LivePlusRadioClassic(){
		super();
		recoverBundle(getArguments());
	}
	
	public LivePlusRadioClassic(String pSectionId)
	{
		super(pSectionId);
		
		// data
		mMaxItemsAllowedInSlidePager = Settings.getGbsettingsSectionsNbitems(pSectionId);
		mSubtitlefont = Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mTextfont = Settings.getGbsettingsSectionsTextfontUrl(pSectionId);
		mTextFontColor = Settings.getGbsettingsSectionsTextfontColor(pSectionId);
		mTextSize = Settings.getGbsettingsSectionsTextfontSize(pSectionId);
		mContentUrl = Settings.getGbsettingsSectionsContentUrl(pSectionId);

		mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionId, true);
		mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionId, true);
		mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionId, true);
		mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionId, true);
		
		mPlayerTintColor = Settings.getGbsettingsSectionsPlayertintcolor(pSectionId);
		mOverlayColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId);
		// The settings list background gets an opacity of 0.6 before being stored, so the saved
		// value already includes it.
		mOverlayColor = UiUtils.addOpacity(mOverlayColor,0.6f);
		
		mLiveDefaultThumb = Settings.getGbsettingsSectionsLivedefaultthumbImageUrl(pSectionId);
		mHistoryEnabled = Settings.getGbsettingsSectionsHistoryenabled(pSectionId);
		
		mEquilizerOpacity = Settings.getGbsettingsSectionsEqualizeropacity(pSectionId);
		
		mEquilizerColor = Settings.getGbsettingsSectionsEqualizercolor(pSectionId);
		
		mEquilizerEnabled = Settings.getGbsettingsSectionsEqualizerenabled(pSectionId);
		
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mTitlefont = Settings.getGbsettingsSectionsTitlefontUrl(pSectionId);
		
		mTitleFontName =Settings.getGbsettingsSectionsTitlefontFonttype(pSectionId);
		mLiveTitleString =Settings.getGbsettingsSectionsLivetitle(pSectionId);
		
		mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionId);
		mLiveOffBackgroundImage = Settings.getGbsettingsSectionsLiveoffBackgroundimageImageurl(pSectionId);
		
		// Pushes content below the navigation bar by adding its pixel height to the top margin;
		// the result is what gets saved.
		mMarginTop += GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.navbar_height);
		
		// Must come last so every value set above reaches the arguments bundle.
		saveBundle();
	}
	
	/**
	 * Each numeric or colour value falls back to the given default through
	 * Utils.getValidSectionProperty, but Integer.parseInt and Color.parseColor still throw on a
	 * malformed value. History and equalizer opacity and enabled flags are not read here, so they
	 * stay false or 0.
	 */
	public LivePlusRadioClassic(String pSectionId, Properties pParams)
	{
		super(pSectionId, pParams);

		mMaxItemsAllowedInSlidePager = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("nbItems"), "5"));
		mSubtitlefont = pParams.getProperty("subtitleFont", null);
		mSubtitleColor = Color.parseColor(Utils.getValidSectionProperty(pParams.getProperty("subtitleColor"), "#000000"));
		mSubtitleSize = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("subtitleSize"), "14"));
		mTextfont = pParams.getProperty("textFont", null);
		mTextFontColor = Color.parseColor(Utils.getValidSectionProperty(pParams.getProperty("textColor"), "#000000"));
		mTextSize = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("textSize"), "13"));
		mContentUrl = pParams.getProperty("contentUrl", null);
		mParamsFilename = pParams.getProperty("paramsFilename", "");
		mMarginLeft = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("margin-left"), "0"));
		mMarginTop = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("margin-top"), "0"));
		mMarginRight = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("margin-right"), "0"));
		mMarginBottom = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("margin-bottom"), "0"));
		mPlayerTintColor = Color.parseColor(Utils.getValidSectionProperty(pParams.getProperty("playerTintColor"), "#000000"));
		mOverlayColor = Color.parseColor(Utils.getValidSectionProperty(pParams.getProperty("listBackgroundColor"), "#00000000"));
		mLiveDefaultThumb = pParams.getProperty("liveDefaultThumb", null);
		mEquilizerColor = Color.parseColor(Utils.getValidSectionProperty(pParams.getProperty("equalizerColor"), "#000000"));
		mTitleColor = Color.parseColor(Utils.getValidSectionProperty(pParams.getProperty("titleColor"), "#000000"));
		mTitleSize = Integer.parseInt(Utils.getValidSectionProperty(pParams.getProperty("titleSize"), "16"));
		mTitlefont = pParams.getProperty("titleFont");
		mTitleFontName = pParams.getProperty("titleFontName");
		mLiveTitleString = pParams.getProperty("liveTitle");
		mLiveOffDescription = pParams.getProperty("liveOffDescription");
		mLiveOffBackgroundImage = pParams.getProperty("liveOffBackgroundImage");
		
		String isSchedulingEnabled 			= pParams.getProperty("schedulingEnabled", "false");

		// Only the exact string "true" turns scheduling on; "TRUE" or "yes" leave it off.
		mSchedulingEnabled 			= isSchedulingEnabled.contentEquals("true") ? true : false;

		saveBundle();
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Inflates the live layout into the content view created by the superclass, so
		// super.onCreateView must run first.
		inflater.inflate(R.layout.live_plus_fragment, getContentView());
		
		isTheFirstDataUpdate = true;
		mUnderNavbar.setImageDrawable(null);
		

		v.findViewById(R.id.liveplus_soundseparator).setBackgroundColor(mPlayerTintColor);
		((ImageView)v.findViewById(R.id.liveplus_soundicon_minus)).setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		((ImageView)v.findViewById(R.id.liveplus_soundicon_max)).setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		mAuthor = (TextView) v.findViewById(R.id.liveplus_cell_author);
		mAuthor.setTextColor(mSubtitleColor);
		mAuthor.setTypeface(DataManager.instance().getTypeface(mSubtitlefont));
		mAuthor.setTextSize(mSubtitleSize);

		mTitle = (TextView) v.findViewById(R.id.liveplus_cell_title);
		mTitle.setTextColor(mTextFontColor);
		mTitle.setTypeface(DataManager.instance().getTypeface(mTextfont));
		mTitle.setTextSize(mTextSize);
		
		mBlurredBackground = (ImageView) v.findViewById(R.id.blurred_cover);
		
		mPurchaseButton = (ImageView) v.findViewById(R.id.liveplus_cell_buy);
		mPurchaseButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		mShareButton = (ImageView) v.findViewById(R.id.liveplus_cell_share);
		mShareButton.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		mOffImage =  (ImageView)v.findViewById(R.id.live_off_image);
		mOffImage.setImageDrawable(DataManager.instance().getSettingsDrawable(mLiveOffBackgroundImage));
		
		View overlay = v.findViewById(R.id.overlay_color);
		overlay.setBackgroundColor(mOverlayColor);
		liveDescription =  (WebView)v.findViewById(R.id.live_off_description);
		liveDescription.setWebChromeClient(new CustomWebChromeClient());
		liveDescription.getSettings().setJavaScriptEnabled(true);		
		liveDescription.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		liveDescription.setBackgroundColor(Color.TRANSPARENT);
		if(Utils.hasHoneycomb_API11())
			liveDescription.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		
		//seek bar
		mVolumeBar = (SeekBar)v.findViewById(R.id.liveplus_volume_bar);
		Drawable thumb = getResources().getDrawable(R.drawable.sound_podcast_player_thumb);
		thumb.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		mVolumeBar.setThumb(thumb);
		
		LayerDrawable ld = (LayerDrawable) mVolumeBar.getProgressDrawable();
		ld.setColorFilter(mPlayerTintColor, PorterDuff.Mode.MULTIPLY);
		
		mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Using the stream's maximum as the bar's maximum makes progress equal the volume index,
		// so onProgressChanged can pass it straight to setStreamVolume.
		mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolumeBar.setOnSeekBarChangeListener(this);
		
		
		//View Pager
		
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		// Screen height in dp, e.g. 1920 px at density 3.0 gives 640, used below to detect small
		// screens.
		int dpHeight = (int)(outMetrics.heightPixels / density);
		
		// Three quarters of the space left beside the player artwork, e.g. (1080 - 600) * 0.75 =
		// 360; set as a negative page margin it pulls neighbouring pages toward the centre page.
		int pageMargin = (int)((outMetrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.live_player_size))*0.75f);
		pager = (CustomViewPager)v.findViewById(R.id.liveplus_viewpager);
			
		pager.setPageMargin( - pageMargin);
		pager.setOffscreenPageLimit(5);
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		pagerAdapter = new LiveplusClassicInfosCellAdapter(this, mPlayerTintColor, mTextSize, DataManager.instance().getTypeface(mTextfont), mHistoryEnabled, mLiveDefaultThumb);
		
		// On screens under 530 dp tall the pager height and page margin are recomputed from the
		// smaller player size.
		if(dpHeight<530){
			int bgHeight = getResources().getDimensionPixelOffset(R.dimen.liveplus_player_size_small_screens);//in pixels
			pageMargin = (int)((outMetrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.liveplus_player_size_small_screens))*0.75f);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
			params.height = bgHeight;
			
	        pager.setLayoutParams(params);
			pager.setPageMargin( - pageMargin);
		}

		// Placeholder shown until the first fetch fills the header through setSelection or
		// itemsNotRetrieved.
		mTitle.setText("Getting tracks...");
		
		pager.setAdapter(pagerAdapter);
		// Swiping the pager is the only way the user changes the selected track; each new page
		// index is passed to setSelection.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setSelection(arg0);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {	
			}
		});
		
		// With nothing playing, clears the stored params filename so no stale entry survives from
		// an earlier session.
		if(!isPlaying())
			resetParamsFilenameOfPlayingLive();

		// Equalizer
		mEqualizatorLayout = (EqualizatorLayout) v.findViewById(R.id.equalizator_layout);
		// Colour and opacity are read from Settings by section id here, not from the equalizer
		// fields filled by the constructors.
		mEqualizatorLayout.setColorEqualizator(UiUtils.addOpacity(Settings.getGbsettingsSectionsEqualizerColor(mSectionId), Settings.getGbsettingsSectionsEqualizerOpacity(mSectionId)));
		
		if(!Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
			mEqualizatorLayout.setVisibility(View.GONE);
		
		
		refreshUI();
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Called from onCreateView and onResume. While playing it records the params filename and
	 * starts the equalizer; otherwise it stops the equalizer and, unless still buffering, clears
	 * the stored filename.
	 */
	@Override
	protected void refreshUI()
	{
		pagerAdapter.refreshCurrentSongCellUI(this.isPlaying(), isLoading());
		mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		if(this.isPlaying())
		{
			setParamsFilenameOfPlayingLive();
			if(Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
				mEqualizatorLayout.start();
		}
		else
		{
			if(Settings.getGbsettingsSectionsEqualizerEnabled(mSectionId))
				mEqualizatorLayout.stop();
			
			if(isLoading()) //Buffering
				GBLog.d(TAG, "Is loading");
			else //Is stopped
			{
				GBLog.d(TAG, "Not loading");
				resetParamsFilenameOfPlayingLive();
			}		
		}
	}
	
	@Override
	public void onStart()
	{
		
		// Captures this fragment as the listener, since inside the anonymous Runnable "this" would
		// refer to the runnable.
		final IDataManager.ItemsListener classic = this;
		
		mRunnable = new Runnable() {

			@Override
			public void run() {

				mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				
				// Only URLs starting with the base URL plus "/apiv3/getLastItems/" are fetched; a
				// null, empty or other URL goes straight to itemsNotRetrieved, which also
				// reschedules the runnable.
				if (mContentUrl==null || mContentUrl.length() == 0 || !mContentUrl.startsWith(Settings.getBaseUrl() + "/apiv3/getLastItems/"))
					itemsNotRetrieved();
				else
					DataManager.instance().getItems(classic, mContentUrl, mSectionId, -1, null, false, false, true, false);
			}
		};
		
		// A zero delay still runs the first fetch after the current lifecycle call returns, once
		// views exist.
		handler.postDelayed(mRunnable, 0);


		super.onStart();
	}
	
	
	@Override
	public void onResume()
	{
		// Brings the pager cell, volume bar and equalizer in line with playback state that may
		// have changed while the fragment was hidden.
		refreshUI();
		super.onResume();
	}

	@Override
	public void onStop() 
	{
		// Shows the current cell as neither playing nor loading, then removes any pending run so
		// no refresh is posted while stopped.
		pagerAdapter.refreshCurrentSongCellUI(false, false);
		handler.removeCallbacks(mRunnable);
        super.onStop();
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {	

		// An empty result goes to itemsNotRetrieved; a non-empty one may still leave mLiveItems
		// empty after filtering.
		if (container.items.size() != 0)
		{
			pager.setVisibility(View.VISIBLE);
			mLiveItems.clear();
			// i walks the received items and j counts accepted ones, so up to
			// mMaxItemsAllowedInSlidePager items are kept even when some are skipped.
			for (int i = 0, j = 0; i < container.items.size() && j < mMaxItemsAllowedInSlidePager; i++)
			{
				// Keeps an item only if both author and title have at least two characters; with a
				// cap of 5 and item 2 having author "-", items 0, 1, 3, 4 and 5 are kept.
				if (((GBLivePlus)container.items.get(i)).getAuthor().length() != 1 && ((GBLivePlus)container.items.get(i)).getAuthor().length() != 0 && ((GBLivePlus)container.items.get(i)).getTitle().length() != 1 && ((GBLivePlus)container.items.get(i)).getTitle().length() != 0)
				{
					mLiveItems.add((GBLivePlus)container.items.get(i));
					j++;
				}
			}
			// After reversing, the first item received sits at the last index, which is the page
			// selected on the first update.
			Collections.reverse(mLiveItems);
			pagerAdapter.refresh(mLiveItems);
			pagerAdapter.notifyDataSetChanged();
			
			handler.postDelayed(mRunnable, 30000);
		
			// If every item was filtered out, the first update passes -1, which setSelection
			// ignores; later updates clamp to 0 and setSelection hides the buttons.
			if(isTheFirstDataUpdate){
				setSelection(mLiveItems.size()-1);
				pager.setCurrentItem(mLiveItems.size()-1);
				isTheFirstDataUpdate = false;
			}else
			{
				// Keeps the previous selection but clamps it to the new list, e.g. index 4 with 3
				// items becomes 2; the pager position itself is not moved.
				setSelection(Math.max(0, Math.min(currentIndex, mLiveItems.size()-1)));
			}
		}
		else
			itemsNotRetrieved();
		
	}
	
	
/**
 * Shows the track at newIndex in the header; -1 is ignored. With an empty list currentIndex is
 * still stored, but only the buttons are hidden. Click listeners are set again on each call so
 * they act on the selected song.
 */
public void setSelection(int newIndex)
	{
		if(newIndex != -1)
		{
			mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			currentIndex = newIndex;

			if (mLiveItems == null  || mLiveItems.size() == 0)
			{
				mPurchaseButton.setVisibility(View.INVISIBLE);
				mShareButton.setVisibility(View.INVISIBLE);

				return;
			}
			
			final GBLivePlus song = mLiveItems.get(newIndex);
			mAuthor.setText(song.getAuthor());
			mTitle.setText(song.getTitle());
			
			final String url = song.getPurchaseUrl();
			// Only absolute http or https purchase links show the button; anything else hides it
			// with GONE.
			if(url != null && ((url.startsWith("http://") || url.startsWith("https://"))))
			{
				mPurchaseButton.setVisibility(View.VISIBLE);
				mPurchaseButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the purchase link through ACTION_VIEW, leaving it to whichever app
						// handles the URL.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getActivity().startActivity(browserIntent);
					}
				});
			}
			else
				mPurchaseButton.setVisibility(View.GONE);
			
			
			// Share visibility is a per-section setting; the shared text is author and title
			// joined by a space.
			if (Settings.getGbsettingsSectionsShowshare(mSectionId))
			{
				mShareButton.setVisibility(View.VISIBLE);
				mShareButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						IntentUtils.share(getActivity(), song.getAuthor()+" "+song.getTitle(), song.getUrl(), song.getId(), mSectionId);
					}
				});
			}
			else
				mShareButton.setVisibility(View.GONE);
			
			DataManager.instance().loadItemImage(mLiveItems.get(newIndex).getSongImage(), mBlurredBackground, null, true, false,true);
			
		}
	}
	

	/**
	 * Overrides the base with an empty body, so calls from LiveClassic leave this screen
	 * unchanged.
	 */
	@Override
	protected void enablePlayButton(boolean isEnabled){
	}

	/**
	 * Switches between the track pager and the off-air description and image; going off-air also
	 * pauses playback if it is playing.
	 */
	@Override
	protected void manageIsLiveUI(boolean isLive){
		if(isLive){
			pager.setVisibility(View.VISIBLE);
			liveDescription.setVisibility(View.INVISIBLE);
			mOffImage.setVisibility(View.INVISIBLE);
		}else{
			pager.setVisibility(View.INVISIBLE);
			liveDescription.setVisibility(View.VISIBLE);
			mOffImage.setVisibility(View.VISIBLE);
			if(isPlaying())
				pause();
		}
	}
	
	/**
	 * Toggles playback: plays when not playing, otherwise pauses.
	 */
	public void onPlayClicked()
	{
		if (!isPlaying())
			play();
		else
			pause();			
	}
	
	/**
	 * Clears the pager, shows the section's live title as author with an empty title, and retries
	 * in 30 seconds. The default thumbnail is loaded as the blurred background only when
	 * configured and the fragment is attached.
	 */
	@Override
	public void itemsNotRetrieved() {
		mLiveItems.clear();
		pagerAdapter.refresh(mLiveItems);
		pagerAdapter.notifyDataSetChanged();
		mAuthor.setText(Settings.getGbsettingsSectionsLivetitle(mSectionId));
		mTitle.setText("");

		handler.postDelayed(mRunnable, 30000);
			
		if(mLiveDefaultThumb != null && mLiveDefaultThumb.length() != 0 && getActivity() != null)
			mBlurredBackground.setImageDrawable(DataManager.instance().getSettingsDrawableWithBlur(getActivity(), mLiveDefaultThumb, 20, 0.0,0.0,1.0,1.0));
		mPurchaseButton.setVisibility(View.INVISIBLE);
		mShareButton.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Writes an empty string under the current-playing key in the sandbox-prefixed preferences
     * file opened in private mode (0); commit writes synchronously. Requires an attached activity.
     */
    private void resetParamsFilenameOfPlayingLive()
    {
		SharedPreferences.Editor e = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix()+"GB_CURRENT_PLAYER_PLAYING", 0).edit();
		e.putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, "");
		e.commit();   
    }
    
    /**
     * Does nothing unless the fragment came from a plugin; otherwise it stores mParamsFilename, or
     * clears the entry when it is null.
     */
    private void setParamsFilenameOfPlayingLive()
    {
    	if(!mIsFromPlugin)
    		return;
    	
    	if(mParamsFilename != null)
    	{
			SharedPreferences.Editor e = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix()+"GB_CURRENT_PLAYER_PLAYING", 0).edit();
			e.putString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, mParamsFilename);
			e.commit();    		
    	}
    	else
    		resetParamsFilenameOfPlayingLive();
    }

	/**
	 * Sets the volume on every progress change, including the setProgress calls that sync the bar,
	 * which then write the current volume back; flag 0 shows no system volume UI.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

	/**
	 * Nothing to do here because the volume is applied as progress changes.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
