/*
 * Feeds a list view of a section's videos laid out as a title row, an optional search row, a
 * featured first video, a row pairing the second and third videos, and then one row per remaining
 * video. All styling is read from the section's settings once in the constructor and handed to
 * each cell as it is built. getCount and getItemViewType decide how many rows exist and which cell
 * kind each row uses. getView builds a cell only when no recycled view is passed in, then maps the
 * row position back to an index in the fragment's item list to refresh it.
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
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.VideoListGridUneCell1;
import com.obvizo.v2.views.cells.VideoListGridUneCell2;
import com.obvizo.v2.views.cells.VideoListGridUneCell3;

public class VideosListGridUneAdapter extends SearchMulticatListAdapter {
    private boolean mShowInfos;
    private boolean mShowSummary;

    private boolean mShowThumb;

    /**
     * The regular title style is used only by the single-video rows built in initCell3; the
     * featured and paired rows use the Une font fields instead.
     */
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;

    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;

    private int mCellBackgroundColor;
    /**
     * Default thumbnail bitmap read from settings, passed to every cell refresh in getView.
     */
    private Bitmap mDefaultIcon;

    private int margin;
    private int mMarginLeft;
    private int mCesureOffset;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;

    private Typeface mUneTitleTypeface;
    private int mUneTitleSize;
    private int mUneTitleColor;

    private SettingsConstants.VideoItem mVideoItem;

    private boolean mIsRtl = false;

    public VideosListGridUneAdapter(SearchMulticatListFragment searchMulticatListFragment, String sectionId) {
        super(searchMulticatListFragment, sectionId);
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
        // UiUtils.addOpacity merges the list background colour and its opacity into one value, and
        // that merged colour is the background every cell receives.
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
        mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);

        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);

        mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(sectionId));
        mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(sectionId);
        mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(sectionId);


        mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
    }

    /**
     * Starts at one for the title row. One item gives one featured row, and two or three items
     * give the featured row plus the paired row. With four or more items, the first three are
     * covered by two rows and each further item gets its own row, so size - 1 rows are added: 5
     * items give 1 + 4 = 5 rows. An empty list yields only the title row, and every case gains one
     * row when search is enabled.
     */
    @Override
    public int getCount() {
        int count = 1;
        if (mSearchMulticatListFragment.getmItemsList().size() == 1) {
            count++;
        } else if (mSearchMulticatListFragment.getmItemsList().size() == 2 || mSearchMulticatListFragment.getmItemsList().size() == 3) {
            count += 2;
        } else {
            count += Math.max(mSearchMulticatListFragment.getmItemsList().size() - 1, 0);
        }
        if(mSearchMulticatListFragment.mSearchEnabled) {
            count++;
        }
        return count;
    }


    /**
     * Types follow the row layout. Type 0 is the title. With search on, 1 is the search bar, 2 the
     * featured cell, 3 the paired cell and 4 every later row; with search off the search slot is
     * dropped, so 1, 2 and 3 are featured, paired and single rows. Every position past the paired
     * row shares one type, so those cells are recycled among themselves.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = 0;
        } else if (mSearchMulticatListFragment.mSearchEnabled) {
            switch (position) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                default:
                    type = 4;
            }
        } else {
            switch (position) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                default:
                    type = 3;
            }
        }
        return type;
    }

    /**
     * Adds two types to the parent's count so the list view keeps a recycling bucket for each
     * extra cell kind this adapter returns.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is, relying on the list view to pass back a view
        // of the same type. Borders are set only when a cell is created, because they don't depend
        // on the item.
        if (getItemViewType(position) == 0) { //titre
            if (convertView == null) {
                convertView = createAndParamFirstCell();
            }
        } else {
            if(mSearchMulticatListFragment.mSearchEnabled) {
                if(convertView == null) {
                    if (getItemViewType(position) == 1) { //search bar
                        // The fragment's own search layout is returned as the row view instead of
                        // a new cell.
                        convertView = mSearchMulticatListFragment.mSearchLL;
                    } else if (getItemViewType(position) == 2) { //article une
                        convertView = initCell1();
                        ((CommonSpacedCell) convertView).showBorders(true, true, true, true);
                    } else if (getItemViewType(position) == 3) {
                        convertView = initCell2();
                        ((VideoListGridUneCell2) convertView).showBorders(true, true, true, true);
                    } else {
                        convertView = initCell3();
                        ((CommonSpacedCell) convertView).showBorders(true, true, true, true);
                    }
                }
            } else {
                if (convertView == null) {
                    if (getItemViewType(position) == 1) {
                        convertView = initCell1();
                        ((CommonSpacedCell) convertView).showBorders(true, true, true, true);
                    } else if (getItemViewType(position) == 2) {
                        convertView = initCell2();
                        ((VideoListGridUneCell2) convertView).showBorders(true, true, true, true);
                    } else {
                        convertView = initCell3();
                        ((CommonSpacedCell) convertView).showBorders(true, true, true, true);
                    }
                }
            }
        }

        // Turns the row position into a list index by skipping the title row and, when present,
        // the search row. Single rows then read item i + 1. With search off, position 3 gives i =
        // 2 and shows item 3, right after the pair at items 1 and 2; with search on, position 4
        // gives the same i = 2 and item 3.
        int i = mSearchMulticatListFragment.mSearchEnabled ? position - 2 : position - 1;
        if (convertView instanceof VideoListGridUneCell1) {
            ((VideoListGridUneCell1) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(i), mDefaultIcon);
        } else if (convertView instanceof VideoListGridUneCell2) {
            // The paired cell shows item i and, when the list is long enough, item i + 1. With
            // only two items, next stays null and the cell gets null for its second slot.
            GBVideo current = (GBVideo) mSearchMulticatListFragment.getmItemsList().get(i);
            int j = i + 1;
            GBVideo next = null;

            //we check if the next item exists
            if (mSearchMulticatListFragment.getmItemsList().size() > j) {
                next = (GBVideo) mSearchMulticatListFragment.getmItemsList().get(j);
            }

            ((VideoListGridUneCell2) convertView).refresh(current, next, mDefaultIcon);
            ((VideoListGridUneCell2) convertView).showTopSpace(true);
        } else if (convertView instanceof VideoListGridUneCell3) {
            ((VideoListGridUneCell3) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(i + 1), mDefaultIcon);
            ((CommonSpacedCell) convertView).showTopSpace(true);
        }
        return convertView;
    }

    /**
     * Single-video row styled with the regular title font and the section's left margin; common
     * padding is added after initUI.
     */
    private View initCell3() {
        VideoListGridUneCell3 v3 = new VideoListGridUneCell3(mContext);
        v3.initUI(mContext, mShowInfos, mShowSummary, mShowThumb,
                mTitleTypeface, mTitleSize, mTitleColor,
                mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
                mCellBackgroundColor, mCesureOffset,
                mBorderColor, mDividerType, mDividerColor, mVideoItem,
                mSectionId,mMarginLeft,mIsRtl);
        v3.addCommonPadding();
        return v3;
    }

    /**
     * Paired row drawn with the Une title font. The fragment is cast to GridUneListener, so the
     * list fragment has to implement that interface or this cast throws ClassCastException.
     */
    private View initCell2() {
        VideoListGridUneCell2 v2 = new VideoListGridUneCell2(mContext);
        v2.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mUneTitleTypeface, mUneTitleSize, mUneTitleColor,
                mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
                mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mMarginLeft, mVideoItem,
                margin, (GridUneListener)mSearchMulticatListFragment, mSectionId,mIsRtl);
        return v2;
    }

    /**
     * Featured row: it uses the same Une title style as the paired row but receives no listener
     * and no left margin.
     */
    private View initCell1() {
        VideoListGridUneCell1 v1 = new VideoListGridUneCell1(mContext);
        v1.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mUneTitleTypeface, mUneTitleSize, mUneTitleColor,
                mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
                mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mVideoItem,
                margin,mSectionId,mIsRtl);
        return v1;
    }

    /**
     * Implemented by the list fragment and handed to each paired cell in initCell2, which reports
     * clicks through it by position.
     */
    public interface GridUneListener{
        void onClickItem(int position);
    }
}
