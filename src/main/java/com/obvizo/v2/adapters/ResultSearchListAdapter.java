/*
 * Backs a ListView of search results held by a SearchNavbarListFragment. Row 0 reuses the
 * fragment's mFirstCell sized to the navbar height, and every other row maps to item position - 1.
 * Styling is read once from the section settings in the constructor and applied only when a
 * ResultSearchCell is first created. Each bind refreshes the cell's content, its borders and its
 * divider from the item's place in the list.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ResultSearchCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The results of a search in a section: row 0 is the fragment's first cell (the space under the navbar),
 * then one ResultSearchCell an item of the fragment.
 */
public class ResultSearchListAdapter extends BaseAdapter {

	/**
	 * These two types match getViewTypeCount, so the ListView recycles the first cell apart from
	 * the result cells.
	 */
	private static final int TYPE_FIRST_CELL = 0;
	private static final int TYPE_ITEM = 1;

	private final SearchNavbarListFragment mFragment;
	private final Context mContext;
	private final String mSectionId;

	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mTitleColor;
	private final Typeface mSubtitleTypeface;
	private final int mSubtitleSize;
	private final int mSubtitleColor;
	private final int mCellBackgroundColor;
	private final int mBorderColor;
	private final SettingsConstants.SeparatorType mSeparatorType;
	private final int mSeparatorColor;
	private final boolean mIsRtl;
	private final Bitmap mDefaultIcon;

	public ResultSearchListAdapter(SearchNavbarListFragment fragment, String sectionId) {
		mFragment = fragment;
		// The context is taken from the fragment's activity at construction and is used to build
		// cells and read dimensions.
		mContext = fragment.getActivity();
		mSectionId = sectionId;

		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		// The list background colour gets the section's list opacity applied before any cell is
		// built.
		mCellBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(sectionId), Settings.getGbsettingsSectionsListbackgroundopacity(sectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		// The extra row is the first cell, so an empty result list still yields one row.
		return mFragment.getmItemsList().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no item and returns null; other rows shift back by one.
		return position == 0 ? null : mFragment.getmItemsList().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_FIRST_CELL : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// The first cell is only spacing, so the list never treats it as clickable.
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_FIRST_CELL) {
			// The height is set only when the view is first taken from the fragment; a recycled
			// first cell keeps its params.
			if (convertView == null) {
				convertView = mFragment.mFirstCell;
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						mContext.getResources().getDimensionPixelSize(R.dimen.navbar_height)));
			}
			return convertView;
		}

		// With 3 results, positions 1 to 3 map to items 0 to 2.
		int itemPosition = position - 1;
		int itemsCount = mFragment.getmItemsList().size();
		if (convertView == null) {
			convertView = new ResultSearchCell(mContext);
			((ResultSearchCell) convertView).initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor,
					mBorderColor, mSeparatorType, mSeparatorColor, mIsRtl);
		}
		ResultSearchCell cell = (ResultSearchCell) convertView;
		cell.refresh(mFragment.getmItemsList().get(itemPosition), mDefaultIcon, mSectionId);
		// For 3 items, item 0 gets the second border flag, item 2 the fourth, and item 1 neither,
		// which frames the group as one block.
		cell.showBorders(true, itemPosition == 0, true, itemPosition == itemsCount - 1);
		// Every result but the last gets a divider, so with 3 items only items 0 and 1 show one.
		cell.showDivider(itemPosition != itemsCount - 1);
		return convertView;
	}
}
