/*
 * Shows one subsection as a pull-to-refresh article list built by ArticlesListClassicAdapter, with
 * spacing taken from the section settings and one Facebook native ad mixed into the items.
 * onCreateView builds the list, wires taps to a detail activity and requests the first page from
 * DataManager with this fragment as the callback. itemsRetrieved and itemsNotRetrieved then
 * replace, extend or lock the inherited item list according to pullLayout's refresh state.
 * onResume creates FacebookNativeAdsManager once and refreshes it afterwards, and
 * onAdExists(NativeAd) wraps the ad as mAd. Both onAdExists and itemsRetrieved put mAd at index 3,
 * and the tap handler removes the ad's slot from the tapped position.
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
import com.obvizo.v2.adapters.ArticlesListClassicAdapter;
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

public class ArticleListClassic extends SearchMulticatListFragment implements AdsManagerListener {

    private static final String TAG = ArticleListClassic.class.getSimpleName();
    /**
     * Reports whether the current load came from a pull-down refresh or a release-to-load-more.
     * Both result callbacks branch on this.
     */
    private PullToRefreshLayout pullLayout;
    private ListView articlesList;
    /**
     * Kept so unlockFromGoneFishing can restore it and onAdExists can notify it directly.
     */
    private ArticlesListClassicAdapter adapter;
    /**
     * Created on the first onResume with this fragment as listener. itemsRetrieved calls
     * refreshBanner on it during a pull-down refresh, so that path expects onResume to have run.
     */
    protected FacebookNativeAdsManager bannerManager;
    /**
     * The current ad wrapped as an article and stored inside getmItemsList(). It is null until
     * onAdExists(NativeAd) runs. The same object is kept so it can be found, removed and
     * reinserted.
     */
    private GBArticle mAd = null;

    public ArticleListClassic() {
        super();
    }

    public ArticleListClassic(String pSectionId, int pSubSecIndex) {
        super(pSectionId, pSubSecIndex);

        GBLog.d(TAG, "page constructor " + pSubSecIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.common_list_fragment, getContentView(),true);

        // The top margin is 0 when search is enabled, and the other sides come from the section
        // settings. The same values are applied as list padding below.
        int marginTop =  mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

        // With search enabled, the search bar replaces the first cell and stays hidden until a
        // non-RTLM result arrives.
        View firstCellOrCategory = mSearchEnabled ? mSearchLL : mFirstCell;
        if (mSearchEnabled) mSearchLL.setVisibility(View.GONE);

        pullLayout =  (PullToRefreshLayout) v.findViewById(R.id.items_list);
        articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, firstCellOrCategory,
                mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);

        articlesList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
        articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        adapter = new ArticlesListClassicAdapter(ArticleListClassic.this, mSectionId);
        articlesList.setAdapter(adapter);
        articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Skips one leading row, or two with search enabled. A negative result means a
                // leading row was tapped, so nothing opens.
                position = mSearchEnabled ? position-2 : position-1;
                if (position < 0) return;

                // When the ad sits before the tapped item, one is subtracted so the index matches
                // the ad-free id list. For example, with the ad at index 3, tapped index 5 becomes
                // 4, the fifth article.
                if ((getmItemsList().contains(mAd)) && (position > getmItemsList().indexOf(mAd))) {
                    position--;
                }

                // The section's detail template picks the activity. Any other template falls back
                // to the classic detail screen.
                SettingsConstants.TemplateType tt = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
                Intent intent;

                if (tt == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                    intent = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
                } else if (tt == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
                    intent = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
                } else if (tt == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
                    intent = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
                } else {
                    intent = new Intent(getActivity(), ArticleDetailClassicActivity.class);
                }

                ArrayList<String> ids = new ArrayList<>();
                // Items typed facebooknativead are left out, so the ids list holds only those
                // other items.
                for (GBItem item: getmItemsList()) {
                    if (!item.getType().equals("facebooknativead"))
                        ids.add(item.getId());
                }

                intent.putStringArrayListExtra("items", ids);
                intent.putExtra("subsectionIndex", mSubsectionIndex);
                intent.putExtra("selectedItem", position);
                intent.putExtra("sectionIndex", mSectionId);
                Activity a = getActivity();
                GBLog.w(TAG, a.getClass().getName());
                a.startActivity(intent);
                a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }

        });

        // Results arrive later through itemsRetrieved or itemsNotRetrieved.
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
        // The first resume creates the manager, and later resumes ask the existing one to refresh
        // its banner instead of making a new one.
        if(null == bannerManager) {
            bannerManager = new FacebookNativeAdsManager(getActivity(), this);
        }
        else {
            //Refresh banner if needed
            bannerManager.refreshBanner(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        GBLog.d(TAG, "destroying view " + mSubsectionIndex);
        super.onDestroyView();
    }

    @Override
    public void itemsRetrieved(final IDataManager.ItemsContainer pItemsContainer) {
        GBLog.d(TAG, "retrieving items" + mSubsectionIndex);

        //When we go into the gone fishing mode, we pass the list into a special gone fishing adapter so, just before displaying the new items, we need to reset it to the usual adapter
        if(articlesList.getAdapter() instanceof GoneFishingAdapter) {
            unlockFromGoneFishing(articlesList, adapter);
        }

        // A pull-down refresh replaces the list and also refreshes the ad banner. A
        // release-to-load-more appends. Any other load replaces unless the container is marked
        // isRTLM.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            //If the user has pulled down to refresh, we need to reset Facebook's Native Ad banner
            bannerManager.refreshBanner(getActivity());
            //PullToRefresh: The reset is done only if the user has really pulled down to refresh
            getmItemsList().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else {
            if (!pItemsContainer.isRTLM) {
                //(If the user is not in the RTLM loading mode)
                getmItemsList().clear();
            }
        }

        // A null next page turns load-more off for the list.
        mNextPage = pItemsContainer.nextPage;
        pullLayout.setNoMore((mNextPage == null));
        getmItemsList().addAll(pItemsContainer.items);
        // After new items land, mAd is pulled from its old slot and reinserted, so it keeps its
        // place across refreshes and load-more. For example, with 10 articles it goes to index 3,
        // and with 2 articles it is appended at index 2.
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
        ((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();

        // This runs only on a fresh load. It reveals the search bar and scrolls row 1 to
        // getCategoryOffset() pixels from the top.
        if (!pItemsContainer.isRTLM && mSearchEnabled){
            mSearchLL.setVisibility(View.VISIBLE);
            articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            articlesList.setSelectionFromTop(1, getCategoryOffset());
        }
    }

    @Override
    public void itemsNotRetrieved() {
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        // Load-more is disabled and processGoneFishing swaps the list's adapter. itemsRetrieved
        // swaps it back on the next successful load.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(articlesList);
        }
    }

    @Override
    public void onAdExists(View v) {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdExists(NativeAd ad) {
        // The previous ad is removed first, so a newly delivered ad replaces it instead of
        // appearing beside it.
        if (mAd != null && getmItemsList().contains(mAd)) {
            getmItemsList().remove(mAd);
        }

        mAd = GBArticle.createArticleFromFacebookNativeAd(ad);

        // This uses the same placement rule as itemsRetrieved: index 3 when at least 4 items
        // exist, otherwise the end.
        if (getmItemsList().size() < 4) {
            getmItemsList().add(mAd);
        } else {
            getmItemsList().add(3, mAd);
        }
        adapter.notifyDataSetChanged();
    }
}
