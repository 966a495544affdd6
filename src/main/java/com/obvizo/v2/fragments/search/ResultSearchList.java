/*
 * Shows search results for a section. It inflates the result list into the
 * SearchNavbarListFragment content area, hides the category controls, and asks DataManager for
 * items at mSearchUrl, with this fragment as the callback. Retrieved items go into the shared
 * getmItemsList() list and the adapter is refreshed; an empty or failed result shows the "no
 * result" text. Tapping a row opens a detail activity chosen by the section's module type and
 * detail template, passing along the item list and the tapped index. Scrolling resizes the band
 * under the navbar from the first cell's position and, when the navbar effect is HIDE, slides the
 * navbar along with it.
 */
package com.obvizo.v2.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ResultSearchListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbar;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class ResultSearchList extends SearchNavbarListFragment implements
AbsListView.OnScrollListener
{
	private static final String TAG = ResultSearchList.class.getSimpleName();

	/**
	 * Cached in pixels at view creation for the layout calls in onScroll.
	 */
	private int screenWidth, navBarHeight;
	/**
	 * True only when the section's navbar effect is HIDE; it enables navbar sliding while
	 * scrolling.
	 */
	private boolean navBarDisparition;
	/**
	 * Scale passed on the previous scroll, so each setAspectScaleAnim call animates from the last
	 * value.
	 */
	private float previousUnderNavBarScaleY;

	// UI
	private ListView searchList;
	private TextView noResult;

	/** Constructeurs */
	public ResultSearchList() {}

	public ResultSearchList(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Attached into the content view, so the list and the "no result" text are found through
		// v.
		inflater.inflate(R.layout.result_search_list, getContentView(),true);

		// Search results have no categories, so the circle band, dropdown, pager indicator and
		// category icon are hidden.
		mCircleBand.setVisibility(View.GONE);
		mCategorieDropdown.setVisibility(View.GONE);
		mCategoryPagerIndicator.setVisibility(View.GONE);
		mCategorieIconCircleBand.setVisibility(View.GONE);
		mNavbar.showCircleBandArrow(false);

		Resources res 			= getResources();
		screenWidth 			= res.getDisplayMetrics().widthPixels;
		navBarHeight 			= res.getDimensionPixelOffset(R.dimen.navbar_height);
		navBarDisparition 		= (mNavBarEffect == SettingsConstants.NavbarEffect.HIDE) ? true : false;

		noResult = (TextView) v.findViewById(R.id.search_noresult);
		noResult.setText(Languages.getSearchNoresult());
		noResult.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));

		// Left and right become list margins; top and bottom become padding. With clipToPadding
		// false, rows scroll through the padded area instead of being clipped.
		int marginLeft		= Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop		= Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight		= Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom	= Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		searchList = (ListView) v.findViewById(R.id.search_list);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)searchList.getLayoutParams();
		lp.setMargins(marginLeft, 0, marginRight, 0);
		searchList.setPadding(0, marginTop, 0, marginBottom);
		searchList.setClipToPadding(false);
		searchList.setAdapter(new
				ResultSearchListAdapter(ResultSearchList.this,mSectionId));

		searchList.setOnScrollListener(this);

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent i = null;

				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
				SettingsConstants.ModuleType module = Settings.getGbsettingsSectionsType(mSectionId);

				// this is used in case we have a header in the ListView
				int selectedIndexItem = arg2 - 1;

				// The module type picks the activity family and the template picks its variant; an
				// unmatched template falls back to the Classic activity, or to ToolbarUp for
				// sound.
				switch (module)
				{
				case ARTICLE :
				{
					if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
					{
						i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
					}
					else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
					{
						i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
					}
					else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
					{
						i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
					}
					else
						i = new Intent(getActivity(), ArticleDetailClassicActivity.class);

					break;
				}
				case VIDEO :
				{
					if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP)
					{
						i = new Intent(getActivity(), VideoDetailToolbarUpActivity.class);
					}
					else if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBAR_ANDROID)
					{
						i = new Intent(getActivity(), VideoDetailToolbarAndroidActivity.class);
					}
					else if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBAR_SWIPE)
					{
						i = new Intent(getActivity(), VideoDetailToolbarSwipeActivity.class);
					}
					else
						i = new Intent(getActivity(), VideoDetailClassicActivity.class);

					break;
				}
				case SOUND :
				{
					// Sound sections also accept the article swipe and Android-toolbar templates.
					if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_SWIPE || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
					{
						i = new Intent(getActivity(), SoundPodcastDetailToolbarSwipeActivity.class);
					}
					else if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_ANDROID || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
					{
						i = new Intent(getActivity(), SoundPodcastDetailToolbarAndroidActivity.class);
					}
					else
						i = new Intent(getActivity(), SoundPodcastDetailToolbarUpActivity.class);
					break;
				}
				case PHOTO :
					i = new Intent(getActivity(), PhotoDetailActivity.class);
					break;
				default:
					break;
				}

				// Articles pass only their ids plus the subsection index; other modules pass the
				// whole parcelable item list.
				if (module == SettingsConstants.ModuleType.ARTICLE)
				{
					int nbItems = getmItemsList().size();
					ArrayList<String> ids = new ArrayList<String>(nbItems);
					for (int j = 0; j < nbItems; ++j) {
						ids.add(getmItemsList().get(j).getId());
					}
					i.putStringArrayListExtra("items", ids)
					.putExtra("subsectionIndex", mSubsectionIndex);
				}
				else
				{
					i.putParcelableArrayListExtra("items", getmItemsList());
				}
				// The section id travels under the "sectionIndex" key.
				i.putExtra("selectedItem", selectedIndexItem)
				.putExtra("sectionIndex", mSectionId);

				Activity a = getActivity();
				GBLog.w(TAG, a.getClass().getName());
				a.startActivity(i);
			}
		});

		// The result comes back through itemsRetrieved or itemsNotRetrieved.
		DataManager.instance().getItems(this, mSearchUrl, mSectionId, mSubsectionIndex, mSortingName, false, false, false, true);

		return v;
	}

	@Override
	public void itemsNotRetrieved() {
		// Shows the "no result" text when the request fails.
		noResult.setVisibility(View.VISIBLE);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Non-empty results are appended to the existing list and the adapter redraws; an empty
		// result shows the "no result" text.
		if (container.items.size() > 0)
		{
			getmItemsList().addAll(container.items);
			((BaseAdapter)searchList.getAdapter()).notifyDataSetChanged();
		}
		else
		{
			noResult.setVisibility(View.VISIBLE);
		}
	}

	// Listener ListView
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		int navBarBottom, difference;

		// Layout is adjusted only once items exist, since it follows the first cell.
		if (!getmItemsList().isEmpty()) {

			// The first cell's bottom edge measures how far the list has scrolled past the navbar
			// area.
			int refBottom = this.mFirstCell.getBottom();

			if (!this.mFirstCell.isShown())
			{
				// Once the first cell is off screen, the band collapses to zero size; under HIDE
				// the navbar is moved a full height above the top and hidden.
				mUnderNavbar.layout(0, 0, 0 ,0);
				mUnderNavbar.setVisibility(View.INVISIBLE);
				if (navBarDisparition)
				{
					mNavbar.layout(0, -navBarHeight, 0 ,0);
					mNavbar.setVisibility(View.INVISIBLE);
					GBLog.d(TAG, "mNavbar CACHEE / " + mNavbar.getBottom());
				}
			}
			else
			{
				// Band height is the first cell's bottom clamped to [0, navBarHeight], e.g. with a
				// height of 100, 140 becomes 100 and -20 becomes 0.
				difference = refBottom;

				if (difference > navBarHeight)
				{
					difference = navBarHeight;
				}
				if (difference < 0)
				{
					difference = 0;
				}

				mUnderNavbar.layout(0, 0, screenWidth ,difference);

				if (navBarDisparition)
				{
					// Navbar Management :
					float newScale = Math.abs((float)refBottom)/navBarHeight;

					// The navbar is placed from navBarBottom - navBarHeight to navBarBottom, e.g.
					// bottom 60 with height 100 puts its top at -40, partly slid off screen.
					navBarBottom = refBottom;

					if (navBarBottom < 0)
					{
						navBarBottom = 0;
					}
					if (navBarBottom > navBarHeight)
					{
						navBarBottom = navBarHeight;
					}
					GBLog.d(TAG, "navBarBottom = " + navBarBottom);

					if (newScale > 1.0f)
						newScale = 1.0f;

					CommonNavbar navbar = mNavbar;
					navbar.getContainer().layout(0, navBarBottom - navBarHeight, screenWidth, navBarBottom);
					navbar.getBackgroundImage().layout(0, navBarBottom - navBarHeight , screenWidth, navBarBottom);
					navbar.checkNavBarLayout(navBarBottom);

					// Gestion de l'animation de changement d'aspect
					navbar.setAspectScaleAnim(previousUnderNavBarScaleY, newScale);

					previousUnderNavBarScaleY = newScale;
				}
				// Both views are shown again whenever the first cell is visible, undoing the
				// hiding above.
				mUnderNavbar.setVisibility(View.VISIBLE);
				mNavbar.setVisibility(View.VISIBLE);
				GBLog.d(TAG, "mNavbar VISIBLE / " + mNavbar.getBottom());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

}
