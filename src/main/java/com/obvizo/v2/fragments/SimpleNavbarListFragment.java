/*
 * Extends the navbar frame into a base for list screens: it picks a category selector from the
 * section settings, asks DataManager for items with itself as listener, and handles
 * pull-to-refresh and loading more items. A banner ad manager is created on first resume,
 * refreshed on later resumes and stopped in onStop, with ad results shown in or hiding the ad
 * container. Lists can be switched to a placeholder adapter and back while keeping their scroll
 * position.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

public abstract class SimpleNavbarListFragment extends SimpleNavbarFragment implements RootActivity.SubsectionChangeListener, IDataManager.ItemsListener, AdsManagerListener, PullToRefreshLayout.RefreshListener
{
    private static final String TAG = SimpleNavbarListFragment.class.getSimpleName();
  /**
   * Stays null until onCreateView sets it, and is NONE when the section has no multiple
   * subsections.
   */
  public SettingsConstants.CategoryTemplate mCategoryTemplate;
    protected GoneFishingAdapter mGoneFishingAdapter;
    /**
     * Page cursor passed to DataManager when loading more items.
     */
    protected String nextPage;
    private AdsBannerManager bannerManager;
  
    private ArrayList<GBItem> mItemsList = new ArrayList<GBItem>();
  
	public SimpleNavbarListFragment() {
		super();
	}

	public SimpleNavbarListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);
		
		mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);

    // A selector is shown only when subsections are enabled and there are at least two; each
    // template resets the current subsection to the first one.
    if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1) {
            mCategoryTemplate =  Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                mCircleBand.setVisibility(View.VISIBLE);
                mCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCircleBand.selectSubsection(mSubsectionIndex);
            }
            if(mCategoryTemplate == SettingsConstants.CategoryTemplate.ICON_CIRCLEBAND){
                mCategorieIconCircleBand.setVisibility(View.VISIBLE);
                mCategorieIconCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieIconCircleBand.selectSubsection(mSubsectionIndex);
                // Only the icon band uses the navbar arrow that expandIconCircle and
                // collapseIconCircle animate.
                mNavbar.showCircleBandArrow(true);
            }
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
                mCategorieDropdown.setVisibility(View.VISIBLE);
                mCategorieDropdown.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieDropdown.selectSubsection(mSubsectionIndex);
            }
        } else {
            mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
        }

		mNavBarEffect =  Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
        mNavbar.setNavbarEffect(mNavBarEffect,mSectionId);
        
        return v;
	}
	
    @Override
	public void onResume() {
    	super.onResume();    	
    	// The first resume creates the manager; later resumes only refresh its banner, which
    	// onStop stopped.
    	if (bannerManager == null)
    		bannerManager = new AdsBannerManager(getActivity(), this, false);
    	else
    		bannerManager.refreshBanner(getActivity());
	}

    @Override
    public void notifyChangeSubsection(int pSubsectionIndex)
    {
        mSubsectionIndex = pSubsectionIndex;
        // Requests items for the new subsection with the final flag true, while pull-to-refresh
        // passes false for the same call.
        DataManager.instance().getItems(this, mSectionId, pSubsectionIndex, true);
      	  StatsManager.getInstance().trackEvent("Category", "Did Appear", Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, mSubsectionIndex));


    }

	@Override
	public void onRefreshPTR(){
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
	}
	
	@Override
	public void onRefreshRTLM(){
		// Loads the next page for the current subsection and sorting, starting from the nextPage
		// cursor.
		DataManager.instance().getItems(this, nextPage, mSectionId, mSubsectionIndex,mSortingName, false, true, true, false);
	}

    @Override
    public void onAdExists(View view)
    {
    	// Clears the container first so only the newest ad is shown.
    	mAdView.removeAllViews();
    	mAdView.addView(view);
    	GBLog.w(TAG, "ad height = " + mAdView.getHeight());
		mAdView.setVisibility(View.VISIBLE);
    }


	@Override
	public void onAdExists(NativeAd nativeAd) {

	}

	@Override
    public void onAdFailed()
    {
		mAdView.setVisibility(View.GONE);
    }

	public void onCloseAd() {
		if (bannerManager != null)
			bannerManager.stopBanner();
	}

	@Override
	public void onStop() {
		super.onStop();
		onCloseAd();
	}
	
	public ArrayList<GBItem> getmItemsList() {
		return mItemsList;
	}
	
	protected void processGoneFishing(ListView list){
		// Shows the placeholder adapter and empties the DataManager item cache.
		list.setAdapter(mGoneFishingAdapter);
		DataManager.instance().clearItemsCache();
	}
	
	protected void unlockFromGoneFishing(ListView list,BaseAdapter adapter){
		
		// Keeps the scroll position across the adapter swap: with item 12 at the top and its view
		// 30 px above the list edge, the list is put back at item 12 with offset -30.
		int position = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int offset = (v == null) ? 0 : v.getTop();
		
		list.setAdapter(adapter);
		
		// At position 0 no selection is set and the list keeps its default position after
		// setAdapter.
		if(position != 0)
			list.setSelectionFromTop(position,offset);
	}
	
}
