/*
 * Shows the results of a keyword user search for one section, with its own navbar holding a back
 * button and a filter button above a pull-to-refresh list. newInstance stores the section id and
 * keywords as arguments, onCreate reads them back, and onCreateView builds the navbar, filter
 * panel and list before running a first search with no filters. Tapping the filter button opens
 * the panel, or closes it and searches again with the values from getFilters. From the first such
 * tap on, pull-to-refresh and load-more also send those filters. Results arrive through
 * itemsRetrieved or itemsNotRetrieved, which replace or extend mUsersList and swap in a
 * gone-fishing adapter while the app is deactivated.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.UsersListClassicResultAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBUser;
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

public class UsersListClassicResultFragment extends SimpleNavbarFragment implements IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener{

    private static final String TAG = UsersListClassicResultFragment.class.getSimpleName();

    private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();

    private ListView usersList;
    private UsersListClassicResultAdapter adapter;

    private PullToRefreshLayout pullLayout;

    /**
     * Search keywords, shown as the navbar title and sent as the "keywords" parameter of every
     * request.
     */
    private String mSearch;

    /**
     * Shown in place of the results while the app is deactivated; built in onCreateView.
     */
    protected GoneFishingAdapter mGoneFishingAdapter;
    protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
    /**
     * Next-page URL from the last response; null means there are no more pages and load-more is
     * disabled.
     */
    protected String mNextPage;

    /**
     * Set by any tap on the filter button, including the one that only opens the panel, and never
     * reset.
     */
    private boolean mSearchRequested;

    /**
     * Passes a null section id; onCreate then restores the real id and keywords from the
     * arguments, so an instance made this way needs those arguments set.
     */
    public UsersListClassicResultFragment() {
        this(null);
    }

    /**
     * A subsection index of -1 makes the fragment cover the whole section.
     */
    private UsersListClassicResultFragment(String sectionId) {
        super(sectionId, -1);
    }

    /**
     * The section id and keywords go into the arguments bundle so onCreate can read them even when
     * the fragment is rebuilt through the public constructor.
     */
    public static Fragment newInstance(String sectionId, String search) {
        Fragment f = new UsersListClassicResultFragment(sectionId);
        Bundle b = new Bundle();
        b.putString("sectionId", sectionId);
        b.putString("search", search);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = getArguments().getString("sectionId");
        mSearch = getArguments().getString("search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);

        mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
        mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

        // The default navbar buttons are hidden and replaced by a back button that delegates to
        // the activity's back handling.
        showBackButton(false);
        showMenuButton(false);
        showHomeButton(false);
        showProfileButton(false);
        mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        mNavbar.setTitle(mSearch);

        // The filter panel is set up before the filter button that opens it is added.
        mSearchFilter.initUI(getActivity(), mSectionId);
        mNavbar.addRightButton(CommonNavbarButton.createFilterButton(getActivity(), mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the branch, so the first tap, which only expands the panel, already
                // makes later refreshes send the filters.
                mSearchRequested = true;
                if (mIsSearchFilterShown) {
                    collapseSearchFilter();
                    // The panel is closed before the new search is made with the current field
                    // values.
                    searchUsers(true, getFilters());
                } else {
                    expandSearchFilter();
                }
            }
        });

        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        usersList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom,
                mUnderNavbar, mFirstCell, mCategoryTemplate, mSectionId, this);

        usersList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        adapter = new UsersListClassicResultAdapter(this, mSectionId);
        usersList.setAdapter(adapter);

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                Activity a = getActivity();

                Intent i = new Intent(a, ProfilPublicDetailActivity.class)
                .putParcelableArrayListExtra("items", getmListItems())
                .putExtra("selectedItem", position - 1)
                .putExtra("sectionIndex", mSectionId);

                a.startActivity(i);

                a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        });

        // The first search sends only the keywords, with no "filters" parameter.
        searchUsers(true, null);

        return v;
    }

    @Override
    public void itemsNotRetrieved() {
        if(pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        }  else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(usersList);
        }

    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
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
        pullLayout.setNoMore(mNextPage == null ? true : false);

        // The cast through a raw Collection skips generic checking, so the container's items are
        // taken to be GBUser instances.
        getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);

        ((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();

        // After a fresh result set, the list takes focus only when none of its row children want
        // it.
        if (!container.isRTLM) {
            usersList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    public ArrayList<GBUser> getmListItems() {
        return mUsersList;
    }

    @Override
    public void onRefreshPTR() {
        StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
        // Refreshing keeps the filters once any filter button tap has happened; otherwise it
        // searches by keywords alone.
        if (mSearchRequested) {
            searchUsers(true, getFilters());
        } else {
            searchUsers(true, null);
        }
    }

    @Override
    public void onRefreshRTLM() {
        // Fills [GEOLOC] with "latitude,longitude" or an empty string, then requests the next page
        // with the same keywords and, if requested, the current filters.
        if(mNextPage != null) {
            Location loc = GBGeolocManager.getInstance().getLastLocation();
            String url;
            if (loc != null) {
                url = mNextPage.replace("[GEOLOC]", loc.getLatitude()+","+loc.getLongitude());
            } else {
                url = mNextPage.replace("[GEOLOC]", "");
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("keywords", mSearch);
            if (mSearchRequested) {
                params.put("filters", getFilters());
            }

            DataManager.instance().searchUsers(this, url, mSectionId, mSubsectionIndex, null, false, true, false, false, params);
        }
    }

    /**
     * The search URL comes only from section settings; the filters parameter is left out when
     * filters is null.
     */
    private void searchUsers(boolean useGeoloc, String filters) {

        String url = Settings.getGbsettingsSectionsSearchurl(mSectionId);

        if (Utils.isStringValid(url)) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("keywords", mSearch);
            if (filters != null) {
                params.put("filters", filters);
            }
            // A [GEOLOC] placeholder routes the request to the geolocation search when allowed, or
            // to a plain search with empty coordinates; a URL without it uses the overload that
            // takes no URL.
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
        // Replacing [GEOLOC] with a lone comma sends empty latitude and longitude values.
        DataManager.instance().searchUsers(this, url.replace("[GEOLOC]", ","), mSectionId, mSubsectionIndex, null, false, false, false, false, params);
    }

    private boolean hasGeolocPattern(String url) {
        return url.contains("[GEOLOC]");
    }

    /**
     * Replaces the results with the gone-fishing content and clears the data manager's item cache.
     */
    protected void processGoneFishing(ListView list) {
        list.setAdapter(mGoneFishingAdapter);
        DataManager.instance().clearItemsCache();
    }

    /**
     * Reads the first visible position and the first child's top offset, swaps the adapter, which
     * resets the scroll, then restores both; for example index 5 with top -30 becomes
     * setSelectionFromTop(5, -30). At index 0 nothing is restored, so a partial scroll within the
     * first row is lost.
     */
    protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
        int i = 0;
        View v = list.getChildAt(0);
        if (v != null) {
            i = v.getTop();
        }
        int index = list.getFirstVisiblePosition();
        list.setAdapter(adapter);
        if (index != 0) {
            list.setSelectionFromTop(index, i);
        }
    }

    /**
     * The panel is made visible first, then grows vertically from zero to full height over 300 ms,
     * pivoting on its top-left corner.
     */
    protected void expandSearchFilter() {
        mIsSearchFilterShown = true;
        mSearchFilter.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, 0, 1, 0, 0);
        scaleAnim.setDuration(300);
        mSearchFilter.startAnimation(scaleAnim);
    }

    /**
     * Starts a 300 ms vertical shrink to zero height, then sets the panel to GONE right after
     * starting it.
     */
    protected void collapseSearchFilter() {
        mIsSearchFilterShown = false;

        ScaleAnimation pushAnim = new ScaleAnimation(1f,1f,1f,0f,0,0f);
        pushAnim.setDuration(300);
        mSearchFilter.startAnimation(pushAnim);
        mSearchFilter.setVisibility(View.GONE);
    }

    /**
     * Returns null when the panel has no fields; otherwise it returns a JSON object whose
     * "arrayFields" array holds the JSON of each dropdown or basic field that has a non-empty
     * value. For example, three fields where one basic field is empty give two entries, and
     * all-empty fields still give an empty array rather than null. Every child of the panel must
     * be a GBSearch, or the cast fails.
     */
    protected String getFilters() {
        String filters = null;
        LinearLayout searchFields = mSearchFilter.getSearchFields();
        int count = searchFields.getChildCount();
        if (count > 0) {
            ArrayNode arrayFields = JsonNodeFactory.instance.arrayNode();
            GBSearch field;
            for (int i = 0; i < count; i++) {
                field = (GBSearch) searchFields.getChildAt(i);
                if ((field instanceof GBSearchDropdown || field instanceof GBSearchBasic) && !field.getFieldDataAsSimpleString().isEmpty()) {
                    arrayFields.add(field.getFieldDataAsJson());
                }
            }
            filters = JsonNodeFactory.instance.objectNode().set("arrayFields", arrayFields).toString();
        }
        return filters;
    }

}
