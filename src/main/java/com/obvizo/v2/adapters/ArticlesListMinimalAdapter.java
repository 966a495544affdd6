/*
 * Builds the pages of a pager that shows a section's article list in minimal style, one article
 * per page. The constructor reads the section's display settings once into fields, so
 * instantiateItem only combines those stored values with the article taken from the list fragment.
 * Pull-to pages come from the superclass methods, and the first page is one of them, so article
 * pages are shifted by one. A gone-fishing flag replaces the content with a fixed two-page layout.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListMinimalCell;
import com.obvizo.v2.views.cells.GoneFishingCell;

import java.util.ArrayList;

public class ArticlesListMinimalAdapter extends CustomPullToPagerAdapter{
    /**
     * When true, getCount reports two pages and any page not served by the pull-to logic becomes a
     * GoneFishingCell; set through setGoneFishing.
     */
    private boolean mGoneFishing;

    private SimpleNavbarListFragment mListFragment;

    /**
     * mShowSummary is always false and mShowThumb is false only in COLOR mode; both go unchanged
     * into every cell's initUI.
     */
    private boolean mShowInfos, mShowSummary, mShowThumb, mShowUppercase;
    private CommonConstants.MinimalMode mMode;
    private Typeface mTitleTypeface, mSubtitleTypeface;
    private int mTitleSize, mSubtitleSize, mTitleColor, mSubtitleColor;
    private float mTitleOpacity, mSubtitleOpacity;
    private int mTitleBackgroundColor, mSubtitleBackgroundColor;
    private Bitmap mDefaultIcon;
    private int mCesureOffset;
    private int mBorderColor;
    /**
     * List background with the section's list opacity folded in; a stored color of 0 is kept as 0
     * with no opacity applied.
     */
    private int mListBackgroundColorWithOpacity;
    /**
     * Number of per-article parameter sets loaded into params; COLOR mode cycles through them by
     * article index.
     */
    private int mMinimalParamsCountInColorMode;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;
    private int mCellBackgroundColor;

    private String mSectionId;


    /**
     * Every value is read from Settings for pSectionId here, so a settings change only reaches
     * cells built by a new adapter. Divider type, divider color and cell background are fixed in
     * code rather than read.
     */
    public ArticlesListMinimalAdapter(String pSectionId, SimpleNavbarListFragment pListFragment, CommonConstants.MinimalMode minimalMode) {
        super(pSectionId,pListFragment);
        mMode = minimalMode;
        mListFragment = pListFragment;
        mShowInfos = Settings.getGbsettingsSectionsMinimalShowinfos(pSectionId);
        mShowSummary = false;
        mShowThumb = !(minimalMode == CommonConstants.MinimalMode.COLOR);
        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMinimalTitlefontUrl(pSectionId));
        mTitleSize = Settings.getGbsettingsSectionsMinimalTitlefontSize(pSectionId);
        mTitleColor = Settings.getGbsettingsSectionsMinimalTitlefontColor(pSectionId);
        mTitleOpacity = Settings.getGbsettingsSectionsMinimalTitleopacity(pSectionId);
        mTitleBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsMinimalTitlebackgroundcolor(pSectionId),mTitleOpacity);
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMinimalSubtitlefontUrl(pSectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsMinimalSubtitlefontSize(pSectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsMinimalSubtitlefontColor(pSectionId);
        mSubtitleOpacity = Settings.getGbsettingsSectionsMinimalSubtitleopacity(pSectionId);
        mSubtitleBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsMinimalSubtitlebackgroundcolor(pSectionId),mSubtitleOpacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
        mCesureOffset =  Settings.getGbsettingsSectionsCesuresummary(pSectionId);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
        mListBackgroundColorWithOpacity = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId);
        // Opacity is added only to a non-zero color, so an unset background is left as 0.
        if(mListBackgroundColorWithOpacity!=0){
            mListBackgroundColorWithOpacity = UiUtils.addOpacity(mListBackgroundColorWithOpacity, Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
        }
        mDividerType = SettingsConstants.SeparatorType.PLAIN;
        mDividerColor = 0;
        mShowUppercase = Settings.getGbsettingsSectionsMinimalShowuppercase(pSectionId);
        mMinimalParamsCountInColorMode = Settings.getGbsettingsSectionsMinimalArticleparamsCount(pSectionId);
        params = new ArrayList<>(mMinimalParamsCountInColorMode);
        mCellBackgroundColor = 0;
        // Loads one MinimalArticlesParams per index from 0 to count-1, so params.get(i) holds the
        // i-th configured style.
        for(int i =0;i<mMinimalParamsCountInColorMode;i++){
            params.add(Settings.getGbsettingsSectionsMinimalArticleparamsClass(pSectionId, i));
        }
        mSectionId = pSectionId;
    }

    /**
     * Gone-fishing mode shows two pages; an empty article list shows none, not even pull-to cells;
     * otherwise each article gets a page plus the pull-to cells from getPullToNbCells. Example: 10
     * articles and 2 pull-to cells give 12 pages.
     */
    @Override
    public int getCount() {
        return (mGoneFishing ? 2 : (mListFragment.getmItemsList().isEmpty() ? 0 :mListFragment.getmItemsList().size()+getPullToNbCells()));
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Position 0 and, when more items can be loaded, the last position hold pull-to views, so
        // destroying either page resets that view through resetPullToView.
        if(position == 0 ||( hasMoreItems && position == getCount() -1)) {
            resetPullToView();
        }
    }
    /**
     * POSITION_NONE makes ViewPager drop and re-instantiate every page on notifyDataSetChanged, so
     * list changes and gone-fishing toggles are redrawn.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GBLog.v("ArticleListMinimalAdapter", "intantiating view");
        // A null result means this position is not served by the pull-to logic and falls through
        // to the checks below.
        View v = getPullToViewIfRightPosition(position, container);
        // In gone-fishing mode every remaining page is a GoneFishingCell built with the raw list
        // background color, without the opacity applied in the constructor.
        if (v==null && mGoneFishing){
            v = new GoneFishingCell(container.getContext());
            ( (GoneFishingCell) v).initUI(container.getContext(),Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),0, mSectionId, container);
        }
        if(v== null) {
            // The first page is the pull-to cell
            int offsetPosition = position - 1;
            GBArticle pItemList = (GBArticle) mListFragment.getmItemsList().get(offsetPosition);
            ArticleListMinimalCell vItemList = new ArticleListMinimalCell(container.getContext(), mMode);
            if (mMode == CommonConstants.MinimalMode.COLOR) {
                // Styles repeat in a cycle: with 3 param sets, article index 4 uses params.get(1).
                int indexArticleIMinimalParams = offsetPosition % mMinimalParamsCountInColorMode;
                SettingsConstants.MinimalArticlesParams articleParams = params.get(indexArticleIMinimalParams);
                // Title, subtitle and background colors come from the cycled params; the
                // section-wide colors and opacity-adjusted backgrounds are not used in this mode.
                vItemList.initUI(container.getContext(), mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, articleParams.mTitleColor, true, mSubtitleTypeface, mSubtitleSize, articleParams.mSubtitleColor, articleParams.mBackgroundColor, mCesureOffset,mBorderColor,mDividerType,mDividerColor,mSectionId, mListBackgroundColorWithOpacity);
                vItemList.instantiateColorModeCell(pItemList, mShowUppercase, articleParams.mBackgroundColor);
            } else {
                // Picture mode uses the section-wide colors and passes the opacity-adjusted title
                // and subtitle backgrounds, plus the default thumbnail, to
                // instantiatePictureModeCell.
                vItemList.initUI(container.getContext(), mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, true, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mCesureOffset,mBorderColor,mDividerType,mDividerColor,mSectionId, mListBackgroundColorWithOpacity);
                vItemList.instantiatePictureModeCell(pItemList, mDefaultIcon, mShowUppercase, mTitleBackgroundColor, mSubtitleBackgroundColor);
            }

            v = vItemList;
        }
        // Every path adds the view to the container before returning it, so destroyItem can remove
        // the same object.
        container.addView(v);
        return v;
    }



    public void setGoneFishing(boolean goneFishing){
        mGoneFishing = goneFishing;
    }

    /**
     * Public and filled by the constructor; instantiateItem indexes it with a modulo in COLOR
     * mode.
     */
    public ArrayList<SettingsConstants.MinimalArticlesParams> params;
}
