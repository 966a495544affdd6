/*
 * Renders a section's videos as a list with one video per row, where the first video gets a row
 * type of its own and is built with a flag marking it as the lead item. Rows run in this order:
 * the first row, an optional search row, then the videos. getItemViewType numbers these positions,
 * and getView maps a position to a video index by subtracting the header rows. Settings are read
 * once in the constructor and passed to a cell by initCell only when that cell is created; each
 * getView call then rebinds the cell's video, borders and divider.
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
import com.obvizo.v2.views.cells.VideoListClassicUneCell;

public class VideosListClassicUneAdapter extends SearchMulticatListAdapter {
	
	private boolean mShowInfos, mShowSummary, mShowThumb;
	private Typeface mSubtitleTypeface, mTitleTypeface;
	private int mSubtitleSize, mTitleSize, mSubtitleColor, mTitleColor,
			mCellBackgroundColor;
	private Typeface mUneTitleTypeface;
	private int mUneTitleSize;
	private int mUneTitleColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private Bitmap mDefaultIcon;
	private int mCesureOffset, mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private SettingsConstants.VideoItem mVideoItem;
	private boolean mIsRtl = false;

	public VideosListClassicUneAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) 
	{
		super(searchMulticatList, sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);

		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(
				Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(sectionId));
		mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(sectionId);
		mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(sectionId);
		mTitleTypeface = DataManager.instance().getTypeface(
				Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}
	
	/**
	 * Adds one type to the parent's count for the first video's row. Giving that row its own type
	 * keeps ListView from recycling a cell built with the lead-item flag into an ordinary video
	 * row, and the reverse.
	 */
	@Override
    public int getViewTypeCount() 
	{
         return super.getViewTypeCount()+1;
    }

	/**
	 * Types by position with search enabled: 0 is the first row, 1 the search row, 2 the first
	 * video, 3 every other video. Without search: 0 is the first row, 1 the first video, 2 the
	 * rest. Type 1 therefore means the search row only when search is on, which getView checks
	 * again.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		if (position == 0)
		{
			return 0;
		}
		if (mSearchMulticatListFragment.mSearchEnabled)
		{
			switch (position) 
			{
				case 1: //Search Cell
					return 1;
				case 2: // UNE Cell
					return 2;
				default:
					return 3;
			}
		}
		else
		{
			switch (position) 
			{
				case 1: // UNE Cell
					return 1;
				default:
					return 2;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// This index is computed before the row type is known, so it is negative for header rows
		// and is only read for video rows. With search enabled, position 2 gives 0, the first
		// video.
		final int itemPosition;
		if (mSearchMulticatListFragment.mSearchEnabled)
		{
			itemPosition = position - 2;
		}
		else
		{
			itemPosition = position - 1;
		}


		if (getItemViewType(position) == 0) //FIRST CELL
		{
			if (convertView == null)
			{
				convertView = createAndParamFirstCell();
			}
		}
		else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == 1) //SEARCH CELL
		{
			if (convertView == null) 
			{
				convertView = mSearchMulticatListFragment.mSearchLL;
			}
		}
		else
		{
			if (convertView == null) 
			{
				// initCell is only reached for a new view; a recycled view of the same type
				// already carries its lead-item flag from creation.
				convertView = initCell(itemPosition);
			}
		}
		
		// Only video cells are rebound; the first and search rows pass through unchanged.
		if (convertView instanceof VideoListClassicUneCell)
		{
			((VideoListClassicUneCell) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
			((VideoListClassicUneCell) convertView).showBorders(true, itemPosition == 0, true, position == (getCount() -1));
			((VideoListClassicUneCell) convertView).showDivider(!(position == (getCount() -1)));
		}
		
		return convertView;
	}
	
	/**
	 * Builds a video cell from the cached settings. It passes the lead-item title font as well as
	 * the normal title and subtitle fonts, plus a flag that is true only when itemPosition is 0.
	 */
	private View initCell(int itemPosition) 
	{
		View cell = new VideoListClassicUneCell(mContext);
		
		((VideoListClassicUneCell) cell).initUI(mContext, mShowInfos, mShowSummary, mShowThumb, 
				mUneTitleTypeface, mUneTitleSize, mUneTitleColor,
				mTitleTypeface, mTitleSize, mTitleColor, 
				mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
				mCellBackgroundColor, mThumbFormat, mThumbPosition,
				mCesureOffset, mBorderColor, mDividerType, mDividerColor, itemPosition == 0, mVideoItem, mSectionId, mIsRtl);
		
		return cell;
	}

}
