/*
 * Shows a section's videos as full-width pages in a horizontal pager that also handles
 * pull-to-refresh and load-more. Page 0 before the items serves pull-to-refresh, so item n sits on
 * page n + 1. While more items exist, a trailing page follows the last item. Page listeners move
 * the user off those extra pages and arm the refresh or load-more state while dragging.
 * DataManager results land in itemsRetrieved or itemsNotRetrieved, which update the parent's item
 * list, the adapter and the optional page indicator. A tap opens a video detail, and
 * onActivityResult reselects the page it reports back.
 */
package com.obvizo.v2.fragments.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.VideosListMinimalAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CustomGBPullToViewPager;
import com.obvizo.v2.views.GBPullToViewPager;
import com.obvizo.v2.views.MinimalListPagerIndicator;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Videos of a section one a page, swiped horizontally: the picture of the video (PICTURE mode) or a colour (COLOR mode).
 */
public class VideosListMinimal extends SearchNavbarListFragment {
    private final static String TAG = VideosListMinimal.class.getSimpleName();

    /**
     * Page 0 of this pager is the pull-to-refresh page, so page indexes run one ahead of item
     * indexes.
     */
    private CustomGBPullToViewPager videosList;

    private MinimalListPagerIndicator mPagerIndicator;

    private VideosListMinimalAdapter pagerAdapter;

    /**
     * This is read from settings only in the three-argument constructor; with the no-argument
     * constructor it stays false and the indicator is hidden.
     */
    private boolean mShowPager = false;

    /**
     * screenWidth and navBarHeight are set only when search is on, and only the fling handler
     * reads them, under the same condition.
     */
    private int screenWidth;

    private int navBarHeight;

    /**
     * The adapter receives this mode and draws each page from it; PICTURE is the default.
     */
    private CommonConstants.MinimalMode mMode = CommonConstants.MinimalMode.PICTURE;

    /**
     * Tracks whether the search bar is showing, so the show and hide animations run only on a real
     * change.
     */
    private boolean mSearchBarIsShown = false;

    public VideosListMinimal() {

    }


    /**
     * Fragments need a public no-argument constructor so the platform can re-create them; this
     * constructor also sets the mode and the indicator flag.
     */
    public VideosListMinimal(String pSectionId,
                             int pSubsectionIndex, CommonConstants.MinimalMode mode) {
        super(pSectionId, pSubsectionIndex);
        mMode = mode;
        mShowPager = Settings.getGbsettingsSectionsMinimalShowpager(pSectionId);
    }

    /**
     **************************
     * LifeCycle
     **************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The pager layout is inflated into the parent's content view, with attachToRoot true.
        inflater.inflate(R.layout.pager_list_fragment, getContentView(), true);
        Resources res = getResources();

        // With search on, the search bar is moved into main_content, one navbar high and held at a
        // fixed top margin.
        if (mSearchEnabled) {
            screenWidth = res.getDisplayMetrics().widthPixels;
            navBarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
            // set minimal searchbar layout
            RelativeLayout mainContent = (RelativeLayout) v.findViewById(R.id.main_content);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, navBarHeight);
            // The top margin is the navbar height, plus the height of the category strip in use
            // when subsections are enabled and more than one exists. For example, with a PAGER
            // template it is navbar_height plus category_pager_height.
            int searchBarMarginTop = navBarHeight;

            if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                    searchBarMarginTop += res.getDimensionPixelSize(R.dimen.circleband_height);
                } else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
                    searchBarMarginTop += res.getDimensionPixelSize(R.dimen.category_pager_height);
                } else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
                    searchBarMarginTop += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
                }
            }
            GBLog.d(TAG, "search margin top = " + searchBarMarginTop);
            params.setMargins(0, searchBarMarginTop, 0, 0);
            mainContent.addView(mSearchLL, params);
            // hide it
            mSearchLL.setVisibility(View.INVISIBLE);
        }

        mUnderNavbar.setVisibility(View.GONE);

        videosList = (CustomGBPullToViewPager) v.findViewById(R.id.minimal_pager);
        // The minimal_ptr_threshold dimension is passed for all three distance arguments.
        videosList.initUI(this,
                res.getDimensionPixelOffset(R.dimen.minimal_ptr_threshold),
                res.getDimensionPixelOffset(R.dimen.minimal_ptr_threshold),
                res.getDimensionPixelOffset(R.dimen.minimal_ptr_threshold));

        mPagerIndicator = (MinimalListPagerIndicator) v.findViewById(R.id.custom_view_pager_indicator);

        if (mShowPager) {
            mPagerIndicator.setVisibility(View.VISIBLE);
        } else {
            mPagerIndicator.setVisibility(View.INVISIBLE);
        }

        pagerAdapter = new VideosListMinimalAdapter(mSectionId, VideosListMinimal.this, mMode);

        videosList.setAdapter(pagerAdapter);
        videosList.setOnPagerListener(new CustomGBPullToViewPager.OnPagerListener() {

            // Kept across flings and set only on an upward fling, so the layout call below reuses
            // the last value.
            private float searchBottom = 0;

            @Override
            public void onScroll(float deltaY) {

            }

            @Override
            public void onFling(float deltaY) {
                GBLog.i(TAG, "OnFlingViewPager");
                if (mSearchEnabled) {
                    // The offset is two navbar heights plus the height of the category strip that
                    // is showing, and the checks below stop at the first strip found. With the
                    // circle band shown, the bar spans from navbar + circleband_height to 2 ×
                    // navbar + circleband_height, the same top the onCreateView margin gives.
                    int offset = navBarHeight * 2;

                    if (mCircleBand.isShown()) {
                        offset += getResources().getDimensionPixelOffset(R.dimen.circleband_height);
                    } else if (mCategorieDropdown.hasBeenInitialized()) {
                        offset += getResources().getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
                    } else if (mCategoryPagerIndicator.isShown()) {
                        offset += getResources().getDimensionPixelOffset(R.dimen.category_pager_height);
                    }

                    // A negative deltaY shows the bar and any other value hides it. When hiding,
                    // the animation starts before the view turns invisible; a view with a running
                    // animation is still drawn, so the slide-out plays.
                    if (deltaY < 0) {
                        searchBottom = offset;
                        if (!mSearchBarIsShown) {
                            mSearchLL.setVisibility(View.VISIBLE);
                            mSearchLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_in_top_to_bottom_minimal_searchbar));

                            mSearchBarIsShown = true;
                        }
                    } else {
                        if (mSearchBarIsShown) {
                            mSearchLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_bottom_to_top_minimal_searchbar));
                            mSearchBarIsShown = false;
                            mSearchLL.setVisibility(View.INVISIBLE);
                        }
                    }
                    mSearchLL.layout(0, (int) searchBottom - navBarHeight, screenWidth, (int) searchBottom);
                }
            }

            @Override
            public void onPagerClick() {

                // The ARTICLE_DETAIL toolbar types each map to a video detail activity, and any
                // other template opens the classic one.
                Intent i;
                SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
                if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                    i = new Intent(getActivity(), VideoDetailToolbarUpActivity.class);
                } else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
                    i = new Intent(getActivity(), VideoDetailToolbarSwipeActivity.class);
                } else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
                    i = new Intent(getActivity(), VideoDetailToolbarAndroidActivity.class);
                } else {
                    i = new Intent(getActivity(), VideoDetailClassicActivity.class);
                }

                i.putParcelableArrayListExtra("items", getmItemsList());
                // The item index is the current page minus 1, so page 3 opens item 2.
                i.putExtra("selectedItem", videosList.getCurrentItem() - 1);
                i.putExtra("sectionIndex", mSectionId);
                // Asks the detail screen to report a page, which onActivityResult reads under
                // request code 555.
                i.putExtra("pageNumberReturn", true);
                Activity activity = getActivity();
                GBLog.w(TAG, activity.getClass().getName());
                // Started from the fragment so the result reaches this fragment's
                // onActivityResult.
                startActivityForResult(i, 555);
                activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        });

        videosList.setOnPageChangeListener(new GBPullToViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                GBLog.d(TAG, "---------------------------onPageSelected------------------------------ position ===" + position);
                // Selecting page 0 moves back to page 1 with animation. Selecting the trailing
                // page while more exist moves back to the last item's page.
                if (position == 0) {
                    videosList.setCurrentItem(1, true);
                } else if (position == videosList.getAdapter().getCount() - 1 &&
                        pagerAdapter.getHasMore()) {
                    videosList.setCurrentItem(videosList.getAdapter().getCount() - 2, true);
                } else {
                    // The indicator is refreshed here only on the first layout; later item changes
                    // refresh it in the data callbacks.
                    if (videosList.getIsFirstLayout()) {
                        if (mShowPager) {
                            mPagerIndicator.refreshUI(getActivity(), mSectionId, getmItemsList().size());
                        }
                    }

                    setCurrentSelection();
                }

                // Any page selection hides a showing search bar.
                if (mSearchEnabled) {
                    if (mSearchBarIsShown) {
                        mSearchLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_out_bottom_to_top_minimal_searchbar));
                        mSearchBarIsShown = false;
                        mSearchLL.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // At position 0 with an offset, the user is between the refresh page and page 1,
                // and the visible part of page 0 is the screen width minus positionOffsetPixels.
                // For example, a 1080-pixel screen at offset 800 shows 280 pixels, and
                // pull-to-refresh is armed if 280 reaches the drag threshold.
                if (position == 0 && positionOffset != 0) {
                    if ((UiUtils.getScreenDimensions(getActivity()).x - positionOffsetPixels) >= videosList.getDragThresHold()) {
                        videosList.setIsPtr(true);

                        pagerAdapter.doPTRAnimation(true);
                    } else {
                        videosList.setIsPtr(false);

                        pagerAdapter.doPTRAnimation(false);
                    }
                } else if (position == getmItemsList().size() &&
                        pagerAdapter.getHasMore() &&
                        positionOffsetPixels > 0) {
                    if (positionOffsetPixels >= videosList.getDragThresHold()) {
                        videosList.setIsRtlm(true);

                        pagerAdapter.doRTLMAnimation(true);
                    } else {
                        videosList.setIsRtlm(false);

                        pagerAdapter.doRTLMAnimation(false);
                    }
                } else {
                    // Any other position disarms both gestures.
                    videosList.setIsPtr(false);
                    videosList.setIsRtlm(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                GBLog.d(TAG, "onPageScrollStateChanged with state == " + state);
            }
        });

        // Requests the first page; the answer comes later through itemsRetrieved or
        // itemsNotRetrieved.
        DataManager.instance().getItems(VideosListMinimal.this, mSectionId,
                mSubsectionIndex, true);


        return v;
    }


    /**
     * Selects the current page in the pager indicator; page 0 is the pull-to-refresh page.
     **/
    private void setCurrentSelection() {
        if (mShowPager) {
            // The indicator selection is the current page minus 1, so page 1 selects indicator
            // entry 0.
            mPagerIndicator.setSelection(videosList.getCurrentItem() - 1);
        }
    }

    /**
     * *********************************
     * gestion de la vue
     * ***********************************
     */


    @Override
    public void itemsNotRetrieved() {
        // The gone-fishing view is shown only when the app is deactivated. hasMore is false, so no
        // load-more is offered after a failure.
        pagerAdapter.setGoneFishing(DataManager.instance().isAppDeactivate());
        pagerAdapter.setHasMore(false);
        pagerAdapter.notifyDataSetChanged();

        // The indicator is redrawn for the unchanged item count.
        if (mShowPager) {
            mPagerIndicator.refreshUI(getActivity(), mSectionId, getmItemsList().size());
            setCurrentSelection();
        }

        // Close Ptr or Rtlm
        videosList.hideRtlm();
        videosList.hidePtr();
    }


    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        pagerAdapter.setGoneFishing(false);

        // Close Ptr or Rtlm
        int currentItemShown = videosList.getCurrentItem();
        videosList.hideRtlm();
        videosList.hidePtr();

        // A fresh load replaces the items, and a load-more appends to them.
        if (!container.isRTLM) {
            getmItemsList().clear();
        }

        // A null next page sets hasMore to false, which removes the trailing load-more page.
        nextPage = container.nextPage;
        pagerAdapter.setHasMore(nextPage != null);

        // adds the new items
        getmItemsList().addAll(container.items);

        // notifies the adapter
        pagerAdapter.notifyDataSetChanged();

        // then the pagerIndicator
        if (mShowPager) {
            mPagerIndicator.refreshUI(getActivity(), mSectionId, getmItemsList().size());
            setCurrentSelection();
        }


        // A fresh load shows page 1, the first item, and a load-more returns to the saved page. An
        // empty list leaves the pager where it is.
        if (!getmItemsList().isEmpty()) {
            if (!container.isRTLM) {
                videosList.setCurrentItem(1);
            } else {
                videosList.setCurrentItem(currentItemShown);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        GBLog.d(TAG, "request == " + requestCode + " result == " + resultCode);

        // The detail returns the last viewed page number as result code
        if (requestCode == 555 && resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            videosList.setCurrentItem(resultCode == -555 ? 1 : resultCode + 1);
        }
    }
}
