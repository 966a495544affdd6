/*
 * Shows one place in the classic detail layout. The arguments hold the section id, the place and
 * whether an ad bar is shown, and onCreate reads them before anything else uses mSectionId or
 * mMap. onCreateView fills the inflated layout from the section settings and loads the description
 * as HTML into a web view; that page's JavaScript bridge and link handling call back into this
 * fragment. When the place has non-zero coordinates, onCreateView also adds a directions button
 * and a child map fragment. Photos are requested once the page has loaded, and each one comes back
 * through imageRetrieved, which asks the page to fade it in.
 */
package com.obvizo.v2.fragments.map;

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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBMaps;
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The classic detail of a place: its picture, title, address and distance, its description, the button
 * to go there and its map.
 */
public class MapsDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

	private static final String TAG = MapsDetailFragment.class.getSimpleName();

	/**
	 * Passed as the third argument of the page's fadeIn call for every retrieved photo.
	 */
	private static int FADE_IN_TIME = 100;

	private String mSectionId;
	private GBMaps mMap;
	private boolean mHasAdView;
	/**
	 * Pixel heights read in onCreate and added together as the scroll view's top padding, so the
	 * content starts below the navbar and, when there is an ad, below the ad bar too.
	 */
	private int navbarHeight;
	private int adviewHeight;
	/**
	 * Page built from the template with the place's content; onPageFinished removes each photo URL
	 * from this string after the load.
	 */
	private String htmlContent;
	/**
	 * Stays null when the place has no content, so imageRetrieved does nothing and getWebViewTop
	 * returns 0.
	 */
	private WebView mDescriptionWebview;
	private ObservableScrollView scrollView;
	/**
	 * Set by the first onPageFinished that finds a photo list, so the photos are requested only
	 * once per fragment instance even if the page finishes loading again.
	 */
	private boolean imagesRequested;
	/**
	 * Read from the section settings; it right-aligns the texts and titles and forces right
	 * alignment in the description's CSS.
	 */
	private boolean mIsRtl = false;

	/**
	 * Exposed to the description page as GalleryPicture; built in onCreate with the ordered map
	 * from id to URL of the place's pictures.
	 */
	private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

	/**
	 * Needed so the framework can recreate the fragment; the values then come back from the saved
	 * arguments.
	 */
	public MapsDetailFragment() {
		super();
	}

	/**
	 * Keeps everything in the arguments bundle rather than in fields, so the values survive a
	 * recreation through the no-arg constructor.
	 */
	public MapsDetailFragment(String sectionId, GBMaps map, boolean hasAdView) {
		super();
		Bundle b = new Bundle();
		b.putBoolean("hasAdView", hasAdView);
		b.putString("section_id", sectionId);
		b.putParcelable("map", map);
		setArguments(b);
	}

	/**
	 * A missing hasAdView key reads as false; a null bundle leaves every field unchanged.
	 */
	protected void recoverBundle(Bundle b) {
		if (b != null) {
			mHasAdView = b.getBoolean("hasAdView", false);
			mSectionId = b.getString("section_id");
			mMap = b.getParcelable("map");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because every settings read below is keyed on mSectionId and the image
		// map needs mMap.
		recoverBundle(getArguments());
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		final Resources res = getResources();
		navbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
		adviewHeight = res.getDimensionPixelSize(R.dimen.ad_view_height);

		// The place's thumbnail first, then the pictures of its description
		LinkedHashMap<String, String> listImagesUrl = new LinkedHashMap<String, String>();
		// The thumbnail is keyed by the place id and each photo by its own id; a photo whose id
		// repeats an earlier key replaces that URL but keeps the key's original position in the
		// map.
		if (Utils.isStringValid(mMap.getOriginalThumbnail())) {
			listImagesUrl.put(mMap.getId(), mMap.getOriginalThumbnail());
		}
		if (mMap.getImages() != null) {
			for (GBItemPhoto photo : mMap.getImages()) {
				if (photo != null) {
					listImagesUrl.put(photo.getId(), photo.getUrl());
				}
			}
		}
		mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), listImagesUrl, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_detail_fragment, container, false);
		scrollView = (ObservableScrollView) v.findViewById(R.id.event_scrollview);
		final LinearLayout root = (LinearLayout) v.findViewById(R.id.event_detail_root);
		root.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));

		scrollView.setOnScrollChangedCallback(this);
		// The padding with clipToPadding off lets content scroll under the navbar and ad bar while
		// still starting below them; for example, a 48px navbar and a 50px ad give a 98px top
		// padding.
		scrollView.setPadding(0, navbarHeight + (mHasAdView ? adviewHeight : 0), 0, 0);
		scrollView.setClipToPadding(false);

		final int margin = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		// Same margin on the left, top and right with 0 at the bottom, and the bottom border is
		// hidden, so the card has no edge at its bottom.
		v.findViewById(R.id.event_rl_parent).setPadding(margin, margin, margin, 0);
		final int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_bottom).setVisibility(View.GONE);

		ImageView icon = (ImageView) v.findViewById(R.id.event_icon);
		if (Settings.getGbsettingsSectionsShowthumb(mSectionId)) {
			// The section's default thumbnail is handed to the loader together with the place's
			// own thumbnail URL.
			Bitmap defaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
			DataManager.instance().loadItemImage(mMap.getThumbnail(), icon, defaultIcon);
		} else {
			icon.setVisibility(View.GONE);
		}

		TextView title = (TextView) v.findViewById(R.id.event_title);
		title.setText(mMap.getTitle());
		title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		final int subtitleColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		final int subtitleSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		final Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));

		TextView address = (TextView) v.findViewById(R.id.event_address);
		address.setText(mMap.getAddress());
		address.setTextColor(subtitleColor);
		address.setTextSize(subtitleSize);
		address.setTypeface(subtitleTypeface);

		TextView distance = (TextView) v.findViewById(R.id.event_subtitle);
		// The distance row is shown only when the place has a valid distance string; otherwise it
		// is hidden.
		if (Utils.isStringValid(mMap.getDistanceString())) {
			distance.setText(mMap.getDistanceString());
			distance.setTextColor(subtitleColor);
			distance.setTextSize(subtitleSize);
			distance.setTypeface(subtitleTypeface);
		} else {
			distance.setVisibility(View.GONE);
		}

		// Shared style for both the description title and the map title.
		final int sectionTitleColor = Settings.getGbsettingsSectionsTimelinefontColor(mSectionId);
		final int sectionTitleSize = Settings.getGbsettingsSectionsTimelinefontSize(mSectionId);
		final Typeface sectionTitleTf = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(mSectionId));
		final Drawable sectionTitleDrawable = DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsTimelinebackgroundcolor(mSectionId));

		final TextView descriptionTitle = (TextView) v.findViewById(R.id.event_description_title);
		String content = mMap.getContent();
		// Null or empty content hides the description title and the web view, and
		// mDescriptionWebview stays null.
		if (content != null && content.length() > 0) {
			descriptionTitle.setText(Languages.getEventDescriptionTitle());
			descriptionTitle.setTextColor(sectionTitleColor);
			descriptionTitle.setTextSize(sectionTitleSize);
			descriptionTitle.setTypeface(sectionTitleTf);
			descriptionTitle.setBackgroundDrawable(sectionTitleDrawable);

			mDescriptionWebview = (WebView) v.findViewById(R.id.event_description_text);
			// Newlines become <br /> so that line breaks in plain-text content survive in HTML;
			// the template returned by formatHtml must still contain [CONTENT].
			htmlContent = formatHtml().replace("[CONTENT]", content.replace("\n", "<br />"));

			// An alpha of 01 gives an almost fully transparent white, so the card's background
			// shows through the page.
			mDescriptionWebview.setBackgroundColor(Color.parseColor("#01FFFFFF"));
			mDescriptionWebview.setVisibility(View.VISIBLE);
			mDescriptionWebview.getSettings().setJavaScriptEnabled(true);
			mDescriptionWebview.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");

			// The screen width in pixels is the size asked for each photo.
			final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
			mDescriptionWebview.setWebViewClient(new CustomWebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					List<GBItemPhoto> photos = mMap.getImages();
					// Each photo with a valid URL is requested here, and the result arrives later
					// through imageRetrieved on this fragment.
					if (photos != null && !imagesRequested) {
						for (GBItemPhoto p : photos) {
							if (Utils.isStringValid(p.getUrl())) {
								// Pattern.quote makes the URL match literally, since URLs contain
								// regex characters such as '.' and '?'.
								htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
								DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), MapsDetailFragment.this, screenSizePixels.x, 10);
							}
						}
						imagesRequested = true;
					}
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation is intercepted and true is returned, so the web view never
					// follows a link itself. An internal link goes to the links manager, any other
					// link goes to an outside view intent, and an exception is only logged.
					if (url != null && url.length() > 0) {
						GBLog.d(TAG, "override url: " + url);
						try {
							if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), MapsDetailFragment.this, url, mSectionId, false)) {
								IntentUtils.doActionView(getActivity(), url);
							}
						} catch (Exception e) {
							GBLog.w(TAG, e.getMessage());
						}
					}
					return true;
				}
			});
			// The web view client above must already be set, so that the first onPageFinished of
			// this load triggers the photo requests.
			mDescriptionWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		} else {
			descriptionTitle.setVisibility(View.GONE);
			v.findViewById(R.id.event_description_text).setVisibility(View.GONE);
		}
		// The website row is always hidden in this layout.
		v.findViewById(R.id.event_website).setVisibility(View.GONE);

		final boolean hasCoordinates = hasCoordinates();
		// Without usable coordinates, no directions button, map title or map is added.
		if (hasCoordinates) {
			LinearLayout buttonsContainer = (LinearLayout) v.findViewById(R.id.maps_buttons_container);
			LinearLayout buttonsLine = new LinearLayout(getActivity());
			buttonsLine.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Puts a 7dp gap between the button line and whatever sits above it.
			lineParams.topMargin = UiUtils.convertDpToPixel(7.0f, getActivity());
			buttonsLine.setLayoutParams(lineParams);
			buttonsLine.addView(createTravelButton());
			buttonsContainer.addView(buttonsLine);

			TextView mapTitle = (TextView) v.findViewById(R.id.event_map_title);
			mapTitle.setVisibility(View.VISIBLE);
			mapTitle.setText(Languages.getEventMapTitle());
			mapTitle.setTextColor(sectionTitleColor);
			mapTitle.setTextSize(sectionTitleSize);
			mapTitle.setTypeface(sectionTitleTf);
			mapTitle.setBackgroundDrawable(sectionTitleDrawable);
			if (mIsRtl) {
				mapTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}

			RelativeLayout mapContainer = (RelativeLayout) v.findViewById(R.id.map_container);
			mapContainer.setVisibility(View.VISIBLE);
			// The map is square and as wide as the screen minus both side margins; a 1080px screen
			// with 16px margins gives a 1048x1048 map.
			int mapSize = getResources().getDisplayMetrics().widthPixels - (margin * 2);
			mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mapSize, mapSize));
			addMap(mapContainer);
		}

		if (mIsRtl) {
			root.setGravity(Gravity.RIGHT);
			title.setGravity(Gravity.RIGHT);
			address.setGravity(Gravity.RIGHT);
			distance.setGravity(Gravity.RIGHT);
			descriptionTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		return v;
	}

	/**
	 * True only when both strings are valid, both parse as floats and they are not both zero. So
	 * (0,0) counts as unset while (0, 2.3) still counts as a place. A non-numeric value returns
	 * false, which also keeps the float parsing in PlaceMapFragment from failing.
	 */
	private boolean hasCoordinates() {
		final String latitude = mMap.getLatitude();
		final String longitude = mMap.getLongitude();
		if (!Utils.areStringValid(latitude, longitude)) {
			return false;
		}
		try {
			return Float.valueOf(latitude) != 0 || Float.valueOf(longitude) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Fills the template's [VIEWPORT], [FONT-FACE], [TEXTFONT], [FONTSIZE] and [LINKCOLOR] from
	 * the section's text settings and leaves [CONTENT] for the caller. replace changes every
	 * literal occurrence; replaceAll with Pattern.quote does the same for keys whose brackets
	 * would otherwise form a regex character class.
	 */
	private String formatHtml() {
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.event_description_html);

		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		// In RTL the alignment is right whatever the setting says.
		String align = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		String textCssFont = Utils.fontCss(textFontName,
				Settings.getGbsettingsSectionDetailTextfontSize(mSectionId),
				Settings.getGbsettingsSectionDetailTextfontColor(mSectionId),
				align);
		String textFontFaceCss = Utils.fontFaceCss(textFontName,
				DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n", textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), Settings.getGbsettingsSectionDetailTextfontSize(mSectionId) + "px");

		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link color of 0 counts as unset and falls back to the subtitle color.
		if (linkColor == 0) {
			linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		return mainHtml;
	}

	/**
	 * The button opening the directions to the place
	 */
	private Button createTravelButton() {
		final Resources res = getResources();
		Button b = new Button(getActivity());

		final int backgroundColor = Settings.getGbsettingsSectionDetailButtonbackgroundcolor(mSectionId);
		final Bitmap backgroundRessource = DataManager.instance().getBitmapFromResources(R.drawable.event_action_button);
		final Bitmap backgroundTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailButtonbackgroundtextureImageurl(mSectionId));
		// The pressed state uses a darkened copy of the button color. The empty state set matches
		// every state, so it has to be added last or it would hide the pressed drawable.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(
				res, UiUtils.createTexturedOrColoredBitmap(backgroundRessource, backgroundTexture, UiUtils.getDarkenColor(backgroundColor))));
		sld.addState(new int[] {}, new BitmapDrawable(res, UiUtils.createTexturedOrColoredBitmap(backgroundRessource, backgroundTexture, backgroundColor)));
		b.setBackgroundDrawable(sld);

		// A width of 0 with weight 1 makes the button fill the line, less its left and right
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, res.getDimensionPixelSize(R.dimen.map_detail_button_h), 1.0f);
		final int margin = res.getDimensionPixelOffset(R.dimen.common_padding);
		params.leftMargin = margin;
		params.rightMargin = margin;
		b.setLayoutParams(params);

		final int iconColor = Settings.getGbsettingsSectionDetailButtontextcolor(mSectionId);
		final BitmapDrawable iconDrawable = new BitmapDrawable(res,
				UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.event_trip_icon), iconColor));
		// setCompoundDrawables draws nothing without explicit bounds, so the icon size is set here
		// from resources.
		iconDrawable.setBounds(0, 0, res.getDimensionPixelSize(R.dimen.event_detail_icon_w), res.getDimensionPixelSize(R.dimen.event_detail_icon_h));
		b.setCompoundDrawables(iconDrawable, null, null, null);
		b.setCompoundDrawablePadding(margin);
		b.setGravity(Gravity.CENTER_VERTICAL);
		b.setTextSize(12.0f);
		b.setTextColor(iconColor);
		b.setText(Languages.getEventInfostrip());

		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Builds a directions request to the place's latitude and longitude strings as
				// they are stored, and lets whatever app handles the URL open it.
				String uri = "http://maps.google.com/maps?daddr=" + mMap.getLatitude() + "," + mMap.getLongitude();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			}
		});
		return b;
	}

	private void addMap(RelativeLayout mapContainer) {
		// Skips adding when a fragment already sits in the container, so a recreated view doesn't
		// get a second map stacked over the restored one.
		if (getChildFragmentManager().findFragmentById(mapContainer.getId()) != null) {
			return;
		}
		SupportMapFragment mapFragment = new PlaceMapFragment(mMap);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(mapContainer.getId(), mapFragment, "map" + this.hashCode());
		ft.commit();
	}

	/**
	 * The map of the place, centered on its marker
	 */
	public static class PlaceMapFragment extends SupportMapFragment {
		/**
		 * Copied from the arguments in onCreate; the coordinates arrive already parsed as floats.
		 */
		private String mTitle;
		private String mAddress;
		private float mLongitude;
		private float mLatitude;

		public PlaceMapFragment() {
			super();
		}

		/**
		 * Parses the coordinates with Float.valueOf, so the place must have numeric latitude and
		 * longitude strings, as hasCoordinates checks before the map is added.
		 */
		public PlaceMapFragment(GBMaps place) {
			super();
			Bundle b = new Bundle();
			b.putString("title", place.getTitle());
			b.putString("address", place.getAddress());
			b.putFloat("longitude", Float.valueOf(place.getLongitude()));
			b.putFloat("latitude", Float.valueOf(place.getLatitude()));
			setArguments(b);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle b = getArguments();
			if (b != null) {
				mTitle = b.getString("title");
				mAddress = b.getString("address");
				mLongitude = b.getFloat("longitude");
				mLatitude = b.getFloat("latitude");
			}
		}

		@Override
		public void onResume() {
			// Rebuilds the map on every resume: clear removes any earlier marker so only one
			// shows, the info window opens at once, and the camera jumps to zoom 14 with no
			// animation. When getMap returns null, nothing is drawn and only a warning is logged.
			GoogleMap map = getMap();
			if (map != null) {
				map.setMyLocationEnabled(true);
				map.clear();

				LatLng poi = new LatLng(mLatitude, mLongitude);
				Marker marker = map.addMarker(new MarkerOptions().position(poi).title(mTitle).snippet(mAddress));
				marker.showInfoWindow();

				map.moveCamera(CameraUpdateFactory.newLatLngZoom(poi, 14.0f));
			} else {
				GBLog.w(TAG, "Map is null");
			}
			super.onResume();
		}
	}

	/**
	 * Forwards every scroll change; the cast means this fragment works only inside a
	 * MapsDetailClassicActivity.
	 */
	@Override
	public void onScroll(int oldY, int newY) {
		((MapsDetailClassicActivity) getActivity()).onScroll(oldY, newY);
	}

	/**
	 * Called by the links manager when an internal link can't be resolved; the URL then opens like
	 * any outside link.
	 */
	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}

	@Override
	public void imageRetrieved(final String photoId, final String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		if (mDescriptionWebview != null) {
			final String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
			mDescriptionWebview.loadUrl(jsCommand);
		}
	}

	public String getSectionId() {
		return mSectionId;
	}

	/**
	 * Adds the parent's top, the web view's own top and the scroll view's top; for example, 120 +
	 * 40 + 0 gives 160. Returns 0 when there is no description, and otherwise relies on the web
	 * view's parent being a LinearLayout.
	 */
	public int getWebViewTop() {
		if (mDescriptionWebview == null) {
			return 0;
		}
		return ((LinearLayout) mDescriptionWebview.getParent()).getTop() + mDescriptionWebview.getTop() + scrollView.getTop();
	}

	/**
	 * Only valid after onCreateView, since scrollView is set there.
	 */
	public int getScrollViewScrollY() {
		return scrollView.getScrollY();
	}
}
