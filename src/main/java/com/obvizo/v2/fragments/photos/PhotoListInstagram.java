/*
 * Lists a section's photos through PhotoListInstagramAdapter inside a pull-to-refresh layout,
 * keeping them in its own mListItems. It follows the same flow as the grid list: onCreateView
 * makes the request, and DataManager answers through itemsRetrieved or itemsNotRetrieved with
 * refresh, load-more and gone-fishing handling.
 */
package com.obvizo.v2.fragments.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

public class PhotoListInstagram extends SearchMulticatListFragment
{
	static final String TAG = PhotoListInstagram.class.getSimpleName();

	/**
	 * Starts empty. Each plain load or pull-to-refresh clears it, each load-more appends to it,
	 * and getmListItems returns this same list.
	 */
	private ArrayList<GBPhoto> mListItems = new ArrayList<GBPhoto>(0);

	private ListView photosList;

	private PhotoListInstagramAdapter adapter;

	private PullToRefreshLayout pullLayout;

	public PhotoListInstagram()
	{

	}

	public PhotoListInstagram(String pSectionId, int pSubsectionIndex)
	{
		super(pSectionId, pSubsectionIndex);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		final int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop;
		// With search on, the top margin is 0 and the search bar becomes the list's top view. The
		// bar is hidden once the adapter is set and shown again after the first results.
		if (mSearchEnabled)
		{
			marginTop = 0;
		}
		else
		{
			marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		}
		final int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		View topView = null;
		if (mSearchEnabled)
		{
			topView = mSearchLL;
		}
		else
		{
			topView = mFirstCell;
		}

		// Initialize items list
		pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
		// initUI returns the list view it built for the LISTVIEW type.
		photosList = (ListView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, topView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
		photosList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		photosList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter = new PhotoListInstagramAdapter(this, getActivity(), mSectionId);
		photosList.setAdapter(adapter);
		if (mSearchEnabled)
		{
			mSearchLL.setVisibility(View.GONE);
		}
		// Refresh list with items
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container)
	{
		// Restores the real adapter if the list was left in the gone-fishing state. After that,
		// pull-to-refresh and plain loads replace the items, while load-more keeps them and adds
		// the next page.
		if (photosList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(photosList, adapter);
		// Remove "Refreshing" message if any
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else
		{
			// Clear old items data list
			getmListItems().clear();
		}

		// check if any more data is available
		mNextPage = container.nextPage;
		// With no next page, no further load-more is offered.
		pullLayout.setNoMore(mNextPage == null);

		// The items are cast through a raw Collection so they can be added to the GBPhoto list.
		getmListItems().addAll((Collection<? extends GBPhoto>)(Collection)container.items);
		((BaseAdapter)photosList.getAdapter()).notifyDataSetChanged();

		// After a load that is not a load-more, with search on, the bar is shown and row 1 is
		// placed getCategoryOffset() pixels from the top. Focus handling is left unchanged here.
		if (!container.isRTLM && mSearchEnabled)
		{
			mSearchLL.setVisibility(View.VISIBLE);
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
		// A deactivated app stops further loading and shows the gone-fishing state.
		if (DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(photosList);
		}
	}

	public ArrayList<GBPhoto> getmListItems()
	{
		return mListItems;
	}

	/**
	 * Returns the list view created in onCreateView; it is null before that call.
	 */
	public ListView getInstagramListView()
	{
		return photosList;
	}

}
