/*
 * Shows the places of a section on a map under the navbar, with no list. onCreateView puts a child
 * MapListFragment in a frame padded by the navbar height and asks DataManager for the section's
 * items. itemsRetrieved keeps only the GBMaps among them and hands them to the map. The frame's
 * view id is kept across state saves, so after recreation the child restored by the fragment
 * manager is found again instead of a second one being added.
 */
package com.obvizo.v2.fragments.map;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;

/**
 * A map section without list: the map of the places of the section, under the navbar.
 */
public class MapSingle extends SimpleNavbarFragment implements IDataManager.ItemsListener {

	private static final String TAG = MapSingle.class.getSimpleName();

	private static final String KEY_MAP_CONTAINER_ID = "mapContainerId";

	private MapListFragment mMapListFragment;

	/**
	 * The view id of the map frame; 0 means it has not been chosen yet.
	 */
	private int mMapContainerId;

	public MapSingle() {
		super();
	}

	public MapSingle(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout mapContainer = new FrameLayout(getActivity());
		// After recreation the saved id is reused, so findFragmentById below finds the restored
		// child map.
		if (mMapContainerId == 0 && savedInstanceState != null) {
			mMapContainerId = savedInstanceState.getInt(KEY_MAP_CONTAINER_ID, 0);
		}
		if (mMapContainerId == 0) {
			// Otherwise a fresh id is generated; generateViewId needs API level 17.
			mMapContainerId = View.generateViewId();
		}
		mapContainer.setId(mMapContainerId);
		mapContainer.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
		getContentView().addView(mapContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A child is added only when none is attached to the frame yet, with a tag made from this
		// fragment's hash code.
		mMapListFragment = (MapListFragment) getChildFragmentManager().findFragmentById(mMapContainerId);
		if (mMapListFragment == null) {
			mMapListFragment = new MapListFragment(mSectionId);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(mapContainer.getId(), mMapListFragment, "map" + hashCode());
			ft.commit();
		}

		String url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		// A content url holding [GEOLOC] is fetched by position with the current sorting;
		// otherwise the section's items are requested directly. Either way, the answer arrives in
		// itemsRetrieved or itemsNotRetrieved.
		if (Utils.isStringValid(url) && url.contains("[GEOLOC]")) {
			DataManager.instance().getItemsByGeoloc(this, url, mSectionId, -1, mSortingName, true, false, true);
		} else {
			DataManager.instance().getItems(this, mSectionId, -1, true);
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_MAP_CONTAINER_ID, mMapContainerId);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		ArrayList<GBMaps> places = new ArrayList<GBMaps>();
		// Items that are not places are logged and left out, so the map gets only GBMaps.
		for (GBItem item : container.items) {
			if (item instanceof GBMaps) {
				places.add((GBMaps) item);
			} else {
				GBLog.w(TAG, "Not a place: " + item.getId());
			}
		}
		mMapListFragment.refreshMapPoints(places, -1);
	}

	@Override
	public void itemsNotRetrieved() {
		GBLog.w(TAG, "No places for section " + mSectionId);
		// On failure the map is refreshed with null instead of a list.
		mMapListFragment.refreshMapPoints(null, -1);
	}
}
