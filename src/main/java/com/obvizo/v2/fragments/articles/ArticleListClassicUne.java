/*
 * Shows a section's articles in a pull-to-refresh ListView, loads them through DataManager, and
 * opens a detail screen picked from section settings when a row is tapped. onCreateView builds the
 * list and requests the first page. itemsRetrieved and itemsNotRetrieved handle the results and
 * merge them into the shared list from getmItemsList. onResume asks FacebookNativeAdsManager for a
 * native ad, which onAdExists wraps as a GBArticle and keeps at index 3, or at the end of shorter
 * lists. The tap handler and the ID list sent to the detail screen both account for that ad row.
 */
package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ArticlesListClassicUneAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.ads.FacebookNativeAdsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class ArticleListClassicUne extends SearchMulticatListFragment implements AdsManagerListener {

    private ListView articlesList;
    private PullToRefreshLayout pullLayout;
    private ArticlesListClassicUneAdapter adapter;
    /**
     * The ad row currently placed in the item list, or null until onAdExists first runs. Each
     * reload uses it to find the row and put it back in place.
     */
    private GBArticle mAd = null;
    protected FacebookNativeAdsManager bannerManager;

    public ArticleListClassicUne() {
        super();
    }

    public ArticleListClassicUne(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
        
        // With the search bar as header, the top margin is 0. The same value goes to initUI and is
        // reused below as the list's top padding.
        int marginTop = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        
        // The search bar stays hidden until the first non-load-more result in itemsRetrieved makes
        // it visible again.
        View headerView = mSearchEnabled ? mSearchLL : mFirstCell;
        if(mSearchEnabled)
        	mSearchLL.setVisibility(View.GONE);

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, headerView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
        articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        articlesList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);

        adapter = new ArticlesListClassicUneAdapter(this, mSectionId);
        
        articlesList.setAdapter(adapter);

        articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skip the header rows (plus the search bar when enabled)
                int pos = mSearchEnabled ? position - 2 : position - 1;
                // Taps on header rows give a negative pos and are ignored. With search enabled,
                // list position 2 becomes pos 0, the first item.
                if (pos >= 0) {
                    SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
                    
                    // IDs sent on exclude the ad, so taps after the ad move down one. Example: ad
                    // at index 3, tap at pos 5 sends 4. A tap on the ad row itself keeps pos
                    // unchanged.
                    if(getmItemsList().contains(mAd) && pos > getmItemsList().indexOf(mAd)){
						pos = pos - 1;
					}
                    Intent i;
                    if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
                    	i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
                    else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
                    	i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
                    else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
                    	i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
                    else
                    	i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
                    
                    ArrayList<String> ids = new ArrayList<String>();
					// Rows of type facebooknativead are left out, so the detail screen receives
					// only article IDs in list order, and selectedItem indexes into this list.
					for (GBItem item : getmItemsList())
						if(!item.getType().equals("facebooknativead"))
							ids.add(item.getId());
					
					i.putStringArrayListExtra("items", ids);
					i.putExtra("subsectionIndex", mSubsectionIndex);
					i.putExtra("selectedItem", pos);
					i.putExtra("sectionIndex", mSectionId);
					Activity a = getActivity();
					a.startActivity(i);
					// Called right after startActivity so the slide animation applies to this
					// launch.
					a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
                }
            }
        });

        // Results come back through itemsRetrieved or itemsNotRetrieved on this fragment.
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
		// The first resume creates the ads manager with this fragment as listener. Later resumes
		// ask it to refresh, which can call onAdExists again and replace the ad.
		if(bannerManager == null)
            bannerManager = new FacebookNativeAdsManager(getActivity(), this);
        else
        	bannerManager.refreshBanner(getActivity());    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {

        // An earlier failure may have swapped in the gone-fishing adapter, so the article adapter
        // is restored before the list is filled.
        if (articlesList.getAdapter() instanceof GoneFishingAdapter)
        	unlockFromGoneFishing(articlesList, adapter);
    	
        // A pull-to-refresh result replaces the list and a load-more result appends to it. Any
        // other result replaces the list unless the container is marked isRTLM.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmItemsList().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else if (!container.isRTLM)
        	getmItemsList().clear();
        
        mNextPage = container.nextPage;
        // A null nextPage means no more pages, which turns load-more off.
        pullLayout.setNoMore(mNextPage == null);
        
        getmItemsList().addAll(container.items);
        
        // New items can push the ad away from its slot, so it is removed and inserted again.
        // Example: with 2 items it lands at index 2 (last); with 20 items, at index 3.
        if(mAd != null){
 			if(getmItemsList().contains(mAd))
 				getmItemsList().remove(mAd);
 			
 			if(getmItemsList().size() < 4)
 				getmItemsList().add(mAd);
 			else
 				getmItemsList().add(3, mAd);
 		}
 		
        ((BaseAdapter) (articlesList.getAdapter())).notifyDataSetChanged();
        
		// Only on a fresh load with search enabled: the search bar is shown and scrolled out of
		// view. Row 1 is placed at offset y, the height of the category header for the template,
		// and y stays 0 for other templates or when no activity is attached.
		if(!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			int y =0;
			if(getActivity() != null) {
			 	if(mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND)
			 		y += getResources().getDimensionPixelSize(R.dimen.circleband_height);
			 	else if(mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER)
			 		y += getResources().getDimensionPixelSize(R.dimen.category_pager_height);
			 	else if(mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN)
			 		y += getResources().getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
			 }
			articlesList.setSelectionFromTop(1, y);
		}
	}

    @Override
    public void itemsNotRetrieved() {
        // The pull-to-refresh spinner is closed with false here, where a successful load passes
        // true.
        if (pullLayout.isPtrRefreshed()){
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()){
        	pullLayout.hideReleaseToLoadMore();
        }

        // When the app is deactivated, load-more stops and the gone-fishing view replaces the
        // list. itemsRetrieved undoes this on a later success.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(articlesList);
        }
    }

	@Override
	public void onAdExists(View v) {}

	@Override
	public void onAdExists(NativeAd ad) {
		
		// Any previous ad row is removed first, so the list holds at most one ad.
		if(mAd != null && getmItemsList().contains(mAd))
			getmItemsList().remove(mAd);
		
		mAd = GBArticle.createArticleFromFacebookNativeAd(ad);
		
		if(getmItemsList().size() < 4)
			getmItemsList().add(mAd);
		else
			getmItemsList().add(3, mAd);
		
		// The adapter field is notified directly, so this refresh does not reach a gone-fishing
		// adapter if one is showing.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAdFailed() { }

}
