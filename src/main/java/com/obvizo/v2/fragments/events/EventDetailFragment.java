/*
 * Shows one event's detail screen. Section id, event and ad flag come from the fragment arguments.
 * The header is styled from per-section settings, and the event content is rendered into a WebView
 * built from an HTML template, with action buttons and an optional map below it. Event photos are
 * requested once the page first finishes loading; as each one arrives, imageRetrieved injects it
 * with a fadeIn script call and re-runs the iframe overlay script a second later. Tapped links go
 * first to the internal link handler, then to the YouTube standalone player when the url carries a
 * video id, and otherwise to an external view intent. If the player returns a non-OK result, the
 * saved url is opened instead.
 */
package com.obvizo.v2.fragments.events;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.articles.HTML5VideoInterface;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives deep-link failures, photo download results and scroll changes through the three
 * listener interfaces. onScroll casts the host, so the hosting activity must be an
 * EventDetailActivity.
 */
public class EventDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

	static final String TAG = EventDetailFragment.class.getSimpleName();
	
	/**
	 * Passed as the third argument of the page's fadeIn call in imageRetrieved.
	 */
	private static int FADE_IN_TIME = 100;

	private String mSectionId;
	private GBEvent mEvent;
	private boolean mHasAdView;
	/**
	 * Pixel sizes read in onCreate; their sum sets the scroll view's top padding when an ad is
	 * shown.
	 */
	private int navbarHeight;
	private int adviewHeight;
	/**
	 * Filled template loaded into the WebView. onPageFinished later removes each photo url from
	 * this string once that photo has been requested.
	 */
	private String htmlContent;
	private WebView mDescriptionWebview;
	private ObservableScrollView scrollView;
	/**
	 * Url of the last video handed to the standalone player. It is also stored in the arguments
	 * under "youtubeUrlRecover", so recoverBundle restores it when the fragment is recreated, and
	 * it is opened externally if the player fails.
	 */
	private String urlYoutubeVideoToRecover;
	private Handler mHandler;
	/**
	 * Set after the first onPageFinished, so photo requests go out only once even if that callback
	 * fires again.
	 */
	private boolean imagesRequested;
	private boolean mIsRtl = false;

	/**
	 * Built in onCreate from the event's photo id-to-url map and exposed to page script as
	 * "GalleryPicture".
	 */
	private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

	/**
	 * No-argument constructor used when the framework recreates the fragment; onCreate reads the
	 * arguments again.
	 */
	public EventDetailFragment() {
		super();
		mHandler = new Handler();
		recoverBundle(getArguments());
	}
	
	/**
	 * Stores the values under the same keys that recoverBundle reads, so any key renamed here must
	 * be renamed there too.
	 */
	public EventDetailFragment(String sectionId, GBEvent event, boolean hasAdView) {
		super();
		mHandler = new Handler();
		Bundle b = new Bundle();
		b.putBoolean("hasAdView", hasAdView);
		b.putString("section_id", sectionId);
		b.putParcelable("event", event);
		setArguments(b);
	}
	
	/**
	 * A null bundle leaves every field unchanged; a missing "hasAdView" key reads as false.
	 */
	protected void recoverBundle(Bundle b) {
        if (b != null) {
        	mHasAdView = b.getBoolean("hasAdView", false);
        	mSectionId = b.getString("section_id");
        	urlYoutubeVideoToRecover = b.getString("youtubeUrlRecover");
        	mEvent = b.getParcelable("event");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-reading the arguments here picks up values added after construction, such as the
		// video url saved by startYoutubeStandAlonePlayer.
		recoverBundle(getArguments());
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		
		final Resources res = getResources();
		// Get navbar height
		navbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
		adviewHeight = res.getDimensionPixelSize(R.dimen.ad_view_height);
		
		
		// A LinkedHashMap keeps photos in event order. If two photos share an id, the later url
		// replaces the earlier one but keeps the first position. Null entries are skipped.
		LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();
		if (mEvent != null && mEvent.getImages() != null && mEvent.getImages().size() != 0) {
			int tabSize = mEvent.getImages().size();
			for (int i =0; i < tabSize; i++) {
				if (mEvent.getImages().get(i) != null) {
					listImagesUrl.put(mEvent.getImages().get(i).getId(), mEvent.getImages().get(i).getUrl());
				}
			}
		}
		mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.event_detail_fragment, container, false);
		scrollView = (ObservableScrollView) v.findViewById(R.id.event_scrollview);
		final LinearLayout eventRoot = (LinearLayout) v.findViewById(R.id.event_detail_root);
		eventRoot.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
		
		scrollView.setOnScrollChangedCallback(this);
        final Resources res = getResources();
		// Top padding is the navbar height plus the ad height when an ad is shown, e.g. 48 + 50 =
		// 98 px. Turning off clipToPadding lets the content scroll under those bars.
		int paddingTop = navbarHeight;
		GBLog.d(TAG, "!!! onCreateView mHasAdView = " + mHasAdView);
		paddingTop += (mHasAdView) ? adviewHeight : 0;
		scrollView.setPadding(0, paddingTop, 0, 0);
		scrollView.setClipToPadding(false);
       
		// One value is used for the left, top and right padding here, and again when sizing the
		// map.
		final int margin = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		v.findViewById(R.id.event_rl_parent).setPadding(margin, margin, margin, 0);
		final int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
		// The bottom border is hidden, so the bordered card stays open at its lower edge.
		v.findViewById(R.id.cell_border_bottom).setVisibility(View.GONE);
        
		ImageView mIcon = (ImageView) v.findViewById(R.id.event_icon);
		// mEvent is dereferenced here and below without a null check, so the arguments must always
		// carry an event.
		if (Settings.getGbsettingsSectionsShowthumb(mSectionId)) {
			Bitmap defaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
			DataManager.instance().loadItemImage(mEvent.getThumbnail(), mIcon, defaultIcon);
		} else {
			mIcon.setVisibility(View.GONE);
		}
		TextView mTitle = (TextView) v.findViewById(R.id.event_title);
		mTitle.setText(mEvent.getTitle());
		mTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		mTitle.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		
		final int subtitleColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		final int subtitleSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		final Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));

		
		TextView mAddress = (TextView) v.findViewById(R.id.event_address);
		mAddress.setText(mEvent.getAddress());
		mAddress.setTextColor(subtitleColor);
		mAddress.setTextSize(subtitleSize);
		mAddress.setTypeface(subtitleTypeface);
		
		TextView mDates = (TextView) v.findViewById(R.id.event_subtitle);
		mDates.setText(mEvent.getDates());
		mDates.setTextColor(subtitleColor);
		mDates.setTextSize(subtitleSize);
		mDates.setTypeface(subtitleTypeface);

		final int sectionTitleColor = Settings.getGbsettingsSectionsTimelinefontColor(mSectionId);
		final int sectionTitleSize = Settings.getGbsettingsSectionsTimelinefontSize(mSectionId);
		final Typeface sectionTitleTf = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(mSectionId));
		
		final TextView mDescriptionTitle = (TextView) v.findViewById(R.id.event_description_title);
		mDescriptionTitle.setText(Languages.getEventDescriptionTitle());
		mDescriptionTitle.setTextColor(sectionTitleColor);
		mDescriptionTitle.setTextSize(sectionTitleSize);
		mDescriptionTitle.setTypeface(sectionTitleTf);
		// The same drawable is reused as the map title background further down.
		final Drawable descriptionDrawable = DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsTimelinebackgroundcolor(mSectionId));
		mDescriptionTitle.setBackgroundDrawable(descriptionDrawable);

		String content = mEvent.getContent();

		// The WebView is only set up when there is content. Otherwise mDescriptionWebview stays
		// null, which getWebViewTop and the padding getters do not check for.
		if (content != null && content.length() > 0) {
			// replace and display html
			mDescriptionWebview = (WebView) v.findViewById(R.id.event_description_text);
			// HTML collapses raw newlines, so each one becomes a line break tag; "a\nb" is
			// rendered as two lines.
			content = content.replace("\n", "<br />");
			htmlContent = formatHtml().replace("[CONTENT]", content);

			// A nearly transparent colour lets the section background show through the page.
			mDescriptionWebview.setBackgroundColor(Color.parseColor("#01FFFFFF"));
			mDescriptionWebview.setVisibility(View.VISIBLE);
			mDescriptionWebview.getSettings().setJavaScriptEnabled(true);
			mDescriptionWebview.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");

			// The screen width in pixels is passed as the width argument of every photo request.
			final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
			mDescriptionWebview.setWebViewClient(new CustomWebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs the iframe overlay script first. Then, on the first finish only, it
					// requests each photo that has a valid url; results come back through
					// imageRetrieved.
					List<GBItemPhoto> photos = mEvent.getImages();
					handleIframes(mDescriptionWebview);
					if (photos != null && !imagesRequested) {
						for (GBItemPhoto p : photos) {
							if (Utils.isStringValid(p.getUrl())) {
								htmlContent = htmlContent.replaceAll(
										Pattern.quote(p.getUrl()), "");
								DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), EventDetailFragment.this, screenSizePixels.x, 10);
							}
						}
						imagesRequested = true;
					}
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url != null && url.length() > 0) {
						GBLog.d(TAG, "override url: " + url);
						try {
							if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), EventDetailFragment.this, url, mSectionId, false)) {
								String youtubeId = getYoutubeUrl(url);
								if (youtubeId != null) {
									startYoutubeStandAlonePlayer(youtubeId, url);
								}
								else {
									IntentUtils.doActionView(getActivity(), url);
								}
							}
						}
						catch (Exception e) {
							GBLog.w(TAG, e.getMessage());
						}
					}
					return true;
				}
			});
			// A null base URL loads the page from the in-memory string.
			mDescriptionWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
			mDescriptionWebview.getSettings().setJavaScriptEnabled(true);
			// The gallery interface is registered after the load call, next to the video interface
			// added earlier.
			mDescriptionWebview.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
		}
		
		final String websiteUrl = mEvent.getEventUrl();
		// The website label appears only for a non-empty url, and tapping it sends the url to an
		// ACTION_VIEW intent.
		if (websiteUrl != null && websiteUrl.length() > 0) {
			final TextView website = (TextView) v.findViewById(R.id.event_website);
			website.setText(Languages.getEventWebsite());
			website.setTextColor(subtitleColor);
			website.setTextSize(subtitleSize);
			website.setTypeface(subtitleTypeface);
			website.setVisibility(View.VISIBLE);
			website.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
					startActivity(browserIntent);				
				}
			});
		}
		LinearLayout buttonsContainer = (LinearLayout) v.findViewById(R.id.maps_buttons_container);
		addButtons(buttonsContainer);

		final String latitude = mEvent.getLatitude();
		final String longitude = mEvent.getLongitude();

		// Coordinates must be non-empty and not exactly "0"; "0.0" still passes. addButtons
		// applies the same test to the travel button.
		if (latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0 && !latitude.equals("0") && !longitude.equals("0")) {
			TextView mapTitle = (TextView) v.findViewById(R.id.event_map_title);
			mapTitle.setVisibility(View.VISIBLE);
			mapTitle.setText(Languages.getEventMapTitle());
			mapTitle.setTextColor(sectionTitleColor);
			mapTitle.setTextSize(sectionTitleSize);
			mapTitle.setTypeface(sectionTitleTf);
			mapTitle.setBackgroundDrawable(descriptionDrawable);
			
			if (mIsRtl) {
				mapTitle.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
	
			final RelativeLayout mapContainer = (RelativeLayout) v.findViewById(R.id.map_container);
			mapContainer.setVisibility(View.VISIBLE);
			// The map is a square as wide as the screen minus both side margins, e.g. 1080 - 2*16
			// = 1048 px.
			int mapSize = res.getDisplayMetrics().widthPixels - (margin*2);
			mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mapSize, mapSize));
			addMap(mapContainer);
		}
		
		// In right-to-left sections the header views align right, matching the right-aligned body
		// text set in formatHtml.
		if (mIsRtl) {
			eventRoot.setGravity(Gravity.RIGHT);
			mTitle.setGravity(Gravity.RIGHT);
			mAddress.setGravity(Gravity.RIGHT);
			mDates.setGravity(Gravity.RIGHT);
			mDescriptionTitle.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		}
		
		return v;
	}

	/**
	 * Reads the raw HTML template and fills in its placeholders from section settings.
	 * Pattern.quote makes the bracketed tags match literally under replaceAll, and every
	 * occurrence is replaced.
	 */
	private String formatHtml() {
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.event_description_html);

		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		
		// Right-to-left sections force right alignment and ignore the configured alignment.
		String s = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		String textCssFont = Utils.fontCss(textFontName,
				Settings.getGbsettingsSectionDetailTextfontSize(mSectionId),
				textFontColor,
				s);
		String textFontFaceCss = Utils.fontFaceCss(textFontName,
				DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n", textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"),Settings.getGbsettingsSectionDetailTextfontSize(mSectionId) + "px");

		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link colour of 0 is treated as unset and falls back to the subtitle colour.
		if (linkColor == 0) {
			linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
		
		return mainHtml;
	}
	
	// Covers each iframe with a transparent link to its source so taps reach shouldOverrideUrlLoading
	private void handleIframes(WebView webV) {
    	// Hides the overlays left by earlier runs (class "labonnette") before adding new ones.
    	// Each new overlay is an invisible div sized and placed at the iframe's current offsets
    	// inside its offsetParent.
    	String javascript = "javascript:var listLaBonnette = document.getElementsByClassName('labonnette');" +
    			"for (var i = 0, l = listLaBonnette.length; i < l; i++) {   " +
    				"var labonnette = listLaBonnette[i];   " +
    				"labonnette.style.display = 'none';" +
    			"}" +
 
    	  		"var iframes = document.getElementsByTagName('iframe');" +
   				"for (var i = 0, l = iframes.length; i < l; i++) {   " +
   					"var iframe = iframes[i],   " +
   					"a = document.createElement('a');   " +
   					"a.setAttribute('href', iframe.src);   " +
   					"a.setAttribute('class', 'labonnette');   " +
   					"d = document.createElement('div');   " +
   					"d.style.width = iframe.offsetWidth + 'px';   " +
   					"d.style.height = iframe.offsetHeight + 'px';   " +
   					"d.style.top = iframe.offsetTop + 'px';   " +
   					"d.style.left = iframe.offsetLeft + 'px';   " +
   					"d.style.position = 'absolute';   " +
   					"d.style.opacity = '0';   " +
   					"d.style.filter = 'alpha(opacity=0)';   " +
   					"d.style.background = 'black';   " +
   					"a.appendChild(d);   " +
   					"iframe.offsetParent.appendChild(a);" +
   				"}";
    	
    	// A javascript: url runs the script in the page that is already loaded, without
    	// navigating.
    	webV.loadUrl(javascript);
    }
	
	private void addMap(RelativeLayout mapContainer) {
		// The tag check stops a second map being added when the view is rebuilt while the child
		// map fragment still exists.
		if (getChildFragmentManager().findFragmentByTag("map") != null) {
			return;
		}
		SupportMapFragment mapFragment = new EventMapFragment(mEvent);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(mapContainer.getId(), mapFragment, "map");
		ft.commit();
	}

	private LinearLayout createButtonLineContainer() {
		LinearLayout buttonsLine = new LinearLayout(getActivity());
		// With a weight sum of 2 and each button weighted 1, two buttons split a row evenly and a
		// lone button takes half the width.
		buttonsLine.setWeightSum(2.0f);
		buttonsLine.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = UiUtils.convertDpToPixel(7.0f, getActivity());
		buttonsLine.setLayoutParams(params);
		return buttonsLine;
	}
	
	/**
	 * Once the row holds two buttons, it is added to the container and a fresh empty row is
	 * returned; otherwise the same row comes back.
	 */
	private LinearLayout checkAndManageFullLine(LinearLayout buttonsContainer, LinearLayout lineContainer) {
		 if (lineContainer.getChildCount() > 1) {
			 buttonsContainer.addView(lineContainer);
			 lineContainer = createButtonLineContainer();
		 }
		 return lineContainer;
	}
	private enum ButtonType {
		TEL,
		MAIL,
		TRAVEL,
		TICKET,
	}
	
	/**
	 * Each case styles the button through initButton and attaches the matching action.
	 */
	private Button createButton(ButtonType buttonType) {
		Button b = new Button(getActivity());
		
		switch (buttonType) {
		case TEL:
			initButton(R.drawable.event_tel_icon, b, mEvent.getPhoneNumber());
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					IntentUtils.dialNumber(getActivity(), mEvent.getPhoneNumberUrl());					
				}
			});
			break;
		case TRAVEL:{
				// Coordinates are captured when the button is built. The click opens a maps url
				// such as daddr=48.85,2.35.
				final String latitude = String.valueOf(mEvent.getLatitude());
				final String longitude = String.valueOf(mEvent.getLongitude());
				initButton(R.drawable.event_trip_icon, b, Languages.getEventInfostrip());
				b.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
					}
				});
			}
			break;
		case TICKET:
			initButton(R.drawable.buy_ticket, b, Languages.getBuyTicket());
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					GBLinksManager.instance().goToCustomOrExternalWeb(getActivity(), mEvent.getShopUrl(), mSectionId);					
				}
			});			break;
		case MAIL:
			initButton(R.drawable.map_mailicon, b, Languages.getSendMail());
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					IntentUtils.sendMail(getActivity(), "", "", mEvent.getEmail());					
				}
			});					
			break;
		}
		return b;
	}

	@TargetApi(16)
	private void initButton(int ressource, Button btn, String text) {
		final Resources res = getResources();
		// Set button drawable selector
		final int backgroundColor = Settings.getGbsettingsSectionDetailButtonbackgroundcolor(mSectionId);
		final String backgroundUrl = Settings.getGbsettingsSectionDetailButtonbackgroundtextureImageurl(mSectionId);
		final Bitmap backgroundRessource = DataManager.instance().getBitmapFromResources(R.drawable.event_action_button);
		final Bitmap backgroundTexture = DataManager.instance().getSettingsBitmap(backgroundUrl);
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(
				res, UiUtils.createTexturedOrColoredBitmap(backgroundRessource, backgroundTexture,	UiUtils.getDarkenColor(backgroundColor))));
		sld.addState(new int[] {}, new BitmapDrawable(res, UiUtils.createTexturedOrColoredBitmap(backgroundRessource, backgroundTexture, backgroundColor)));
		// Uses the newer setter where the API allows it, and the older setter below that level.
		if (Utils.hasJellyBean_API17()) {
			btn.setBackground(sld);
		} else {
			btn.setBackgroundDrawable(sld);
		}
		// Set the btn's layout params 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, res.getDimensionPixelSize(R.dimen.map_detail_button_h), 1.0f);
		final int margin = res.getDimensionPixelOffset(R.dimen.common_padding);
		params.leftMargin = margin;
		params.rightMargin = margin;
		btn.setLayoutParams(params);
		// Set the btn icon
		final int iconColor = Settings.getGbsettingsSectionDetailButtontextcolor(mSectionId);
		final Bitmap coloredIcon = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(ressource), iconColor);
		final BitmapDrawable iconDrawable = new BitmapDrawable(res, coloredIcon);
		final int iconW = res.getDimensionPixelSize(R.dimen.event_detail_icon_w);
		final int iconH = res.getDimensionPixelSize(R.dimen.event_detail_icon_h);
		// setCompoundDrawables draws only with explicit bounds, so the icon is sized from the
		// dimension resources first.
		iconDrawable.setBounds(0, 0, iconW, iconH);
		btn.setCompoundDrawables(iconDrawable, null, null, null);
		btn.setCompoundDrawablePadding(margin);
		btn.setGravity(Gravity.CENTER_VERTICAL);
		
		btn.setTextSize(12.0f);
		
		btn.setTextColor(iconColor);
		btn.setText(text);
	}

	/**
	 * Example: with a phone number and coordinates, TEL and TRAVEL fill the first row, which is
	 * flushed; TICKET and MAIL then share a second row, added at the end. With only a phone and
	 * email, TEL and MAIL share one row.
	 */
	private void addButtons(LinearLayout buttonsContainer) {
		LinearLayout buttonsLine = createButtonLineContainer();
		 if (Utils.isStringValid(mEvent.getPhoneNumber())) {
			 buttonsLine.addView(createButton(ButtonType.TEL));
		 }
		 
		 final String latitude = mEvent.getLatitude();
		 final String longitude = mEvent.getLongitude();
		 
		 if (latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0 && !latitude.equals("0") && !longitude.equals("0")) {
			 buttonsLine.addView(createButton(ButtonType.TRAVEL));
		 }
		 
		 buttonsLine = checkAndManageFullLine(buttonsContainer, buttonsLine);
		 
		 if (Utils.isStringValid(mEvent.getShopUrl())) {
			 buttonsLine.addView(createButton(ButtonType.TICKET));
		 }
		 
		 buttonsLine = checkAndManageFullLine(buttonsContainer, buttonsLine);
		 
		 if (Utils.isStringValid(mEvent.getEmail())) {
			 buttonsLine.addView(createButton(ButtonType.MAIL));
		 }
		 
		 buttonsContainer.addView(buttonsLine);
	}

	/**
	 * Map child fragment that shows one marker for the event, with coordinates passed as floats in
	 * its arguments.
	 */
	public static class EventMapFragment extends SupportMapFragment {
		private String mLocation;
		private String mAddress;
		private float mLongitude;
		private float mLatitude;
		
		public EventMapFragment() {
			super();
			recoverBundle(getArguments());
		}
		
		public EventMapFragment(GBEvent event) {
			super();
			Bundle b = new Bundle();
			b.putString("location", event.getTitle());
			b.putString("address", event.getAddress());
			// Float.valueOf throws on text that is not a number, so only numeric coordinates may
			// reach this constructor.
			b.putFloat("longitude", Float.valueOf(event.getLongitude()));
			b.putFloat("latitude", Float.valueOf(event.getLatitude()));
			setArguments(b);
			
		}

		
		/**
		 * Missing float keys read as 0, which places the marker at 0,0.
		 */
		protected void recoverBundle(Bundle b) {
	        if (b != null) {
	        	mLocation = b.getString("location");
	        	mAddress = b.getString("address");
	        	mLongitude = b.getFloat("longitude");
	        	mLatitude = b.getFloat("latitude");
	        }
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			recoverBundle(getArguments());
			
		}
		
		@Override
		public void onResume() {
			// getMap can return null before the map is ready; that case is only logged. Otherwise
			// it shows the user's location, a marker with its info window open, and zoom 14
			// centred on the event.
			GoogleMap mMap = getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				
				LatLng POI = new LatLng(mLatitude, mLongitude);
				Marker marker = mMap.addMarker(new MarkerOptions().position(POI).title(mLocation).snippet(mAddress));
				marker.showInfoWindow();
			
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(POI, 14.0f));
			} else {
				GBLog.w(TAG, "Map is null");
			}
			super.onResume();
		}
	}

	@Override
	public void onScroll(int oldY, int newY) {
		((EventDetailActivity) getActivity()).onScroll(oldY, newY);
	}

	/**
	 * Called when an ad arrives after the view exists; it adds the ad height to the top padding.
	 * Before onCreateView it does nothing.
	 */
	public void onAdRetrieved() {
		if (scrollView != null)
			scrollView.setPadding(0, navbarHeight + adviewHeight, 0, 0);
	}

	/**
	 * When an internal link cannot be resolved, the url is opened with an external view intent.
	 */
	@Override
	public void onDeepLinkingFailed(String url)
	{
		IntentUtils.doActionView(getActivity(), url);	
	}
	

	@Override
	public void imageRetrieved(final String photoId, final String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		if (mDescriptionWebview != null) {
			final String jsCommand = String.format(Locale.US,"javascript:fadeIn('%s', '%s', %d, %d);",photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mDescriptionWebview.loadUrl(jsCommand);
		}

		// After one second the overlay script runs again, so the overlays are rebuilt at the
		// iframes' offsets once the new image is on the page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleIframes(mDescriptionWebview);
			}

		}, 1000);
	}
	
	/**
	 * Returns the value after the key in the pattern, up to the next ? or &; "...=abc123&x=1"
	 * gives "abc123". Returns null when the key is absent.
	 */
	private String getYoutubeUrl(String url) {
		Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
	    Matcher m = p.matcher(url);
	    String youtubeId = null;
	    if (m.find()) {
	    	youtubeId = m.group(1);
	    }
		return youtubeId;
	}
	
	/**
	 * Saves the url in the arguments before launching, so the failure fallback survives
	 * recreation. Request code 101 is matched in onActivityResult; code 102 is used for the error
	 * dialog shown when no app can handle the intent.
	 */
	private void startYoutubeStandAlonePlayer(String id, String url) {
		if (id != null && id.length() != 0) {
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(),
					getActivity().getString(R.string.maps_api_key), id);
			
			if (intent != null) {
				urlYoutubeVideoToRecover = url;
				getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);
				if (IntentUtils.canResolveIntent(getActivity(), intent)) {
					Utils.stopMediaPlayer();
					getActivity().startActivityForResult(intent, 101);
				}
				else {
					YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any non-OK player result, a recoverable error shows a dialog and anything else is
		// logged. In both cases the saved url is then opened externally.
		if (requestCode == 101) {
			if (resultCode != Activity.RESULT_OK) {
				YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
				if (errorReason.isUserRecoverableError()) {
					errorReason.getErrorDialog(getActivity(), 0).show();
				}
				else {
					String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
					GBLog.w(TAG, errorMessage);
				}
				//In the case the Youtube player can't be reached. The current url will have to be charged in a webbrowser
				if (urlYoutubeVideoToRecover != null) {
					IntentUtils.doActionView(getActivity(), urlYoutubeVideoToRecover);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public String getSectionId() {
		return mSectionId;
	}
	
	/**
	 * Sums the WebView's top inside its parent, the parent's top and the scroll view's top, e.g.
	 * 20 + 300 + 0 = 320. The parent must be a LinearLayout and the WebView must have been set up.
	 */
	public int getWebViewTop() {
		int top = mDescriptionWebview.getTop();
		return ((LinearLayout)mDescriptionWebview.getParent()).getTop() + top + scrollView.getTop();
	}
	
	/**
	 * Current vertical scroll offset of the scroll view; its view must already exist.
	 */
	public int getScrollViewScrollY() {
		return scrollView.getScrollY();
	}
	
	/**
	 * Both padding getters return layout margins, not padding, and require LinearLayout layout
	 * params on the WebView.
	 */
	public int getPaddingLeftOfWebView() {
		return ((LinearLayout.LayoutParams)mDescriptionWebview.getLayoutParams()).leftMargin;
	}
	
	public int getPaddingRightOfWebView() {
		return ((LinearLayout.LayoutParams)mDescriptionWebview.getLayoutParams()).rightMargin;
	}
}
