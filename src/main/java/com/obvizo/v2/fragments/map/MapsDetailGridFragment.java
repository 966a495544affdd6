/*
 * Shows one place as a single full-screen web view built from the section's HTML detail template.
 * onCreate reads the arguments and the RTL flag. onCreateView creates the web view, sets its link
 * handling and the photo requests that follow the page load, then loads the page from formatHtml.
 * Retrieved photos are faded in through the page's fadeIn script, and scroll changes go to the
 * hosting activity, which must be a MapsDetailClassicActivity.
 */
package com.obvizo.v2.fragments.map;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The detail of a place whose content template is HTML: the section's HTML template filled with the place
 * ([TITLE], [ADDRESS], [CONTENT]...), in a web view over the whole page.
 */
public class MapsDetailGridFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

	private static final String TAG = MapsDetailGridFragment.class.getSimpleName();

	/**
	 * Passed as the third argument of fadeIn for each retrieved photo.
	 */
	private static int FADE_IN_TIME = 100;

	private String mSectionId;
	private GBMaps mMap;
	private boolean mHasAdView;
	private boolean mIsRtl;
	/**
	 * This is also the fragment's whole view, and it stays null until onCreateView runs.
	 */
	private ObservableWebView mWebView;
	/**
	 * Set after the first page load that finds a photo list, so the photos are requested only
	 * once.
	 */
	private boolean imagesRequested;

	public MapsDetailGridFragment() {
		super();
	}

	/**
	 * The values go into the arguments bundle so that they survive a recreation through the no-arg
	 * constructor.
	 */
	public MapsDetailGridFragment(String sectionId, GBMaps map, boolean hasAdView) {
		super();
		Bundle b = new Bundle();
		b.putBoolean("hasAdView", hasAdView);
		b.putString("section_id", sectionId);
		b.putParcelable("map", map);
		setArguments(b);
	}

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
		recoverBundle(getArguments());
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new ObservableWebView(getActivity());
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int backgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId));
		// A configured color with zero alpha is replaced by nearly transparent white; any other
		// color is used as it is.
		mWebView.setBackgroundColor(Color.alpha(backgroundColor) == 0 ? Color.parseColor("#01FFFFFF") : backgroundColor);
		mWebView.setOnScrollChangedCallback(this);
		mWebView.getSettings().setJavaScriptEnabled(true);

		final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				List<GBItemPhoto> photos = mMap.getImages();
				if (photos != null && !imagesRequested) {
					for (GBItemPhoto p : photos) {
						if (Utils.isStringValid(p.getUrl())) {
							// Each result comes back through imageRetrieved on this fragment;
							// unlike the classic detail, the page string is left unchanged.
							DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), MapsDetailGridFragment.this, screenSizePixels.x, 10);
						}
					}
					imagesRequested = true;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true for every URL, so the web view never navigates; internal links go
				// to the links manager, others to a view intent, and failures are only logged.
				if (url != null && url.length() > 0) {
					GBLog.d(TAG, "override url: " + url);
					try {
						if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), MapsDetailGridFragment.this, url, mSectionId, false)) {
							IntentUtils.doActionView(getActivity(), url);
						}
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage());
					}
				}
				return true;
			}
		});
		// The client has to be set before this load so that the first page finish requests the
		// photos.
		mWebView.loadDataWithBaseURL(null, formatHtml(), "text/html", "utf-8", null);

		return mWebView;
	}

	private String formatHtml() {
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.event_description_html);

		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		// Custom CSS becomes a new style element after each closing style tag of the template, so
		// its rules come after the template's; a null setting adds nothing.
		if (customCss != null) {
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
		}

		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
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
		if (linkColor == 0) {
			linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		}
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		// The page starts under the navbar (and the ad)
		int topSpace = getResources().getDimensionPixelSize(R.dimen.navbar_height)
				+ (mHasAdView ? getResources().getDimensionPixelSize(R.dimen.ad_view_height) : 0);
		float density = getResources().getDisplayMetrics().density;
		// Converts the pixel height into CSS pixels by dividing by the density, with 0 treated as
		// 1; for example, 168px at density 3 gives a 56px spacer.
		String spacer = String.format(Locale.US, "<div style=\"height:%dpx\"></div>", Math.round(topSpace / (density == 0 ? 1 : density)));

		// The place fills the tags of the section template itself, and the spacer followed by the
		// body replaces [CONTENT].
		String body = mMap.replaceTagsInString(Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId));
		return mainHtml.replace("[CONTENT]", spacer + body);
	}

	/**
	 * The cast ties this fragment to a MapsDetailClassicActivity host.
	 */
	@Override
	public void onScroll(int oldY, int newY) {
		((MapsDetailClassicActivity) getActivity()).onScroll(oldY, newY);
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}

	/**
	 * Loads a fadeIn call for the retrieved file in the page; Locale.US keeps the numbers in ASCII
	 * digits.
	 */
	@Override
	public void imageRetrieved(final String photoId, final String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		if (mWebView != null) {
			mWebView.loadUrl(String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1));
		}
	}
}
