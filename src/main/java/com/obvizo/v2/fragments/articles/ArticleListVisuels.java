/*
 * Lists a section's articles as visual cells in a pull-to-refresh ListView, with margins and side
 * padding taken from the section's settings. onCreateView builds the list, installs a click
 * handler that opens the detail activity for the clicked article, and asks DataManager for items.
 * itemsRetrieved and itemsNotRetrieved update the inherited item list and the pull layout. The ad
 * callbacks keep at most one native ad in that list at index 3.
 */
package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.obvizo.v2.adapters.ArticlesListVisuelsAdapter;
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
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class ArticleListVisuels extends SearchMulticatListFragment implements AdsManagerListener {
	
	static final String TAG = ArticleListGrid.class.getSimpleName();
	
	// Navigation attributes
	private ArticlesListVisuelsAdapter adapter;

	// Layout items
	private ListView articlesList;
	private PullToRefreshLayout pullLayout;
	
	/**
	 * The native ad now in the item list, or null before one arrives; it is kept so the list can
	 * be rebuilt without losing it or holding it twice.
	 */
	private GBArticle mAd = null;
	
	/* Ads Slot */
	protected FacebookNativeAdsManager bannerManager;
	
	// Empty constructor is required to re-instance the fragment on phone rotation
	public ArticleListVisuels() {
	}

	public ArticleListVisuels(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Get default layout values
		int marginTop = mSearchEnabled ? 0 :Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
		// The view placed just under the navbar: the search bar when search is on, otherwise the
		// first cell.
		View underNavBarRef = mSearchEnabled ? mSearchLL : mFirstCell;
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		articlesList = (ListView) pullLayout.initUI(	getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,
				marginTop, marginBottom,
				mUnderNavbar, underNavBarRef,
				mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		// A transparent divider means no line is drawn between cells.
		articlesList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
		// Side padding comes from the section settings, and top and bottom padding reuse the
		// margins computed above.
		articlesList.setPadding(	Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop,
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);

		adapter = new ArticlesListVisuelsAdapter(this, mSectionId);
		articlesList.setAdapter(adapter);
		
		if (mSearchEnabled) {
			mSearchLL.setVisibility(View.GONE);
		}
		
		// Listener
		articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Removes the header rows before the items: with search on, arg2 = 2 gives i = 0,
				// the first article.
				int i = mSearchEnabled ? arg2 - 2 : arg2 - 1;
				// Header rows give a negative index and are ignored.
				if (i >= 0) {
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
					Intent ii;
					
					// The index counts the ad row, but the ids list leaves ads out. With the ad at
					// index 3, a click on index 6 sends 5.
					if (getmItemsList().contains(mAd) && i > getmItemsList().indexOf(mAd)) {
						i--;
					} 
					
					// Any template other than the three listed, or null, opens the classic detail
					// activity.
					if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
						ii = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
					else if(type==SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
						ii = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
					else if(type==SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
						ii = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
					else
						ii = new Intent(getActivity(), ArticleDetailClassicActivity.class);
					
					// Items of type "facebooknativead" are left out, so the ids hold only articles
					// and match the shifted index.
					ArrayList<String> ids = new ArrayList<String>();
					for(GBItem item : getmItemsList()){
						if(!item.getType().equals("facebooknativead"))
							ids.add(item.getId());
					}					
					ii.putStringArrayListExtra("items",ids);
					
					ii.putExtra("subsectionIndex", mSubsectionIndex);
					ii.putExtra("selectedItem",i);
					ii.putExtra("sectionIndex", mSectionId);			
					
					Activity a = getActivity();
					a.startActivity(ii);
					a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
					
				}
			}
		});
	
		// Get articles
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Add here object which are needed to be saved if fragment need to be destroy and recreate after (ex: Activity in background)
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Init ad banner
		if (bannerManager == null) {
			bannerManager = new FacebookNativeAdsManager(getActivity(), this);
		}
		else {
			bannerManager.refreshBanner(getActivity());	
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		GBLog.d(TAG, "retrieving items"+mSubsectionIndex);
		
		if(articlesList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(articlesList, adapter);
		
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);			
			// A pull to refresh also reloads the ad banner before the list is replaced with the
			// first page.
			bannerManager.refreshBanner(getActivity());
			getmItemsList().clear();
		} else {
			if (pullLayout.isRtlmRefreshed()) {
				pullLayout.hideReleaseToLoadMore();
			}
			else if(!container.isRTLM)
			{
				// A first-page load that is not a load-more replaces the list, and a load-more
				// result is appended.
				getmItemsList().clear();
			}		
		}
		mNextPage = container.nextPage;
		// A null next page marks the last page and turns load-more off.
		pullLayout.setNoMore(mNextPage==null);
		
		getmItemsList().addAll(container.items);
		// The kept ad is moved back to index 3 after new items are added, or to the end when fewer
		// than 4 items exist.
		if (mAd != null) {
			if (getmItemsList().contains(mAd)) {
				getmItemsList().remove(mAd);
			}
			if (getmItemsList().size() < 4) {
				getmItemsList().add(mAd);
			} else {
				getmItemsList().add(3, mAd);
			}
		}	
		
		((BaseAdapter)articlesList.getAdapter()).notifyDataSetChanged();
        // After a first-page load with search on, the search bar is shown and row 1 is scrolled to
        // getCategoryOffset from the top.
        if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			articlesList.setSelectionFromTop(1, getCategoryOffset());
		}

	}

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);	
		} else {
			if (pullLayout.isRtlmRefreshed()) {
				pullLayout.hideReleaseToLoadMore();
			}
		}
		// On app deactivation, load-more is disabled and the list goes to the gone-fishing
		// handling.
		if(DataManager.instance().isAppDeactivate())
		{
			pullLayout.setNoMore(true);
			processGoneFishing(articlesList);
		}
		
	}
	
	

	/* Ads Slot */
	@Override
	public void onAdExists(View v) {
		
	}

	@Override
	public void onAdExists(NativeAd ad) {
		// The previous ad is removed first so a new ad replaces it rather than adding a second
		// one.
		if (mAd != null) {
			if (getmItemsList().contains(mAd)) {
				getmItemsList().remove(mAd);
			}
		}
		
		mAd = GBArticle.createArticleFromFacebookNativeAd(ad);
		if (getmItemsList().size() < 4) {
			getmItemsList().add(mAd);
		} else {
			getmItemsList().add(3, mAd);
		}
		adapter.notifyDataSetChanged();	
	}

	@Override
	public void onAdFailed() {
		
	}
}
