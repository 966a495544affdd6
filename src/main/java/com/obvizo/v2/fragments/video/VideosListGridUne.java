/*
 * Lists a section's videos with a pull-to-refresh layout around the list: the adapter lays out the
 * first video large, then two side by side, then one per row. onCreateView inflates the list into
 * the base fragment's content view, sets margins, the adapter and the mapping from rows to videos,
 * and asks DataManager for the items. itemsRetrieved replaces or extends the shared item list
 * depending on whether a refresh, a load-more or a first load answered. itemsNotRetrieved ends
 * either action and shows the placeholder when the app is deactivated. onClickItem opens the
 * detail activity chosen by the section template with the whole list and the chosen index.
 */
package com.obvizo.v2.fragments.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Videos of a section: the first one large ("une"), the next two side by side, then the others one a row.
 */
public class VideosListGridUne extends SearchMulticatListFragment implements VideosListGridUneAdapter.GridUneListener {

	/**
	 * Filled from getmItemsList() by the adapter, and replaced by the placeholder adapter while
	 * the app is deactivated.
	 */
	private ListView videosList;
	private VideosListGridUneAdapter adapter;
	private PullToRefreshLayout pullLayout;

	/** Constructors */
	public VideosListGridUne(String pSectionId, int pSubSectionIndex) {
		super(pSectionId, pSubSectionIndex);
	}

	/**
	 * Used when the framework recreates the fragment; the section comes from the base class.
	 */
	public VideosListGridUne() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		int marginTop = 0;
		// With search on, the search bar is the top view and the list gets no top margin from the
		// settings.
		if (!mSearchEnabled) {
			marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		}
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		View topView = mSearchEnabled ? mSearchLL : mFirstCell;

		/**
		 * set up pull to refresh
		 */
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI sets up the pull-to-refresh and load-more handling and returns the list it wraps.
		videosList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar,
				topView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		videosList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				marginBottom);
		videosList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		videosList.setDivider(new ColorDrawable(Color.TRANSPARENT));

		adapter = new VideosListGridUneAdapter(this, mSectionId);
		videosList.setAdapter(adapter);

		/** Manage search categories */
		if (mSearchEnabled) {
			// Hidden until itemsRetrieved gets a first page.
			mSearchLL.setVisibility(View.GONE);
		}

		videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come first: one, or two with search. For data rows, row 0 is video 0
				// and row p from 2 on is video p+1 (row 2 opens video 3), because row 1 holds
				// videos 1 and 2. The adapter reports those two through the listener.
				position = mSearchEnabled ? position - 2 : position - 1;

				// Row 1 holds two videos side by side: each half handles its own click
				if (position != 1) {
					onClickItem(position == 0 ? 0 : position + 1);
				}
			}
		});

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	// DataManager Methods
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Hide Gone Fishing placeholder if needed
		if (videosList.getAdapter() instanceof GoneFishingAdapter) {
			// The placeholder adapter is swapped out before new items are added.
			unlockFromGoneFishing(videosList, adapter);
		}

		// A pull-to-refresh result replaces the list and a load-more result is appended. Without
		// either action, a first-load result replaces the list and a load-more page is appended.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}

		mNextPage = container.nextPage;
		// A null next page means the last page has arrived, so load-more is turned off.
		pullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		((BaseAdapter) videosList.getAdapter()).notifyDataSetChanged();

		// After a first page with search on, the search bar is shown and row 1 is placed
		// getCategoryOffset() from the top.
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			videosList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			videosList.setSelectionFromTop(1, getCategoryOffset());
		}
	}

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		// When the app is deactivated, load-more is turned off and the placeholder replaces the
		// list.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(videosList);
		}
	}

	@Override
	public void onClickItem(int position) {
		// Indexes outside the list do nothing.
		if (position >= 0 && position < getmItemsList().size()) {
			Intent i;
			// The detail template picks the activity; any other template opens the classic one.
			SettingsConstants.TemplateType detailTemplate = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
			if (detailTemplate == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
				i = new Intent(getActivity(), VideoDetailToolbarUpActivity.class);
			} else if (detailTemplate == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
				i = new Intent(getActivity(), VideoDetailToolbarSwipeActivity.class);
			} else if (detailTemplate == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
				i = new Intent(getActivity(), VideoDetailToolbarAndroidActivity.class);
			} else {
				i = new Intent(getActivity(), VideoDetailClassicActivity.class);
			}

			// The detail gets the whole list and the index, and "sectionIndex" carries the section
			// id.
			i.putParcelableArrayListExtra("items", getmItemsList());
			i.putExtra("selectedItem", position);
			i.putExtra("sectionIndex", mSectionId);

			Activity act = getActivity();
			act.startActivity(i);
			act.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
}
