/*
 * Supplies list rows for a video section shown as visual cells: a top cell, the fragment's search
 * bar when search is enabled, then one VideoListVisuelsCell per video. The constructor reads the
 * styles from the section settings once, and each new cell receives them through initUI. getView
 * tells the rows apart with the superclass's TYPE_FIRST_CELL and TYPE_SEARCH_CELL, then maps each
 * video row to an item index and refreshes the cell on every call, whether it is new or recycled.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.VideoListVisuelsCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideosListVisuelsAdapter extends SearchMulticatListAdapter {
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private int mCellBackgroundColor;
    private Bitmap mDefaultIcon;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;
    private SettingsConstants.VideoItem mVideoItem;
    private int mMarginLeft;
    private int mSpacing;

    private boolean mIsRtl = false;

    public VideosListVisuelsAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) {
        super(searchMulticatList, sectionId);

        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // Cell background is the list colour with the list opacity applied.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
        // Gap between cells in pixels, taken from a dimension resource and passed to each cell.
        mSpacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.article_gridune_cell_spacing);

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == TYPE_FIRST_CELL) // First cell
        {
            convertView = (convertView == null) ? createAndParamFirstCell() : convertView;
        } else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == TYPE_SEARCH_CELL) {
            convertView = (convertView == null) ? mSearchMulticatListFragment.mSearchLL : convertView; // SearchBar
        } else {
            // A new cell is styled once and gets all four borders; a recycled cell keeps that
            // styling and only its data changes below.
            if (convertView == null) {
                VideoListVisuelsCell cell = new VideoListVisuelsCell(mContext);
                cell.initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mVideoItem, mMarginLeft, mSectionId, mIsRtl, mSpacing);
                cell.showBorders(true, true, true, true);
                convertView = cell;
            }

            // Skips the header rows to get the video index: with search on, position 2 is video 0
            // and position 3 is video 1. The cast to CommonSpacedCell requires the cell to be one,
            // and only video 0 is shown without a top gap.
            final int newPosition;
            if (mSearchMulticatListFragment.mSearchEnabled)
                newPosition = position - 2;
            else
                newPosition = position - 1;

            ((VideoListVisuelsCell) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(newPosition), mDefaultIcon);

            ((CommonSpacedCell) convertView).showTopSpace(newPosition != 0);
        }

        return convertView;
    }

}
