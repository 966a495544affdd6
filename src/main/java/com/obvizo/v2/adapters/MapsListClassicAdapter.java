/*
 * Lists the places of a MapsListClassic fragment, after a first cell and, when search is enabled,
 * a search cell. The constructor reads the section's fonts, colors, thumbnail options, default
 * icon and divider settings once. getView then builds each place cell from these settings. Row
 * positions map to places by subtracting the number of leading rows: 2 with search, 1 without.
 * Borders and dividers depend on whether a row is the first place or the last row.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.MapsListClassicCell;

public class MapsListClassicAdapter extends SearchMulticatListAdapter {

	/** The MapsListClassic whose places are displayed */
	private MapsListClassic mMapsListClassic;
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
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private boolean mShowInfos;
	private boolean mShowThumb;
	private boolean mIsRtl;

	/**
	 * @param mapsListFragment the list fragment whose places are displayed
	 * @param sectionId the section whose settings are used
	 */
	public MapsListClassicAdapter(MapsListClassic mapsListFragment, String sectionId) {
		super(mapsListFragment, sectionId);
		mMapsListClassic = mapsListFragment;

		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);

		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);

		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));

		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		// places + first cell (+ search cell)
		return mMapsListClassic.getmListItems().size() + (mMapsListClassic.mSearchEnabled ? 2 : 1);
	}

	@Override
	public Object getItem(int position) {
		// With search, positions 0 and 1 are the first cell and the search cell, so position 5
		// maps to place 3. The leading rows and out-of-range positions return null.
		int itemPosition = mMapsListClassic.mSearchEnabled ? position - 2 : position - 1;
		if (itemPosition >= 0 && itemPosition < mMapsListClassic.getmListItems().size()) {
			return mMapsListClassic.getmListItems().get(itemPosition);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemPosition = mMapsListClassic.mSearchEnabled ? position - 2 : position - 1;
		// The row types come from the inherited getItemViewType.
		int itemViewType = getItemViewType(position);

		if (itemViewType == TYPE_FIRST_CELL) {
			if (convertView == null) {
				convertView = createAndParamFirstCell();
			}
		} else if (itemViewType == TYPE_SEARCH_CELL) {
			if (convertView == null) {
				// The search row reuses the fragment's own search view instead of creating one.
				convertView = mMapsListClassic.mSearchLL;
			}
		} else {
			if (convertView == null) {
				// A place cell receives its styling once when it is created; refresh below fills
				// it with each row's place.
				MapsListClassicCell cell = new MapsListClassicCell(mContext);
				cell.initUI(mContext,
						mTitleTypeface, mTitleSize, mTitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mCellBackgroundColor, mThumbFormat, mThumbPosition,
						mBorderColor, mShowInfos, mShowThumb, mDividerType, mDividerColor, mSectionId, mIsRtl);
				convertView = cell;
			}

			((MapsListClassicCell) convertView).refresh((GBItem) mMapsListClassic.getmListItems().get(itemPosition), mDefaultIcon, itemPosition);
			((MapsListClassicCell) convertView).showBorders(true, itemPosition == 0, true, position == getCount() - 1);
			((MapsListClassicCell) convertView).showDivider(position != getCount() - 1);
		}

		return convertView;
	}
}
