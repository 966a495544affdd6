package com.obvizo.v2.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.MapsListGridAdapter;
import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A Fragment representing a list of items.
 */
public class MapsListGrid extends SearchMulticatListFragment
{
	private static final String TAG = MapsListGrid.class.getSimpleName();

	// Classes references
	private PullToRefreshLayout pullLayout;
	private ListView placesList;

	private ArrayList<GBMaps> mPlacesList;
	private MapsListGridAdapter adapter;


	/**
	 * Listener to refresh the current positions.
	 */
	private MapsListPagerAdapter.MapsListListener mListener;

	/**
	 * Must be used only when the object is newly created and an url, its section
	 * id and subsection id is known.
	 *
	 * @param pSectionId
	 * @param pSubsectionIndex
	 * @param listener
	 */
	public MapsListGrid(String pSectionId, int pSubsectionIndex, MapsListPagerAdapter.MapsListListener listener)
	{
		super(pSectionId, pSubsectionIndex);
		this.mPlacesList = new ArrayList<GBMaps>();
		this.mListener = listener;
	}

	/**
	 * This constructor is always needed to rebuild the
	 * {@link MapsListGrid}.
	 */
	public MapsListGrid()
	{
		// This keeps the list non-null for a rebuilt fragment. No listener is set here.
		mPlacesList = new ArrayList<GBMaps>();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		View underNavBarRef = mSearchEnabled ? mSearchLL : mFirstCell;
		// All four paddings stay 0 here, so the list is drawn without section margins.
		int sectionBottomPadding = 0;
		int sectionTopPadding = 0;
		int sectionRightPadding = 0;
		int sectionLeftPadding = 0;
		/*
		 * In case of a search view inside the section, it stays hidden
		 * until the items are received.
		 */
		if (mSearchEnabled)
		{
			mSearchLL.setVisibility(View.GONE);
		}

		// Init PullToRefresh & load more
		pullLayout = (PullToRefreshLayout) layout.findViewById(R.id.items_list);
		placesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, sectionTopPadding,
			sectionBottomPadding, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId,
			(SimpleNavbarPagerFragment) getParentFragment(), this);


		adapter = new MapsListGridAdapter(this, mSectionId);
		placesList.setAdapter(adapter);
		// Padding is set after initUI, with the same zero values passed to it.
		placesList.setPadding(sectionLeftPadding, sectionTopPadding, sectionRightPadding, sectionBottomPadding);
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The first rows of the list are not places: one row, or two when the search bar
				// is shown. With search on, row 2 maps to item 0 of getmListItems().
				int itemPosition = mSearchEnabled ? position - 2 : position - 1;

				// Go to the detail activity
				Intent i = new Intent(getActivity(), MapsDetailClassicActivity.class);
				int nbItems = getmListItems().size();

				// collect the ids of all listed places
				ArrayList<String> ids = new ArrayList<String>(nbItems);

				for (int c = 0; c < nbItems; c++)
					ids.add(getmListItems().get(c).getId());


				// The detail screen gets every listed id plus the selected index, so that index
				// must count in the same order as getmListItems().
				i.putStringArrayListExtra("items", ids);
				i.putExtra("subsectionIndex", mSubsectionIndex);
				i.putExtra("selectedItem",itemPosition);
				i.putExtra("sectionIndex", mSectionId);

				Activity activity = getActivity();

				GBLog.w(TAG, activity.getClass().getName());
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.swipe_in_right_to_left,
					R.anim.swipe_out_right_to_left);
			}
		});

		// The first load always asks for geolocated items when the URL has the placeholder.
		getMapItems(true);

		return layout;
	}

	@Override
	public void itemsNotRetrieved()
	{
		// hide animation pull reset
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(false);
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}

		// manage the "gone fishing" page
		if (DataManager.instance().isAppDeactivate())
		{
			// When the app is deactivated, load-more is disabled and the gone-fishing page
			// replaces the list.
			pullLayout.setNoMore(true);
			processGoneFishing(placesList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container)
	{
		// This is called on every success, so an earlier gone-fishing state is undone before items
		// are added.
		unlockFromGoneFishing(placesList, adapter);


		// hide animation pull refresh
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);

			/*
			 * Clear the current list once the new items are received. If it's
			 * cleared too early the animation doesn't show, because it's too fast.
			 */
			this.getmListItems().clear();
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else if (!container.isRTLM)
		{
			/*
			 * If it's not a load more request, the current list is cleared to
			 * display the new one.
			 */
			this.getmListItems().clear();
		}

		// update the nextPage url
		mNextPage = container.nextPage;
		(pullLayout).setNoMore((mNextPage == null) ? true : false);

		// The raw Collection cast drops the generic check. Each element is taken to be a GBMaps,
		// and any other type fails only when it is read.
		getmListItems().addAll((Collection<? extends GBMaps>) (Collection) container.items);
		((BaseAdapter) placesList.getAdapter()).notifyDataSetChanged();

		// set display on the top of page
		if (!container.isRTLM && mSearchEnabled)
		{
			mSearchLL.setVisibility(View.VISIBLE);
			placesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			int scrollY = getCategoryOffset();
			// This runs only on a fresh load with search on. Row 1 is placed getCategoryOffset()
			// pixels below the top, while load-more pages keep the current scroll.
			placesList.setSelectionFromTop(1, scrollY);
		}
		// The listener gets the live list, not a copy. It stays null when the fragment was rebuilt
		// through the no-argument constructor.
		if (mListener != null)
			mListener.refreshMapPlaces(mPlacesList, mSubsectionIndex);
	}

	public ArrayList<GBMaps> getmListItems()
	{
		return mPlacesList;
	}

	@Override
	public void onRefreshPTR()
	{
		StatsManager.getInstance().trackEvent("Section", "Refreshed",
			Settings.getGbsettingsSectionsTitle(mSectionId));
		getMapItems(true);
	}

	@Override
	public void onRefreshRTLM()
	{
		String url = mNextPage;
		Location loc = GBGeolocManager.getInstance().getLastLocation();

		if (loc != null)
			url = mNextPage.replace("[GEOLOC]",
				loc.getLatitude() + "," + loc.getLongitude());
		else
			url = mNextPage.replace("[GEOLOC]", "");

		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, mSortingName, false, true,
			true, false);
	}

	private void getMapItems(boolean useGeoloc)
	{
		String url = "";

		// -1 means no subsection, so the section's own content URL is used.
		if (mSubsectionIndex == -1)
		{
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		}
		else
		{
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		}

		// If the URL is not valid, no request is made here.
		if (Utils.isStringValid(url))
		{
			if (hasGeolocPattern(url) && useGeoloc)
			{
				getItemsWithGeoloc(url);
			}
			else if (hasGeolocPattern(url))
			{
				getItemsWithoutGeoloc(url);
			}
			else
			{
				// The URL has no placeholder, so DataManager is asked by section and subsection
				// only, without the URL.
				DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
			}
		}
	}

	private void getItemsWithGeoloc(String url)
	{
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, mSortingName, true,
			false, true);
	}

	private void getItemsWithoutGeoloc(String url)
	{
		DataManager.instance().getItems(this, url.replace("[GEOLOC]", ""), mSectionId,
			mSubsectionIndex, mSortingName, true, false, true, false);
	}

	private boolean hasGeolocPattern(String url)
	{
		return url.contains("[GEOLOC]");
	}

	/**
	 * Execute the search interface from the searchEdit with the geolocalised
	 * search api url pattern.
	 */
	@Override
	public void search(String keywords)
	{
		// Keywords are percent-encoded before substitution, e.g. "blue sky" becomes "blue%20sky".
		String searchUrl = Uri.encode(keywords);
		searchUrl = getSearchUrlPattern().replace("[KEYWORDS]", searchUrl);

		// here we get the last location, is it a problem if it's old?
		Location phoneLocation = GBGeolocManager.getInstance().getLastLocation();

		if (phoneLocation == null)
			searchUrl = searchUrl.replace("[GEOLOC]", "");
		else
			searchUrl = searchUrl.replace("[GEOLOC]",
				phoneLocation.getLatitude() + "," + phoneLocation.getLongitude());

		// Results open in a new fragment pushed on this section, with a back button instead of the
		// menu.
		ResultSearchListWithMap result = new ResultSearchListWithMap(mSectionId, mSubsectionIndex);
		result.setSearchUrl(searchUrl);
		result.showMenuButton(false);
		result.showBackButton(true);

		((RootActivity) getActivity()).pushFragment(mSectionId, result, R.anim.swipe_in_right_to_left,
			R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}

}
