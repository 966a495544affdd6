/*
 * Loads the users of one section or subsection and shows them in a pull-to-refresh ListView, and
 * tapping a row opens a profile detail screen that receives the whole loaded list. onCreateView
 * builds the list and its adapter, then starts the first load through getUsersItems. The data
 * manager answers through itemsRetrieved or itemsNotRetrieved, which close the active refresh
 * indicator and either replace or extend mUsersList. The next-page URL kept from each response
 * drives onRefreshRTLM, and every successful load passes the list to the optional map listener.
 */
package com.obvizo.v2.fragments.users;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.UsersListClassicAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

public class UsersListClassic extends SearchMulticatListFragment {

    private static final String TAG = UsersListClassic.class.getSimpleName();

    /**
     * Holds every user loaded so far across pages; itemsRetrieved clears or appends to it, and
     * both the row click handler and the map listener read it through getmListItems.
     */
    private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();

    private ListView usersList;
    private UsersListClassicAdapter adapter;

    private PullToRefreshLayout pullLayout;

    /**
     * Null when the no-argument constructor is used, which is why itemsRetrieved checks it before
     * notifying.
     */
    private UsersListPagerAdapter.UsersListMapListener mListener;

    public UsersListClassic() {}

    /**
     * The sorting name fills the [SORT] placeholder of the content URL and is passed with every
     * data manager request and map refresh.
     */
    public UsersListClassic(String pSectionId, int pSubsectionIndex, String sortingTarget, UsersListPagerAdapter.UsersListMapListener l) {
        super(pSectionId, pSubsectionIndex);
        this.mListener = l;
        this.mSortingName = sortingTarget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

        final View underNavBarRef = mFirstCell;

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        usersList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom,
                mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

        // The same section margins are given to initUI and applied again as list padding.
        usersList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        adapter = new UsersListClassicAdapter(this, mSectionId, mSortingName);
        usersList.setAdapter(adapter);

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getActivity(), ProfilPublicDetailActivity.class);

                i.putParcelableArrayListExtra("items", getmListItems());
                // List positions run one ahead of mUsersList, so the row at position 1 maps to
                // index 0 of the list sent to the detail screen.
                i.putExtra("selectedItem", position - 1);
                i.putExtra("sectionIndex", mSectionId);

                Activity a = getActivity();
                a.startActivity(i);

                a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        });

        // The first load asks for location-based results when the URL has a [GEOLOC] placeholder.
        getUsersItems(true);

        return v;
    }

    @Override
    public void itemsNotRetrieved() {
        // A failed load closes whichever indicator started it; false tells hidePullToRefresh that
        // the refresh failed, where itemsRetrieved passes true.
        if(pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        }  else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        // When the app is deactivated, load-more is disabled and the list shows the gone-fishing
        // content instead of users.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(usersList);
        }

    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // Puts the users adapter back in case an earlier failure replaced it, keeping the scroll
        // position.
        unlockFromGoneFishing(usersList, adapter);
        // A pull-to-refresh replaces the list and a load-more appends to it; with neither active,
        // a non-RTLM response replaces the list and an RTLM one appends.
        if(pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmListItems().clear();
        }  else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else if(container.isRTLM == false) {
            getmListItems().clear();
        }

        mNextPage = container.nextPage;
        // A null next page turns load-more off, so onRefreshRTLM is not reached again until a new
        // first page arrives.
        pullLayout.setNoMore(mNextPage == null ? true : false);

        // The cast through a raw Collection skips generic checking, so the container's items are
        // taken to be GBUser instances.
        getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);

        ((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();

        if(mListener != null) {
            mListener.refreshMapPoints(mUsersList , mSubsectionIndex, mSortingName);
        }
    }

    public ArrayList<GBUser> getmListItems() {
        return mUsersList;
    }

    @Override
    public void onRefreshPTR() {
        StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
        // A pull-to-refresh reloads from the first page, and itemsRetrieved then clears the old
        // rows.
        getUsersItems(true);
    }

    @Override
    public void onRefreshRTLM() {
        // Fills [GEOLOC] in the stored next-page URL with "latitude,longitude", for example 48.85
        // and 2.35 give "48.85,2.35"; without a known location it becomes an empty string.
        if(mNextPage != null) {
            Location loc = GBGeolocManager.getInstance().getLastLocation();
            String url;
            if (loc != null) {
                url = mNextPage.replace("[GEOLOC]", loc.getLatitude()+","+loc.getLongitude());
            } else {
                url = mNextPage.replace("[GEOLOC]", "");
            }
            DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false);
        }
    }

    private void getUsersItems(boolean useGeoloc) {

        String url;
        // A subsection index of -1 means the whole section, so its own content URL is used and no
        // [GROUP] substitution is made.
        if (mSubsectionIndex == -1) {
            url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
        } else {
            url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
        }

        if (Utils.isStringValid(url)) {

            // An invalid sorting name becomes an empty string, so the placeholder is still
            // removed.
            url = url.replace("[SORT]", (Utils.isStringValid(mSortingName) ? mSortingName : ""));
            if (mSubsectionIndex != -1) {
                url = url.replace("[GROUP]", Settings.getGbsettingsSectionsSubsectionsIds(mSectionId, mSubsectionIndex));
            }

            // A [GEOLOC] placeholder routes the request to the geolocation call when allowed, or
            // to a plain call with empty coordinates; a URL without it uses the section and
            // subsection overload, which takes no URL.
            if (hasGeolocPattern(url) && useGeoloc) {
                getItemsWithGeoloc(url);
            } else if (hasGeolocPattern(url)) {
                getItemsWithoutGeoloc(url);
            } else {
                DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
            }

        }
    }

    private void getItemsWithGeoloc(String url) {
        DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, mSortingName, true, false, true);
    }

    private void getItemsWithoutGeoloc(String url) {
        // Replacing [GEOLOC] with a lone comma sends empty latitude and longitude values.
        DataManager.instance().getItems(this, url.replace("[GEOLOC]", ","), mSectionId, mSubsectionIndex, mSortingName, true, false, true, false);
    }

    private boolean hasGeolocPattern(String url) {
        return url.contains("[GEOLOC]");
    }

}
