/*
 * Lists a section's photos through PhotoListGridAdapter inside a pull-to-refresh layout that also
 * loads more pages. onCreateView asks DataManager for the items, with this fragment as the
 * callback. itemsRetrieved replaces or extends the shared item list and refreshes the adapter, and
 * itemsNotRetrieved closes the loading indicators. clickPhoto opens PhotoDetailActivity on the
 * tapped photo.
 */
package com.obvizo.v2.fragments.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.PhotoListGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoListGrid extends SearchMulticatListFragment
{
	static final String TAG = PhotoListGrid.class.getSimpleName();

	private ListView photosList;

	private PhotoListGridAdapter adapter;

	private PullToRefreshLayout pullLayout;

	public PhotoListGrid(String pSectionId, int pSubsectionIndex)
	{
		super(pSectionId, pSubsectionIndex);
	}

	public PhotoListGrid()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		int marginTop;
		// With search on, the top margin is 0 and the search bar becomes the list's top view. The
		// bar stays hidden until the first items arrive.
		if (mSearchEnabled)
		{
			marginTop = 0;
		}
		else
		{
			marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		}
		final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		View topView = null;
		if (mSearchEnabled)
		{
			topView = mSearchLL;

			mSearchLL.setVisibility(View.GONE);
		}
		else
		{
			topView = mFirstCell;
		}
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		// items list
		pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
		// initUI returns the list view it sets up, which is a ListView because the LISTVIEW type
		// is requested.
		photosList = (ListView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, topView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)photosList.getLayoutParams();
		photosList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		photosList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		// The adapter receives the same top margin used for the list padding.
		adapter = new PhotoListGridAdapter(this, mSectionId, marginTop);
		photosList.setAdapter(adapter);
		// Retrieve items list and refresh adapter with new items list
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container)
	{
		// If the list was swapped to the gone-fishing adapter, its real adapter comes back before
		// new items are shown. After that, a pull-to-refresh or a plain load replaces the items,
		// while a load-more keeps them and appends the new page.
		if (photosList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(photosList, adapter);
		// Remove "Refreshing" message if any
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else
		{
			// Clear old items data list
			getmItemsList().clear();
		}

		// check if any more data is available
		mNextPage = container.nextPage;
		// A null next page tells the layout there is nothing more to load.
		pullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		((BaseAdapter)photosList.getAdapter()).notifyDataSetChanged();

		// After a load that is not a load-more, with search on, the search bar is shown and the
		// list lets its children take focus first. Row 1 is then placed getCategoryOffset() pixels
		// below the top.
		if (!container.isRTLM && mSearchEnabled)
		{
			mSearchLL.setVisibility(View.VISIBLE);
			photosList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			photosList.setSelectionFromTop(1, getCategoryOffset());
		}
	}

	@Override
	public void itemsNotRetrieved()
	{
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(false);
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		// When the app is deactivated, loading more stops and the list switches to the
		// gone-fishing state.
		if (DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(photosList);
		}
	}

	public void clickPhoto(int position)
	{
		// Negative positions are ignored. The detail screen gets the whole item list, the chosen
		// index and the section id, and opens with the swipe transition.
		if (position >= 0)
		{
			Intent i = new Intent(getActivity(), PhotoDetailActivity.class);
			i.putParcelableArrayListExtra("items", getmItemsList());
			i.putExtra("selectedItem", position);
			i.putExtra("sectionIndex",mSectionId);
			Activity activity = getActivity();
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
}
