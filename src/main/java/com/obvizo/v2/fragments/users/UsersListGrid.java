/*
 * Shows a section's users as a pull-to-refresh grid list, loads them through DataManager and
 * passes each loaded list to an optional map listener. onCreateView picks margins and an adapter
 * by screen width, then starts the first load. Results come back through itemsRetrieved or
 * itemsNotRetrieved, which settle the refresh indicators and then either replace or extend
 * mUsersList. mNextPage, taken from each result, drives load-more paging in onRefreshRTLM, and a
 * null value turns further loading off. Tapping an item opens the public profile detail with the
 * whole list and the chosen position.
 */
package com.obvizo.v2.fragments.users;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.UsersListGridBigScreenAdapter;
import com.obvizo.v2.adapters.UsersListGridNormalScreenAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

public class UsersListGrid extends SearchMulticatListFragment implements UsersListGridBigScreenAdapter.UserGridListener {

	private ListView usersList;
	/**
	 * Single list instance that itemsRetrieved clears or extends in place; the same object goes to
	 * the map listener and into the detail intent.
	 */
	private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();
	private PullToRefreshLayout pullLayout;
	/**
	 * Optional; when null, loaded users are not forwarded to a map.
	 */
	private UsersListPagerAdapter.UsersListMapListener mListener;

	public UsersListGrid() {
		super();
	}

	/**
	 * The sorting target is kept in mSortingName and later replaces the [SORT] placeholder in the
	 * content URL.
	 */
	public UsersListGrid(String pSectionId, int pSubsectionIndex, String sortingTarget,
			UsersListPagerAdapter.UsersListMapListener listener) {
		super(pSectionId, pSubsectionIndex);
		mListener = listener;
		mSortingName = sortingTarget;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Init main view
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Margins depend on the screen width
		int marginLeftRight = 0;
		int marginBottom = 0;
		int marginTop = 0;

		// Width in dp decides the layout: a width of 360 selects the normal margin and adapter,
		// and 400 selects the big-screen ones.
		int screenSize = (int) UiUtils.convertPixelsToDp(UiUtils.getScreenDimensions(rootView.getContext()).x,
				rootView.getContext());
		if (screenSize < 380) {
			marginBottom = marginTop = marginLeftRight = getResources().getDimensionPixelSize(R.dimen.user_grid_list_custom_margin);
		} else {
			marginBottom = marginTop = marginLeftRight = getResources().getDimensionPixelSize(
					R.dimen.user_grid_list_big_screens_custom_margin);
		}

		View underNavBarRef = mFirstCell;

		pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.items_list);
		usersList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop,
				marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId,
				((SimpleNavbarPagerFragment) getParentFragment()), this);

		usersList.setPadding(marginLeftRight, marginTop, marginLeftRight, marginBottom);
		// The margin test uses below 380 and this test uses above 380, so a width of exactly 380
		// gets big-screen margins with the normal adapter.
		if (screenSize > 380)
			usersList.setAdapter(new UsersListGridBigScreenAdapter(this, mSectionId, mSortingName));
		else
			usersList.setAdapter(new UsersListGridNormalScreenAdapter(this, mSectionId, mSortingName));

		// First load with geolocation allowed; the result arrives later in itemsRetrieved or
		// itemsNotRetrieved.
		getUsersItems(true);
		return rootView;
	}

	@Override
	public void itemsNotRetrieved() {
		// Only the indicator that is currently showing is hidden; false is passed here and true on
		// success.
		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		// When the app is deactivated, paging stops and the list is put into the gone-fishing
		// state.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(usersList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Leaves any gone-fishing state before the new data is shown.
		unlockFromGoneFishing(usersList, (BaseAdapter) usersList.getAdapter());

		// A pull-to-refresh or a fresh load replaces the list, while a load-more result is
		// appended to what is already there.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		else if (!container.isRTLM)
			getmListItems().clear();

		mNextPage = container.nextPage;

		// A null next page means the last page was reached, so load-more is disabled.
		pullLayout.setNoMore(mNextPage == null);

		// The raw Collection cast lets the container's items be added as GBUser without a
		// compile-time type check.
		getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);
		((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();

		if (mListener != null) {
			// The full accumulated list is passed, not only the new page, so the map gets every
			// loaded user.
			mListener.refreshMapPoints(mUsersList, mSubsectionIndex, mSortingName);
		}

	}

	public ArrayList<GBUser> getmListItems() {
		return mUsersList;
	}

	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed",
				Settings.getGbsettingsSectionsTitle(mSectionId));
		getUsersItems(true);
	}

	@Override
	public void onRefreshRTLM() {
		// The next page URL gets the last known position as "latitude,longitude", for example
		// "12.5,-3.25", in place of [GEOLOC], or an empty string when no location is known.
		if (mNextPage != null) {
			Location loc = GBGeolocManager.getInstance().getLastLocation();
			String url = "";
			if (loc != null)
				url = mNextPage.replace("[GEOLOC]", String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude()));
			else
				url = mNextPage.replace("[GEOLOC]", "");
			DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false);
		}
	}

	/**
	 * Get all users items from settings url
	 */
	private void getUsersItems(boolean useGeoloc) {
		String url = "";

		// An index of -1 means the section itself; otherwise the subsection URL is used and its
		// [GROUP] placeholder is filled with the subsection ids.
		if (mSubsectionIndex == -1)
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		else
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);

		// Without a valid URL no request is made, so no callback follows and the list keeps its
		// current contents.
		if (Utils.isStringValid(url)) {
			url = url.replace("[SORT]", mSortingName);

			if (mSubsectionIndex != -1)
				url = url.replace("[GROUP]", Settings.getGbsettingsSectionsSubsectionsIds(mSectionId, mSubsectionIndex));

			// If the url has the [GEOLOC] pattern
			if (hasGeolocPattern(url) && useGeoloc)
				getItemsWithGeoloc(url);
			else if (hasGeolocPattern(url))
				getItemsWithoutGeoloc(url);
			else
				DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		}
	}

	private void getItemsWithGeoloc(String url) {
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, mSortingName, true, false, true);
	}

	private void getItemsWithoutGeoloc(String url) {
		DataManager.instance().getItems(this, url.replace("[GEOLOC]", ""), mSectionId, mSubsectionIndex, mSortingName, true,
				false, true, false);
	}

	private boolean hasGeolocPattern(String url) {
		return url.contains("[GEOLOC]");
	}

	/**
	 * The whole loaded list and the tapped position are sent so the detail screen can open at that
	 * user; putParcelableArrayListExtra requires GBUser to be Parcelable.
	 */
	@Override
	public void onClickItem(int position) {
		Intent intent = new Intent(getActivity(), ProfilPublicDetailActivity.class);
		intent.putParcelableArrayListExtra("items", getmListItems());
		intent.putExtra("selectedItem", position);
		intent.putExtra("sectionIndex", mSectionId);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

}
