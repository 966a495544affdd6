/*
 * Renders a section's videos as a list with one video per row, placed after a first row and, when
 * the fragment has search enabled, a search row. The constructor reads the section's display
 * settings once into fields. getView hands these settings to a video cell only when that cell is
 * first built. On every call it then binds the cell to the video at the row's list index and sets
 * its borders and divider according to whether it is the first or last video.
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
import com.obvizo.v2.views.cells.VideoListClassicCell;

public class VideosListClassicAdapter extends SearchMulticatListAdapter {

	private boolean mShowInfos, mShowSummary, mShowThumb;
	private Typeface mTitleTypeface;
	private int mTitleSize, mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize, mSubtitleColor, mCellBackgroundColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private Bitmap mDefaultIcon;
	private int mCesureOffset, mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private SettingsConstants.VideoItem mVideoItem;
	private boolean mIsRtl;

	public VideosListClassicAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) 
	{
		super(searchMulticatList, sectionId);

		// Settings are read only here, so a change to the section's settings after construction
		// does not reach cells built by this adapter.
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
		// The background color and its opacity come from separate settings; addOpacity folds the
		// opacity into the color, and only the combined value is kept and handed to the cells.
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The search row is only chosen when search is enabled; with search off, every position
		// after the first row falls through to the video branch.
		if( getItemViewType( position ) == TYPE_FIRST_CELL )
		{
			if (convertView == null) 
			{
				convertView = createAndParamFirstCell();
			}
		}
		else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType( position ) == TYPE_SEARCH_CELL ) //Search cell
		{
			if (convertView == null) 
			{
				// The search row is the fragment's own view, returned as it is rather than built
				// by the adapter.
				convertView = mSearchMulticatListFragment.mSearchLL;
			}
		}
		else
		{
			if (convertView == null) 
			{
				// ListView only hands back a convertView of the same view type, so a recycled view
				// here is already a VideoListClassicCell. initUI therefore runs once per cell, at
				// creation, and later calls only rebind data.
				convertView = new VideoListClassicCell(mContext);

				((VideoListClassicCell) convertView).initUI(mContext, mShowInfos, mShowSummary,
						mShowThumb, mTitleTypeface, mTitleSize, mTitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mCellBackgroundColor, mThumbFormat, mThumbPosition,
						mCesureOffset, mBorderColor, mDividerType, mDividerColor,
						mVideoItem, mSectionId, mIsRtl);
			}

			// Header rows come before the videos: two with search enabled, one without. With
			// search enabled, position 2 maps to video 0 and position 5 to video 3.
			final int itemPosition;

			if (mSearchMulticatListFragment.mSearchEnabled)
			{
				itemPosition = position - 2;
			}
			else
			{
				itemPosition = position - 1;
			}

			// The last video is shown without a divider, and the first and last flags also decide
			// which borders showBorders receives.
			boolean isLastElement = ((itemPosition == (mSearchMulticatListFragment.getmItemsList().size() - 1)));

			((VideoListClassicCell) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
			((VideoListClassicCell) convertView).showBorders(true, itemPosition == 0, true, isLastElement);
			((VideoListClassicCell) convertView).showDivider(!isLastElement);
		}

		return convertView;
	}
}
