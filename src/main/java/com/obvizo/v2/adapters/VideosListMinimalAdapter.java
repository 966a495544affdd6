/*
 * Serves one full-screen pager page per video for a section's minimal layout. In COLOR mode each
 * page takes its text and background colours from a repeating list of per-article parameter sets.
 * In picture mode a page shows the thumbnail with translucent title and subtitle backgrounds.
 * instantiateItem first asks the parent for a pull-to page at that position, then falls back to a
 * gone-fishing page while that flag is set, and otherwise builds a VideoListMinimalCell for the
 * matching video; destroyItem resets the pull-to view when its edge page is removed.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.GoneFishingCell;
import com.obvizo.v2.views.cells.VideoListMinimalCell;

import java.util.ArrayList;

public class VideosListMinimalAdapter extends CustomPullToPagerAdapter {
    private CommonConstants.MinimalMode mMode;

    private boolean mShowInfos;
    private boolean mShowSummary;
    private boolean mShowThumb;

    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private float mTitleOpacity;
    private int mTitleBackgroundColor;

    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;
    private float mSubtitleOpacity;
    private int mSubtitleBackgroundColor;

    private int mCellBackgroundColor;
    private Bitmap mDefaultIcon;

    private int mCesureOffset;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;
    private int mListBackgroundColorWithOpacity;

    private boolean mShowUppercase;

    private boolean mGoneFishing;
    /**
     * Holds one parameter set per configured index, filled in order by the constructor; COLOR mode
     * pages cycle through it by position.
     */
    public ArrayList<SettingsConstants.MinimalArticlesParams> params;
    private int mMinimalParamsCountInColorMode;
    private SimpleNavbarListFragment mListFragment;

    public VideosListMinimalAdapter(String sectionId, SimpleNavbarListFragment listPaged, CommonConstants.MinimalMode mode) {
        super(sectionId, listPaged);
        mMode = mode;
        mListFragment = listPaged;

        mSectionId = sectionId;

        mShowInfos = Settings.getGbsettingsSectionsMinimalShowinfos(mSectionId);
        // Minimal cells never show the summary, and COLOR mode pages carry no thumbnail.
        mShowSummary = false;
        mShowThumb = mode != CommonConstants.MinimalMode.COLOR;

        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMinimalTitlefontUrl(mSectionId));
        mTitleSize = Settings.getGbsettingsSectionsMinimalTitlefontSize(mSectionId);
        mTitleColor = Settings.getGbsettingsSectionsMinimalTitlefontColor(mSectionId);
        mTitleOpacity = Settings.getGbsettingsSectionsMinimalTitleopacity(sectionId);
        mTitleBackgroundColor =  UiUtils.addOpacity(Settings.getGbsettingsSectionsMinimalTitlebackgroundcolor(sectionId), mTitleOpacity);

        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMinimalSubtitlefontUrl(mSectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsMinimalSubtitlefontSize(mSectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsMinimalSubtitlefontColor(mSectionId);
        mSubtitleOpacity = Settings.getGbsettingsSectionsMinimalSubtitleopacity(sectionId);
        mSubtitleBackgroundColor =  UiUtils.addOpacity(Settings.getGbsettingsSectionsMinimalSubtitlebackgroundcolor(sectionId), mSubtitleOpacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));

        mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(mSectionId);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);

        // Opacity is applied only to a non-zero colour, so a zero setting passes through as 0 and
        // is given no alpha.
        mListBackgroundColorWithOpacity = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        if (mListBackgroundColorWithOpacity != 0) {
            mListBackgroundColorWithOpacity = UiUtils.addOpacity(mListBackgroundColorWithOpacity, Settings.getGbsettingsSectionsListbackgroundopacity(sectionId));
        }

        // The divider style is fixed here instead of being read from settings: plain, with colour
        // 0.
        mDividerType = SettingsConstants.SeparatorType.PLAIN;
        mDividerColor = 0;

        mShowUppercase = Settings.getGbsettingsSectionsMinimalShowuppercase(sectionId);

        mMinimalParamsCountInColorMode = Settings.getGbsettingsSectionsMinimalArticleparamsCount(sectionId);
        params = new ArrayList<SettingsConstants.MinimalArticlesParams>(mMinimalParamsCountInColorMode);
        mCellBackgroundColor = 0;

        for(int i = 0; i < mMinimalParamsCountInColorMode; i++){
            params.add(Settings.getGbsettingsSectionsMinimalArticleparamsClass(sectionId, i));
        }
    }

    /**
     * Gone-fishing mode always shows two pages. An empty list gives zero pages and no pull-to
     * cells. Otherwise there is one page per video plus the parent's pull-to cells, so 5 videos
     * with 2 pull-to cells make 7 pages.
     */
    @Override
    public int getCount() {
        return mGoneFishing ? 2 : (mListFragment.getmItemsList().isEmpty() ? 0 : mListFragment.getmItemsList().size() + getPullToNbCells());
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough
     * here.
     */
    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The page at position 0, and the last page when more items are expected, hold the pull-to
        // view, so that view is reset when its page is removed.
        if (position == 0 || (hasMoreItems && position == getCount() - 1)) {
            resetPullToView();
        }
    }

    /**
     * POSITION_NONE makes the view pager drop and rebuild every page on notifyDataSetChanged, so
     * list changes and the gone-fishing flag both show up.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GBLog.v("ArticleListMinimalAdapter", "intantiating view");
        View v = getPullToViewIfRightPosition(position, container);

        if (v == null && mGoneFishing) {
            v = new GoneFishingCell(container.getContext());
            ((GoneFishingCell) v).initUI(container.getContext(), Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), 0, mSectionId,container);
        }

        if (v == null) {
            // Page 0 belongs to the pull-to view, so page p shows video p - 1. Position 0 has to
            // be served by the pull-to lookup above, or the list would be asked for index -1.
            int positionMinus = position - 1;

            GBVideo video = (GBVideo) mListFragment.getmItemsList().get(positionMinus);

            VideoListMinimalCell vlmc = new VideoListMinimalCell(container.getContext(), mMode);

            if (mMode == CommonConstants.MinimalMode.COLOR) {
                // Parameter sets repeat by page position: with 3 sets, pages 1, 2, 3 and 4 use
                // sets 1, 2, 0 and 1. A zero count would divide by zero, so COLOR mode needs at
                // least one set.
                int indexArticleIMinimalParams = position % mMinimalParamsCountInColorMode;
                SettingsConstants.MinimalArticlesParams articleParams = params.get(indexArticleIMinimalParams);

                vlmc.initUI(container.getContext(), mShowInfos, mShowSummary, mShowThumb,
                        mTitleTypeface, mTitleSize, articleParams.mTitleColor, true,
                        mSubtitleTypeface, mSubtitleSize, articleParams.mSubtitleColor, articleParams.mBackgroundColor,
                        mCesureOffset, mBorderColor, mDividerType, mDividerColor, mSectionId, mListBackgroundColorWithOpacity);

                vlmc.instantiateColorModeCell(video, mShowUppercase, articleParams.mBackgroundColor);
            } else {
                vlmc.initUI(container.getContext(), mShowInfos, mShowSummary, mShowThumb,
                        mTitleTypeface, mTitleSize, mTitleColor, true,
                        mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor,
                        mCesureOffset, mBorderColor, mDividerType, mDividerColor, mSectionId, mListBackgroundColorWithOpacity);

                vlmc.instantiatePictureModeCell(video, mDefaultIcon, mShowUppercase, mTitleBackgroundColor, mSubtitleBackgroundColor);
            }

            v = vlmc;
        }

        // Each path adds the page to the container before returning it as its key.
        container.addView(v);
        return v;
    }

    /**
     * Only sets the flag; the pages change after the pager reads the count again, for example on
     * notifyDataSetChanged.
     */
    public void setGoneFishing(boolean isGoneFishing) {
        mGoneFishing = isGoneFishing;
    }
}
