/*
 * Drives a vertical list for a video section whose rows are, in order, a top cell, an optional
 * search bar, one slideshow row holding the first videos, and then one ordinary row per remaining
 * video. The item data and the search flag are read from the fragment on every call of getCount,
 * getItemViewType and getView. The constructor reads each style value from the section settings
 * once. initCellSlideshow and initOtherCells hand these values to new cells, and getView then
 * refreshes each new or recycled cell with the items it stands for.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.VideoListSlideshowCell1;
import com.obvizo.v2.views.cells.VideoListSlideshowCell2;

public class VideosListSlideshowAdapter extends SearchMulticatListAdapter {

    private boolean mShowInfos;
    private boolean mShowSummary;
    private boolean mShowThumb;
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;
    private int mCellBackgroundColor;
    private SettingsConstants.ThumbFormat mThumbFormat;
    private SettingsConstants.ThumbPosition mThumbPosition;
    private Bitmap mDefaultIcon;
    private int mCesureOffset;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;
    private SettingsConstants.VideoItem mVideoItem;
    private int mMarginLeft;
    private boolean mIsRtl = false;

    /**
     * Cap on videos in the slideshow row; ordinary rows start at the item index equal to
     * getCountSlideShow.
     */
    private final int MAX_ARTICLES_IN_SLIDESHOW = 3;

    public VideosListSlideshowAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) {
        super(searchMulticatList, sectionId);

        this.mSectionId = sectionId;
        mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
        mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
        mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // Background for ordinary cells: the list colour with the list opacity applied.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
        mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

    }

    @Override
    public int getCount() {
        int ret = 1; // For First cell view

        // A non-empty list shorter than the cap adds just the slideshow row. Otherwise the
        // slideshow row plus one row per item past the cap is added: 5 items give 1 + (5 - 3 + 1)
        // = 4 rows. An empty list also takes this branch and gives 1 + (0 - 3 + 1) = -1.
        if (mSearchMulticatListFragment.getmItemsList().size() != 0
                && mSearchMulticatListFragment.getmItemsList().size() < MAX_ARTICLES_IN_SLIDESHOW)
            ret++;
        else
            ret += mSearchMulticatListFragment.getmItemsList().size() - MAX_ARTICLES_IN_SLIDESHOW + 1;

        // The search bar takes one more row; with an empty list and search on, the total becomes
        // 0.
        if (mSearchMulticatListFragment.mSearchEnabled) {
            ret++;
        }

        // Keeps the count non-negative, so an empty list with search off yields 0 rows instead of
        // -1.
        return Math.max(ret, 0);
    }

    /**
     * Number of items shown in the slideshow: 2 items give 2, and 7 items give 3.
     */
    public int getCountSlideShow() {
        return Math.min(mSearchMulticatListFragment.getmItemsList().size(), MAX_ARTICLES_IN_SLIDESHOW);
    }

    @Override
    public int getItemViewType(int position) {
        // si search disable:
        // 1 -> premie cellule
        // 2 -> slideshow
        // 3 -> autre cellules
        //
        // si search actif :
        // 1 -> premiere cellule
        // 2 -> search bar
        // 3 -> slideshow
        // 4 -> autre cellules

        if (position == 0) {
            return 0;
        } // First cell always show the cell_top image

        // Type numbers shift with the search flag: with search on, 1 is the search bar, 2 the
        // slideshow and 3 ordinary rows; with search off, 1 is the slideshow and 2 ordinary rows.
        if (mSearchMulticatListFragment.mSearchEnabled) {
            switch (position) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return 3;
            }
        } else {
            return ((position != 1) ? 2 : 1);
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value returned by getItemViewType to be below this count, and
        // with search on the types reach 3.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Subtracts the header rows (the top cell, plus the search bar when enabled) to get a
        // position relative to the slideshow row, which is 0.
        final int newPosition;
        if (mSearchMulticatListFragment.mSearchEnabled)
            newPosition = position - 2;
        else
            newPosition = position - 1;

        if (getItemViewType(position) == 0) // CellTop
        {
            // A recycled view is reused as is, because ListView only passes back a view of the
            // same type, so the cell already matches this row.
            convertView = convertView == null ? createAndParamFirstCell() : convertView;
        } else if (mSearchMulticatListFragment.mSearchEnabled) {
            // A new view is built only when none is recycled; the search bar row reuses the
            // fragment's own view rather than a new cell.
            if (convertView == null) {
                if (position == 1) // SearchBar
                    convertView = mSearchMulticatListFragment.mSearchLL;
                else if (position == 2) // Slideshow
                {
                    convertView = initCellSlideshow(newPosition);
                } else {
                    convertView = initOtherCells();
                }
            }
        } else {
            if (convertView == null) {
                if (position == 1) // Slideshow
                {
                    convertView = initCellSlideshow(newPosition);
                } else {
                    convertView = initOtherCells();
                }
            }
        }

        // Data is refreshed on every call, so a reused cell shows the items for its current
        // position. The slideshow gets the first getCountSlideShow items, and its divider is
        // hidden only when the list has one item. An ordinary row shows item getCountSlideShow +
        // newPosition - 1: with search off and 5 items, position 2 gives 3 + 1 - 1 = 3 and
        // position 3 gives item 4, the last one, so that row hides its divider and passes true as
        // the last showBorders flag.
        if (convertView instanceof VideoListSlideshowCell1) {
            ((VideoListSlideshowCell1) convertView).refresh(mSearchMulticatListFragment.getmItemsList().subList(0, getCountSlideShow()), mDefaultIcon,
                    mSearchMulticatListFragment.getActivity());
            ((VideoListSlideshowCell1) convertView).showDivider(newPosition != mSearchMulticatListFragment.getmItemsList().size() - 1);
        } else if (convertView instanceof VideoListSlideshowCell2) {
            ((VideoListSlideshowCell2) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(0 + getCountSlideShow() + newPosition - 1),
                    mDefaultIcon);
            ((VideoListSlideshowCell2) convertView).showDivider(0 + getCountSlideShow() + newPosition - 1 != mSearchMulticatListFragment.getmItemsList().size() - 1);
            ((VideoListSlideshowCell2) convertView).showBorders(true, false, true,
                    0 + getCountSlideShow() + newPosition - 1 == mSearchMulticatListFragment.getmItemsList().size() - 1);
        }

        return convertView;
    }

    /**
     * Builds an ordinary row cell carrying every list style value; getView fills in its item
     * afterwards.
     */
    private View initOtherCells() {
        VideoListSlideshowCell2 cell = new VideoListSlideshowCell2(mContext);
        cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
                mCellBackgroundColor, mThumbFormat, mThumbPosition, mCesureOffset, mBorderColor, mDividerType, mDividerColor, mVideoItem, mSectionId, mIsRtl);
        return cell;
    }

    private View initCellSlideshow(final int newPosition) {
        VideoListSlideshowCell1 cell = new VideoListSlideshowCell1(mContext);
        // The fragment is cast to VideoListSlideshowCell1.SlideshowListener, so it must implement
        // that interface or this throws ClassCastException.
        cell.initUI(mContext, mSectionId, mBorderColor, mDividerType, mDividerColor, true,
                (VideoListSlideshowCell1.SlideshowListener) mSearchMulticatListFragment, mVideoItem, mMarginLeft,
                mCellBackgroundColor);
        // A zero border colour turns all four borders off; any other colour enables the first
        // three and leaves the last off.
        if (mBorderColor == 0) {
            cell.showBorders(false, false, false, false);
        } else {
            cell.showBorders(true, true, true, false);
        }
        return cell;
    }

}
