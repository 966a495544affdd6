/*
 * Shows a section's photos in a two-column staggered grid inside a pull-to-refresh layout. Above
 * the grid sits a header spacer whose height matches the navbar plus any category bar.
 * onCreateView builds the grid and asks DataManager for items. DataManager answers through
 * itemsRetrieved or itemsNotRetrieved, which update the item list shared with the parent class and
 * redraw the adapter. If a load fails while the app is deactivated, the list is emptied and a
 * "gone fishing" cell is built. The next successful load clears that state. Tapping a photo opens
 * PhotoDetailActivity with the whole list and the tapped position.
 */
package com.obvizo.v2.fragments.photos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.adapters.PhotoListPinterestAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.PullToRefreshStaggeredGridView;
import com.obvizo.v2.views.cells.GoneFishingCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class PhotoListPinterest extends SearchMulticatListFragment {

    static final String TAG = PhotoListPinterest.class.getSimpleName();
    /**
     * Empty spacer view. It serves as the under-navbar reference when search is off, and
     * onCreateView sets its minimum height.
     */
    public View mHeaderView;
    private PullToRefreshLayout pullLayout;
    private PhotoListPinterestAdapter mRecyclerAdapter;
    private RecyclerView photosList;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Set when a failed load finds the app deactivated. The next successful load resets it to
     * false and drops mGoneFishingCell with it.
     */
    public boolean appWasDeactivate = false;
    public GoneFishingCell mGoneFishingCell = null;

    public PhotoListPinterest() {
        super();
    }

    public PhotoListPinterest(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    //===========================================================
    // Android LifeCycle
    //===========================================================
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        mHeaderView = new View(getActivity());

        // Two vertical columns. With GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, the manager may move
        // items across columns to close gaps left by cells of different heights.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        int marginLeft= Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop=Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight= Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom=Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        View underNavBarRef = null;
        // With search on, the search bar layout is the view that sits under the navbar; otherwise
        // the empty spacer plays that role.
        if(mSearchEnabled) {
            underNavBarRef = mSearchLL;
        }else{
            underNavBarRef=mHeaderView;
        }

        Resources res = getResources();
        // The header height starts at navbar_height. It grows by the category bar height only when
        // subsections are enabled and there are at least two of them. With a single subsection, or
        // a template other than CIRCLEBAND, PAGER or DROPDOWN, it stays at navbar_height.
        int height = res.getDimensionPixelSize(R.dimen.navbar_height);
        SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
        if(Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1){
            if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND){
                height += res.getDimensionPixelSize(R.dimen.circleband_height);
            }
            else if (template == SettingsConstants.CategoryTemplate.PAGER){
                height += res.getDimensionPixelSize(R.dimen.category_pager_height);
            }
            else if (template == SettingsConstants.CategoryTemplate.DROPDOWN){
                height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
            }
        }
        mHeaderView.setMinimumHeight(height);

        pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
        photosList = (RecyclerView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.GRIDVIEW_PHOTO_PINTEREST, marginTop, marginBottom,mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)photosList.getLayoutParams();
        // Left and right section margins become layout margins on the grid. Top and bottom margins
        // are applied as padding on the next line instead.
        lp.setMargins(marginLeft, 0, marginRight, 0);

        photosList.setPadding(0, marginTop, 0, marginBottom);

        // The adapter gets the same computed header height that was given to the spacer.
        mRecyclerAdapter = new PhotoListPinterestAdapter(this, mSectionId, height);
        photosList.setAdapter(mRecyclerAdapter);
        photosList.setLayoutManager(mLayoutManager);
        photosList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Starts the load. The result comes back later through itemsRetrieved or
        // itemsNotRetrieved.
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

        mRecyclerAdapter.notifyDataSetChanged();
        return v;
    }

    //===========================================================
    // Methods
    //===========================================================
    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container){

        // A successful load after the deactivated state discards the gone-fishing cell before the
        // list is refilled.
        if (appWasDeactivate){unlockPinterestFromGoneFishing();}

        // A pull-to-refresh replaces the list. A release-to-load-more keeps the existing items and
        // appends the next page. Any other load, such as the first one, also replaces the list.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmItemsList().clear();
        } else if (pullLayout.isRtlmRefreshed()){
            pullLayout.hideReleaseToLoadMore();
        } else {
            getmItemsList().clear();
        }

        mNextPage = container.nextPage;
        // A null nextPage marks the last page, so setNoMore(true) turns off further load-more.
        pullLayout.setNoMore(!(mNextPage != null));
        getmItemsList().addAll(container.items);

        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemsNotRetrieved() {
        // On failure the current items stay in place; only the pending refresh or load-more
        // indicator is hidden.
        if (pullLayout.isPtrRefreshed()){
            pullLayout.hidePullToRefresh(false);
        }else if (pullLayout.isRtlmRefreshed()){
            pullLayout.hideReleaseToLoadMore();
        }

        // Only when DataManager reports the app as deactivated is the list replaced by the
        // gone-fishing cell and redrawn. Other failures leave the grid unchanged.
        if(DataManager.instance().isAppDeactivate()){
            processPinterestGoneFishing();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void unlockPinterestFromGoneFishing(){
        appWasDeactivate = false;
        mGoneFishingCell = null;
    }

    private void processPinterestGoneFishing(){
        // Turns off load-more and empties the shared list before building the cell. The cell gets
        // the list background colour with the section opacity applied, plus the border colour.
        pullLayout.setNoMore(true);
        appWasDeactivate = true;
        getmItemsList().clear();
        int cellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        cellBackgroundColor = UiUtils.addOpacity(cellBackgroundColor, opacity);
        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);

        mGoneFishingCell = new GoneFishingCell(getActivity());
        mGoneFishingCell.initUI(getActivity(), cellBackgroundColor, borderColor, mSectionId);
    }

    public void clickPhoto(int position){
        // Negative positions are ignored and open nothing.
        if (position >= 0) {
            Intent i = new Intent(getActivity(), PhotoDetailActivity.class);
            // The full item list goes to the detail activity together with the tapped index, not
            // just the single tapped item.
            i.putParcelableArrayListExtra("items", getmItemsList());
            i.putExtra("selectedItem", position);
            i.putExtra("sectionIndex", mSectionId);

            Activity a = getActivity();
            a.startActivity(i);
            a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
        }
    }

    public void resetNavBar() {

        // Acts only when the grid is scrolled to the top. The list's tag holds a stored y position
        // read as an Integer, and 0 is used when no tag has been set.
        if (photosList != null  && ((PullToRefreshStaggeredGridView)photosList).isOnTop()) {
            int yPosition;
            if(photosList.getTag() == null){
                yPosition = 0;
            }else {
                yPosition = (Integer) photosList.getTag();
            }
            pullLayout.displayNavBar(getResources().getDimensionPixelSize(R.dimen.navbar_height), yPosition, photosList, 0, mLayoutManager.getItemCount(), mLayoutManager.getChildCount());
        }
    }
}
