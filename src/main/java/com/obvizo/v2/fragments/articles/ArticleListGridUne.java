/*
 * Shows a section's articles in a pull-to-refresh list whose adapter lays them out in the grid
 * "une" style, with one Facebook native ad mixed into the items. onCreateView builds the list and
 * asks DataManager for the first page; the results come back through itemsRetrieved or
 * itemsNotRetrieved, which rebuild the shared list from getmItemsList(). Ads come back through
 * onAdExists once onResume has created the ads manager. The ad item mAd is kept at index 3 of that
 * list, or at its end when it holds fewer than four items. Clicks map list rows to item indices,
 * step over the ad, and open the detail activity chosen by the section's template.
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
import com.obvizo.v2.adapters.ArticlesListGridUneAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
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

/**
 * Acts both as the grid row listener for its adapter and as the listener of the native ads
 * manager; onAdExists(View) and onAdFailed do nothing.
 */
public class ArticleListGridUne extends SearchMulticatListFragment implements VideosListGridUneAdapter.GridUneListener, AdsManagerListener {


    private final static String TAG = ArticleListGridUne.class.getSimpleName();

    private ListView articlesList;


    private PullToRefreshLayout pullLayout;


    private ArticlesListGridUneAdapter adapter;

    /**
     * Ad item built from the last native ad, or null until one arrives; it lives inside
     * getmItemsList() itself, so list positions after it are one higher than the matching article
     * ids sent to the detail screen.
     */
    private GBArticle mAd = null;

    /**
     * Created on the first onResume and reused afterwards, with this fragment as its listener.
     */
    protected FacebookNativeAdsManager bannerManager;


    public ArticleListGridUne() {

    }

    public ArticleListGridUne(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = super.onCreateView(inflater, container, savedInstanceState);
        View topView;
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
        GBLog.i(TAG, "isRTL == " + Settings.getGbsettingsSectionsIsrtl(mSectionId));

        // The top margin stays 0 when search is enabled, both for the pull layout and for the list
        // padding below.
        int marginTop = 0;
        if (!mSearchEnabled) {
            marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        }
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);


        // The view placed above the list: the search bar when search is enabled, otherwise the
        // first cell.
        topView = mSearchEnabled ? mSearchLL : mFirstCell;

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        articlesList = (ListView) pullLayout.initUI(getActivity(),
                this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar,
                topView, mCategoryTemplate, mSectionId,
                (SimpleNavbarPagerFragment) getParentFragment(), this);

        articlesList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop,
                Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);
        articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        articlesList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ArticlesListGridUneAdapter(this, mSectionId);
        articlesList.setAdapter(adapter);

        // The search bar stays hidden until a result that is not a load-more page arrives in
        // itemsRetrieved.
        if (mSearchEnabled) {
            mSearchLL.setVisibility(View.GONE);
        }
        articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Removes the header rows so that the first data row becomes position 0: two rows
                // with search, one without. Example without search: list row 3 gives 2, which
                // becomes item index 3 below; with search, list row 0 gives -2, then -1, which
                // onClickItem ignores.
                if (mSearchEnabled)
                    position = position - 2;
                else
                    position = position - 1;

                // Position 1 is not an article and opens nothing
                switch (position) {
                    case 1:
                        break;
                    default:
                        // Rows after the first stand for item index position + 1, while position 0
                        // stays item 0.
                        position = position == 0 ? 0 : position + 1;
                        onClickItem(position);
                        break;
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

        // onResume runs again when the detail activity is closed, so later calls only refresh the
        // existing banner instead of building a new manager.
        if (bannerManager == null) {
            bannerManager = new FacebookNativeAdsManager(getActivity(), this);
        } else {
            bannerManager.refreshBanner(getActivity());
        }

    }


    @Override
    public void onClickItem(int position) {
        // Negative positions open nothing.
        if (position >= 0) {
            Intent i;
            SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
            GBLog.i(TAG, "type " + type.toString());
            // The ad is not passed to the detail, so items after it shift by one
            if (getmItemsList().contains(mAd)) {
                if (position > getmItemsList().indexOf(mAd)) {
                    position--;
                }
            }
            if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
            } else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
                i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
            } else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
                i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
            } else {
                i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
            }

            // Every item whose type is "facebooknativead" is left out, matching the shift above;
            // selectedItem indexes into this list.
            ArrayList<String> ids = new ArrayList<String>();
            for (GBItem item : getmItemsList()) {
                if (!item.getType().equals("facebooknativead")) {
                    ids.add(item.getId());
                }
            }
            i.putStringArrayListExtra("items", ids);
            i.putExtra("subsectionIndex", mSubsectionIndex);
            i.putExtra("selectedItem", position);
            i.putExtra("sectionIndex", mSectionId);
            Activity activity = getActivity();
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
        }
    }


    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {

        // Check if Gone Fishing
        if (articlesList.getAdapter() instanceof GoneFishingAdapter) {
            unlockFromGoneFishing(articlesList, adapter);
        }

        // Checks if the request corresponds to refresh, Rtlm or first
        // loading
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmItemsList().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else { // first pagination
            if (!container.isRTLM) {
                getmItemsList().clear();
            }
        }


        // Checks the next page value
        mNextPage = container.nextPage;
        // A null next page turns load-more off.
        pullLayout.setNoMore(mNextPage == null);

        // Adds the new items
        getmItemsList().addAll(container.items);

        // Add the facebook ad
        if (mAd != null) {
            // The ad is taken out before it is put back so it appears only once; a refresh has
            // already cleared it along with the items.
            if (getmItemsList().contains(mAd)) {
                getmItemsList().remove(mAd);
            }
            // Example: with 10 items the ad goes to index 3 and items 3 to 9 move to 4 to 10; with
            // 3 items it is appended, also at index 3.
            if (getmItemsList().size() < 4) {
                getmItemsList().add(mAd);
            } else {
                getmItemsList().add(3, mAd);
            }
        }

        // Notifies the adapter
        ((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();


        // Only on a load that is not load-more, and only with search, is the search bar shown and
        // row 1 placed getCategoryOffset() pixels below the top of the list.
        if ((!container.isRTLM) && mSearchEnabled) {
            mSearchLL.setVisibility(View.VISIBLE);
            articlesList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
            articlesList.setSelectionFromTop(1, getCategoryOffset());
        }
    }

    @Override
    public void itemsNotRetrieved() {
        // Checks if the request corresponds to refresh, Rtlm or first
        // loading
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        // Checks if the app has been deactivated
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(articlesList);
        }
    }

    @Override
    public void onAdExists(android.view.View view) {

    }

    @Override
    public void onAdExists(final NativeAd pNativeAd) {
        // Replaces the previous ad item with one created from the native ad
        if ((mAd != null) && (getmItemsList().contains(mAd))) {
            getmItemsList().remove(mAd);
        }

        mAd = GBArticle.createArticleFromFacebookNativeAd(pNativeAd);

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
