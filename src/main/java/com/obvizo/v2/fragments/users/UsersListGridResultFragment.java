/*
 * Shows the users matching a keyword search in a pull-to-refresh grid, with a navbar back button
 * and a filter panel that narrows the search. newInstance stores the section id and keywords in
 * the arguments, and onCreate reads them back. onCreateView builds the navbar, picks an adapter by
 * screen width and runs the first search. Each search sends the keywords to DataManager, plus a
 * JSON filter string once the filter button has been used, and results return through
 * itemsRetrieved or itemsNotRetrieved. mNextPage from each result drives load-more paging, and
 * while the app is deactivated the list shows a gone-fishing adapter until data arrives again.
 */
package com.obvizo.v2.fragments.users;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.UsersListGridBigScreenAdapter;
import com.obvizo.v2.adapters.UsersListGridResultNormalScreenAdapter;
import com.obvizo.v2.adapters.UsersListResultGridBigScreenAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.search.GBSearch;
import com.obvizo.v2.views.search.GBSearchBasic;
import com.obvizo.v2.views.search.GBSearchDropdown;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UsersListGridResultFragment extends SimpleNavbarFragment implements
		UsersListGridBigScreenAdapter.UserGridListener, IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener {

	private static final String TAG = UsersListGridResultFragment.class.getSimpleName();
	/**
	 * URL of the next page from the last result; null means there are no more pages.
	 */
	protected String mNextPage;
	/**
	 * Placeholder adapter put on the list while the app is deactivated.
	 */
	protected GoneFishingAdapter mGoneFishingAdapter;

	private ListView usersList;
	/**
	 * The real users adapter, kept so it can be put back after the gone-fishing state.
	 */
	private BaseAdapter adapter;
	private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();
	private String mSearch;
	/**
	 * Set on the first tap of the filter button and never reset, so later refreshes and load-more
	 * requests include the current filters.
	 */
	private boolean mSearchRequested;

	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
	private PullToRefreshLayout pullLayout;

	public UsersListGridResultFragment() {
		// No-argument constructor; onCreate restores the section id from the arguments.
		super(null, -1);
	}

	private UsersListGridResultFragment(String mSectionId) {
		super(mSectionId, -1);

	}

	/**
	 * The section id and keywords are stored as arguments, and onCreate expects them to be there.
	 */
	public static Fragment newInstance(String sectionId, String search) {
		UsersListGridResultFragment simpleGrid = new UsersListGridResultFragment(sectionId);
		Bundle args = new Bundle();
		args.putString("sectionId", sectionId);
		args.putString("search", search);
		simpleGrid.setArguments(args);
		return simpleGrid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getArguments().getString("sectionId");
		mSearch = getArguments().getString("search");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Init main view
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Init gone fishing adapter
		mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);

		// Init navbar
		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

		// Hide default navbar buttons
		showBackButton(false);
		showMenuButton(false);
		showHomeButton(false);
		showProfileButton(false);

		// Back button
		mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The search keywords serve as the screen title.
		mNavbar.setTitle(mSearch);

		// Searchfilter
		mSearchFilter.initUI(getActivity(), mSectionId);
		// The first tap opens the panel; tapping while it is open closes it and runs a new search
		// with the entered filters.
		mNavbar.addRightButton(CommonNavbarButton.createFilterButton(getActivity(), mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Animate show/hide search
				mSearchRequested = true;
				if (mIsSearchFilterShown) {
					collapseSearchFilter();
					searchUsers(true, getFilters());
				} else {
					expandSearchFilter();
				}
			}
		});

		// Margins depend on the screen width
		int marginLeftRight = 0;
		int marginBottom = 0;
		int marginTop = 0;

		// A width below 380 dp takes the small margin, and above 380 takes the big-screen adapter;
		// exactly 380 gets the big margin with the normal adapter.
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
				marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, this);

		usersList.setPadding(marginLeftRight, marginTop, marginLeftRight, marginBottom);
		if (screenSize > 380)
			adapter = new UsersListResultGridBigScreenAdapter(this, mSectionId);
		else
			adapter = new UsersListGridResultNormalScreenAdapter(this, mSectionId);
		usersList.setAdapter(adapter);

		// The first search sends only the keywords, without filters.
		searchUsers(true, null);
		return rootView;
	}

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(usersList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {

		// Puts the real adapter back, keeping the scroll position, before the list contents
		// change.
		unlockFromGoneFishing(usersList, adapter);

		// A pull-to-refresh or a fresh search replaces the list, while a load-more page is
		// appended.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		else if (!container.isRTLM)
			getmListItems().clear();

		mNextPage = container.nextPage;

		// A null next page disables load-more.
		pullLayout.setNoMore(mNextPage == null ? true : false);

		getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);
		((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();

		// After a fresh result the list lets its children take focus before itself.
		if (!container.isRTLM)
			usersList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
	}

	public ArrayList<GBUser> getmListItems() {
		return mUsersList;
	}

	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed",
				Settings.getGbsettingsSectionsTitle(mSectionId));
		// Once the filter button has been used, a refresh keeps applying the panel's current
		// filters.
		if (mSearchRequested) {
			searchUsers(true, getFilters());
		} else {
			searchUsers(true, null);
		}
	}

	@Override
	public void onRefreshRTLM() {
		// The keywords, and filters when requested, are sent again with each page, because every
		// page request carries its own parameters.
		if (mNextPage != null) {
			Location loc = GBGeolocManager.getInstance().getLastLocation();
			String url = "";
			if (loc != null)
				url = mNextPage.replace("[GEOLOC]", String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude()));
			else
				url = mNextPage.replace("[GEOLOC]", "");
			Map<String, String> params = new HashMap<String, String>();
			params.put("keywords", mSearch);
			if (mSearchRequested) {
				params.put("filters", getFilters());
			}
			DataManager.instance().searchUsers(this, url, mSectionId, mSubsectionIndex, null, false, true, false, false, params);
		}
	}

	/**
	 * Search users from the section's search url
	 */
	private void searchUsers(boolean useGeoloc, String filters) {
		String url = "";

		// Only the section's search URL is used; with no valid URL no request is made.
		url = Settings.getGbsettingsSectionsSearchurl(mSectionId);
		if (Utils.isStringValid(url)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("keywords", mSearch);
			if (filters != null) {
				params.put("filters", filters);
			}
			// With useGeoloc the location lookup is left to DataManager; otherwise the placeholder
			// is filled by searchUsersWithoutGeoloc. A URL without it goes through the overload
			// that takes no URL.
			if (hasGeolocPattern(url) && useGeoloc) {
				searchUsersWithGeoloc(url, params);
			} else if (hasGeolocPattern(url)) {
				searchUsersWithoutGeoloc(url, params);
			} else {
				DataManager.instance().searchUsers(this, mSectionId, mSubsectionIndex, false, params);
			}

		}
	}

	private void searchUsersWithGeoloc(String url, Map<String, String> params) {
		DataManager.instance().searchUsersByGeoloc(this, url, mSectionId, mSubsectionIndex, null, false, false, false, params);
	}

	private void searchUsersWithoutGeoloc(String url, Map<String, String> params) {
		// The placeholder becomes a lone comma, an empty latitude,longitude pair, while
		// onRefreshRTLM uses an empty string when no location is known.
		DataManager.instance().searchUsers(this, url.replace("[GEOLOC]", ","), mSectionId, mSubsectionIndex, null, false, false,
				false, false, params);
	}

	private boolean hasGeolocPattern(String url) {
		return url.contains("[GEOLOC]");
	}

	@Override
	public void onClickItem(int position) {
		Activity activity = getActivity();
		Intent intent = new Intent(activity, ProfilPublicDetailActivity.class)
				.putParcelableArrayListExtra("items", getmListItems()).putExtra("selectedItem", position)
				.putExtra("sectionIndex", mSectionId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	/**
	 * Shows the gone-fishing adapter in place of the users and clears DataManager's item cache.
	 */
	protected void processGoneFishing(ListView list) {
		list.setAdapter(mGoneFishingAdapter);
		DataManager.instance().clearItemsCache();
	}

	/**
	 * Records the first visible position and the top child's pixel offset, for example position 12
	 * at -40, then reapplies them after setAdapter, which resets the scroll. At position 0 nothing
	 * is reapplied, so the list starts from the top.
	 */
	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		int index = list.getFirstVisiblePosition();
		int top = 0;
		View v = list.getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
		list.setAdapter(adapter);
		if (index != 0) {
			list.setSelectionFromTop(index, top);
		}
	}

	/**
	 * Grows the panel vertically from zero to full height over 300 ms, pivoting on its top edge.
	 */
	protected void expandSearchFilter() {
		mIsSearchFilterShown = true;
		mSearchFilter.setVisibility(View.VISIBLE);
		ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1, 0, 0);
		anim.setDuration(300);
		mSearchFilter.startAnimation(anim);
	}

	/**
	 * The flag is cleared so the next filter tap expands again; the panel is set to GONE right
	 * after the shrink animation starts.
	 */
	protected void collapseSearchFilter() {
		mIsSearchFilterShown = false;
		ScaleAnimation anim = new ScaleAnimation(1, 1, 1, 0, 0, 0);
		anim.setDuration(300);
		mSearchFilter.startAnimation(anim);
		mSearchFilter.setVisibility(View.GONE);
	}

	/**
	 * Every child of the fields container must be a GBSearch, or the cast throws. Builds
	 * {"arrayFields":[...]} from each dropdown or basic field whose simple value is non-empty and
	 * skips other field types. Returns null when the panel has no fields, and an object with an
	 * empty array when every field is blank.
	 */
	protected String getFilters() {
		String filters = null;
		LinearLayout containerFields = mSearchFilter.getSearchFields();
		int childViews = containerFields.getChildCount();
		if (childViews > 0) {
			ArrayNode arrayFields = JsonNodeFactory.instance.arrayNode();
			for (int i = 0; i < childViews; i++) {
				GBSearch fieldComponent = (GBSearch) containerFields.getChildAt(i);
				if ((fieldComponent instanceof GBSearchDropdown || fieldComponent instanceof GBSearchBasic )&& !fieldComponent.getFieldDataAsSimpleString().isEmpty()) {
					arrayFields.add(fieldComponent.getFieldDataAsJson());
				}
			}
			filters = JsonNodeFactory.instance.objectNode().set("arrayFields", arrayFields).toString();
		}
		return filters;
	}
}
