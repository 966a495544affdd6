/*
 * Shows a section's map items as a grid list view, with a first header cell, an optional search
 * row, and then the items alternating between right and left cell layouts. The constructor reads
 * every font, colour, thumbnail and divider setting of the section once, and getView hands them to
 * each newly built cell. getCount, getItemViewType and getView share one layout of positions: 0
 * for the first cell, 1 for the search row when search is on, and the rest for items. Recycled
 * cells are refreshed with their item on every call, while the header and search rows are only
 * created once.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;
import com.obvizo.v2.views.cells.MapsListGridRightCell;

public class MapsListGridAdapter extends SearchMulticatListAdapter {


	/** The MapsListGrid to display on the screen*/
	MapsListGrid mMapsListGrid;
	/**
	 * The style fields below are filled once in the constructor from the section settings and
	 * passed unchanged to initUI of every new right or left cell.
	 */
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;
	private Typeface mTextTypeface;
	private int mTextSize;
	private int mTextColor;
	private int mCellBackgroundColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	/**
	 * Passed to each cell refresh together with the item.
	 */
	private Bitmap mDefaultIcon;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private boolean mShowInfos;
	private boolean mShowThumb;
	private boolean mIsRtl;

	/**
	 * Half the screen's x dimension, so on a screen 1080 pixels across each cell is given 540.
	 */
	private int mCellHeight;
	/**
	 * Constructs the MapsListGrid adapter 
	 * @param mapsListFragment the grid fragment whose items are displayed
	 * @param sectionId the section whose settings are used
	 */
	public MapsListGridAdapter(MapsListGrid mapsListFragment, String sectionId) {
		super(mapsListFragment, sectionId);
		mMapsListGrid = mapsListFragment;

		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);

		mTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(sectionId));
		mTextSize = Settings.getGbsettingsSectionsTextfontSize(sectionId);
		mTextColor = Settings.getGbsettingsSectionsTextfontColor(sectionId);

		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The list background colour is stored with the section's list opacity already applied, so
		// cells receive a single colour value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);

		// A 100x100 bitmap filled with the section's detail button background colour.
		mDefaultIcon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		mDefaultIcon.eraseColor(Settings.getGbsettingsSectionDetailButtonbackgroundcolor(sectionId));

		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		mCellHeight = UiUtils.getScreenDimensions(mapsListFragment.getActivity()).x / 2;
	}

	@Override
	public int getCount() {
		// One extra position is reserved for the first cell, so an empty item list still yields a
		// count of 1.
		int count = mMapsListGrid.getmListItems().size() + 1; //List item + First Cell

		// This test always passes because count is at least 1, so the search row is added whenever
		// search is enabled.
		if (count > 0)
			count += (mMapsListGrid.mSearchEnabled) ? 1 : 0;

		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Items alternate between type 2 and type 3, with the parity flipped depending on whether
		// a search row shifts positions. With search on, position 2 (item 0) gives 2 and position
		// 3 (item 1) gives 3. With search off, position 1 (item 0) gives 2 and position 2 (item 1)
		// gives 3. Either way, even item indices get the right cell and odd ones the left cell.
		return (position == 0)?0:(mSearchMulticatListFragment.mSearchEnabled?((position == 1)?1:(position%2==0?2:3)):(position%2==0?3:2));
	}

	@Override
	public int getViewTypeCount() {
		// Two extra types are added to the parent's count for the right and left item cells.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int itemViewType = getItemViewType(position);

		if(itemViewType == 0){
			if(convertView == null){
				// The header is built only when no view is recycled and is never refreshed
				// afterwards.
				convertView = createAndParamFirstCell();
			}
		} else if(mMapsListGrid.mSearchEnabled && itemViewType == 1) {
			if(convertView == null){
				// The search row is the fragment's own search layout rather than a new view.
				convertView = mMapsListGrid.mSearchLL;

			}
		} else if(itemViewType == 2) {
			if(convertView == null){
				MapsListGridRightCell cell = new MapsListGridRightCell(mContext);
				cell.initUI(mContext, mCellHeight,
						mTitleTypeface, mTitleSize, mTitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mTextTypeface, mTextSize, mTextColor,
						mCellBackgroundColor, mThumbFormat, mThumbPosition,
						mBorderColor, mShowInfos, mShowThumb, mDividerType, mDividerColor, mSectionId, mIsRtl);
				convertView = cell;
			}
			// Removes the header and, when present, the search row to get the index into the
			// fragment's item list.
			int itemPosition;
			if(mMapsListGrid.mSearchEnabled)
				itemPosition = position -2;
			else
				itemPosition = position-1;
			GBLog.d(null, "itemPosition = "+itemPosition);
			((MapsListGridRightCell)convertView).refresh((GBItem) mMapsListGrid.getmListItems().get(itemPosition), mDefaultIcon, itemPosition);
			((MapsListGridRightCell)convertView).showBorders(false, false, false, false);
			((MapsListGridRightCell)convertView).showDivider(false);

		} else {
			// Covers type 3, the odd item indices, which use the left cell with the same style
			// values as the right cell.
			if(convertView == null){
				MapsListGridLeftCell cell = new MapsListGridLeftCell(mContext);
				cell.initUI(mContext, mCellHeight, 
						mTitleTypeface, mTitleSize, mTitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mTextTypeface, mTextSize, mTextColor,
						mCellBackgroundColor, mThumbFormat, mThumbPosition,
						mBorderColor, mShowInfos, mShowThumb, mDividerType, mDividerColor, mSectionId, mIsRtl);
				convertView = cell;
			}

			int itemPosition;
			if(mMapsListGrid.mSearchEnabled)
				itemPosition = position -2;
			else
				itemPosition = position-1;
			GBLog.d(null, "itemPosition = "+itemPosition);
			((MapsListGridLeftCell)convertView).refresh((GBItem) mMapsListGrid.getmListItems().get(itemPosition), mDefaultIcon, itemPosition);
			((MapsListGridLeftCell)convertView).showBorders(false, false, false, false);
			((MapsListGridLeftCell)convertView).showDivider(false);
		}
		return convertView;
	}

}
