/*
 * Shows a section's videos in a pull-to-refresh list and opens the tapped video in a detail
 * activity. onCreateView builds the list inside the content view of SearchMulticatListFragment,
 * installs VideosListClassicAdapter, wires taps and then asks DataManager for items. DataManager
 * answers through itemsRetrieved or itemsNotRetrieved, which update the item list from
 * getmItemsList(), the next-page cursor and the refresh indicators. The same item list is handed
 * to the detail activity, so the selected index counts positions in that list.
 */
package com.obvizo.v2.fragments.video;

import android.app.Activity;
import android.content.Intent;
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
import com.obvizo.v2.adapters.VideosListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideosListClassic extends SearchMulticatListFragment {

	/**
	 * Log tag used when a tap launches a detail activity.
	 */
	private static final String TAG = VideosListClassic.class.getSimpleName();

	/** Views */
	private ListView videosList;
	private VideosListClassicAdapter adapter;
	/**
	 * Pull-to-refresh container; its refresh flags tell the data callbacks whether a result
	 * answers a pull, a load-more or neither.
	 */
	private PullToRefreshLayout pullLayout;

	/** Constructors */
	public VideosListClassic(String pSectionId, int pSubSectionIndex) {
		super(pSectionId, pSubSectionIndex);
	}

	/**
	 * Public no-argument constructor, which Android needs in order to re-create the fragment.
	 */
	public VideosListClassic() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		int marginTop = 0;
		if (mSearchEnabled) {
			marginTop = 0;
		} else {
			marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		}

		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		View topView = mSearchEnabled ? mSearchLL : mFirstCell;

		/**
		 * set up pull to refresh
		 */
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI builds the scrolling list inside the pull layout and returns it; the cast to
		// ListView matches the LISTVIEW type requested.
		videosList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar,
				topView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		// Top and bottom padding reuse the values given to initUI, so with search enabled the top
		// padding is zero; left and right come from the section settings.
		videosList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				marginBottom);

		videosList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter = new VideosListClassicAdapter(this, mSectionId);
		videosList.setAdapter(adapter);

		/** Manage search categories */
		if (mSearchEnabled) {
			// The search bar stays hidden until a result that is not load-more reaches
			// itemsRetrieved, which shows it again.
			mSearchLL.setVisibility(View.GONE);
		}

		videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts one leading row, or two with search enabled, before
				// the first item. For example, with search on, position 2 maps to item 0, and
				// position 1 gives -1, which the check below ignores.
				int correctedPos = mSearchEnabled ? position - 2 : position - 1;
				if (correctedPos >= 0) {
					Intent i;
					// Any template other than the three toolbar types falls back to the classic
					// detail activity.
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

					// The detail activity gets the whole list, the index of the tapped item in it,
					// and the section id under the key sectionIndex.
					i.putParcelableArrayListExtra("items", getmItemsList());
					i.putExtra("selectedItem", correctedPos);
					i.putExtra("sectionIndex", mSectionId);

					Activity act = getActivity();

					GBLog.w(TAG, act.getClass().getName());

					act.startActivity(i);
					// Replaces the default animation with a right-to-left swipe; it has to follow
					// startActivity to apply to this launch.
					act.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}

		});

		// The fetch starts only after the list, adapter and pull layout exist, because both result
		// callbacks use them.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsNotRetrieved() {
		// Only the indicator that was active is hidden; hidePullToRefresh gets false here and true
		// in itemsRetrieved.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		// When the app is reported as deactivated, paging stops and processGoneFishing puts its
		// placeholder on the list; itemsRetrieved removes it on the next successful result.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(videosList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Hide Gone Fishing placeholder if needed
		if (videosList.getAdapter() instanceof GoneFishingAdapter) {
			// Puts the video adapter back when the placeholder adapter is installed, so the
			// refresh below targets the real list.
			unlockFromGoneFishing(videosList, adapter);
		}

		// A pull result replaces the list, a load-more result is appended, and any other result
		// replaces it unless the container is marked as load-more. For example, with 20 items
		// shown, a load-more page of 10 leaves 30, while a pull refresh of 10 leaves 10.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}

		// A null next page turns load-more off.
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);
		// Items are added before the change is announced; the adapter is read from the list, not
		// the field, so whichever adapter is installed gets notified.
		getmItemsList().addAll(container.items);

		((BaseAdapter) videosList.getAdapter()).notifyDataSetChanged();

		// A result that is not load-more brings back the search bar, lets the list take focus only
		// when no child wants it, and scrolls so row 1 sits getCategoryOffset() pixels from the
		// top.
		if (!container.isRTLM) {
			if (mSearchEnabled) {
				mSearchLL.setVisibility(View.VISIBLE);
				videosList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
				videosList.setSelectionFromTop(1, getCategoryOffset());
			}
		}
	}
}
