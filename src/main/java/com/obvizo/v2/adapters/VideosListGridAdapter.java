/*
 * Renders a section's videos as a grid of two videos per row, placed after a first row and, when
 * search is enabled, a search row. getCount turns the video count into a row count. getView turns
 * a row position back into the pair of video indexes for that row, leaving the second one null
 * when the list ends on an odd video. Cells are built once from the settings read in the
 * constructor and rebound on each call.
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
import com.obvizo.v2.views.cells.VideoListGridCell;

public class VideosListGridAdapter extends SearchMulticatListAdapter {
	
	private boolean mShowInfos, mShowSummary, mShowThumb;
	private Typeface mTitleTypeface;
	private int mTitleSize, mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize, mSubtitleColor, mCellBackgroundColor;
	private Bitmap mDefaultIcon;
	private int mCesureOffset, mBorderColor;
	private SettingsConstants.VideoItem mVideoItem;
	private int mMarginLeft;
	private boolean mIsRtl = false;

	public VideosListGridAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) 
	{
		super(searchMulticatList, sectionId);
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
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mVideoItem = Settings.getGbsettingsSectionsVideoitem(sectionId);
		mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	/**
	 * Video rows are half the list size, rounded with Math.round, so an odd count still gets a row
	 * for its last video. For example, 5 videos give round(2.5) = 3 rows, plus 1 first row makes
	 * 4, plus 1 more with search makes 5. An empty list still yields the first row.
	 */
	@Override
	public int getCount() 
	{
		int mSize = 0;
		
		if (mSearchMulticatListFragment.mSearchEnabled)
		{
			mSize = (Math.round(((float) mSearchMulticatListFragment.getmItemsList().size())/2) + 1) + 1;
		}
		else
		{
			mSize = (Math.round(((float) mSearchMulticatListFragment.getmItemsList().size())/2) + 1);
		}
		
		return mSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (getItemViewType( position ) == TYPE_FIRST_CELL)
		{
			if (convertView == null) 
			{
				convertView = createAndParamFirstCell();
			}
		}
		else if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType( position ) == TYPE_SEARCH_CELL) //SEARCH CELL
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
				// Grid cells get a plain separator with 0 in place of the section's divider
				// settings. The fragment is cast to GridUneListener, so a fragment that does not
				// implement it throws ClassCastException as soon as the first video cell is built.
				convertView = new VideoListGridCell(mContext);
				
				((VideoListGridCell) convertView).initUI(mContext, mShowInfos, mShowSummary,
						mShowThumb, mCesureOffset, mTitleTypeface, mTitleSize,
						mTitleColor, mSubtitleTypeface, mSubtitleSize,
						mSubtitleColor, mCellBackgroundColor, mBorderColor,
						SettingsConstants.SeparatorType.PLAIN, 0, mMarginLeft, mVideoItem, mMarginLeft, (VideosListGridUneAdapter.GridUneListener) mSearchMulticatListFragment, mSectionId, mIsRtl);
			}
			
			int itemPosition;
			
			if (mSearchMulticatListFragment.mSearchEnabled)
			{
				// Each row holds two videos, so the row index after the headers is doubled. With
				// search enabled, position 3 is video row 1, covering videos 2 and 3.
				itemPosition  = (position - 2) * 2;
			}
			else
			{
				itemPosition  = (position - 1) * 2;
			}
			
			int nextItemPosition = itemPosition + 1;
			// The elements of the items list must be GBVideo for these casts to succeed.
			GBVideo myArticle1 = (GBVideo) mSearchMulticatListFragment.getmItemsList().get(itemPosition);
			GBVideo myArticle2 = null;
			
			// Only an odd-sized list leaves the last row short. With 5 videos the last row starts
			// at index 4, nextItemPosition 5 is not below the size, and refresh receives null as
			// the second video.
			if (mSearchMulticatListFragment.getmItemsList().size() > (nextItemPosition))
			{
				myArticle2 = (GBVideo) mSearchMulticatListFragment.getmItemsList().get(nextItemPosition);
			}

			((VideoListGridCell) convertView).refresh(myArticle1, myArticle2, mDefaultIcon, itemPosition, nextItemPosition);
		}
		
		return convertView;
	}

}
