/*
 * Shows a section's articles one per cell in a visual layout, after a header row and, when the
 * fragment's search flag is on, the fragment's search bar. The constructor reads all styling once
 * from the section's settings, plus a spacing dimension from resources. getView then builds or
 * reuses cells and binds each one to the article at its row position. Row types come from the
 * parent's getItemViewType and its TYPE_FIRST_CELL and TYPE_SEARCH_CELL constants.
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
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListVisuelsCell;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticlesListVisuelsAdapter extends SearchMulticatListAdapter {

	private Typeface mTitleTypeface;

	private boolean mIsRtl = false;

	private int mTitleSize;

	private int mTitleColor;

	private Typeface mSubtitleTypeface;

	private int mSubtitleSize;

	private int mSubtitleColor;

	private int mCellBackgroundColor;

	private Bitmap mDefaultIcon;

	private int mBorderColor;

	private SettingsConstants.SeparatorType mDividerType;

	private int mDividerColor;

	private int mSpacing;

	private boolean mShowInfos;

	private boolean mShowSummary;

	private int mCesureOffset;

	public ArticlesListVisuelsAdapter(SearchMulticatListFragment searchMulticatListFragment, String mSectionID) {
		super(searchMulticatListFragment, mSectionID);
		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionID));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionID);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionID);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionID));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionID);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionID);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionID);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionID);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionID));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionID);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionID);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionID);
		// Pixel spacing handed to each cell, read from the article_gridune_cell_spacing dimension
		// resource.
		mSpacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.article_gridune_cell_spacing);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(mSectionID);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(mSectionID);
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(mSectionID);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionID);
	}

	// Return the view corresponding to the element in position in the
	// mList
	@Override
	public View getView(int position, View recycledCell, ViewGroup parent) {
		View cell;

		if (getItemViewType(position) == TYPE_FIRST_CELL) {
			if (recycledCell == null) {
				// The header cell is built once here and is reused whenever it comes back as the
				// recycled view.
				recycledCell = createAndParamFirstCell();
			}
			cell = recycledCell;
		} else if (mSearchMulticatListFragment.mSearchEnabled && (getItemViewType(position) == TYPE_SEARCH_CELL)) {
			if (recycledCell == null) {
				// The search bar is the fragment's own view, shared instead of built per row.
				recycledCell = mSearchMulticatListFragment.mSearchLL;
			}
			cell = recycledCell;
		} else if (recycledCell == null || (recycledCell instanceof ArticleListVisuelsCell && ((ArticleListVisuelsCell) recycledCell).getAd() != null)) {

			// A fresh article cell is built when nothing is recycled or when the recycled cell
			// carries an ad, so ad cells are never rebound to an article.
			cell = new ArticleListVisuelsCell(mContext);
			((ArticleListVisuelsCell) cell).initUI(mContext, mShowInfos, mShowSummary, mCesureOffset, mTitleTypeface,
												   mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize,
												   mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerType,
												   mDividerColor, mSectionId, mSpacing, mIsRtl);

			((ArticleListVisuelsCell) cell).showBorders(true, true, true, true);

			// Subtracting the header, and the search bar when present, gives the index into the
			// items list, so with search on, position 2 maps to item 0. Only item 0 is drawn
			// without top space.
			int itemPosition;

			if (mSearchMulticatListFragment.mSearchEnabled) {
				itemPosition = position - 2;
			} else {
				itemPosition = position - 1;
			}

			((ArticleListVisuelsCell) cell).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
			((CommonSpacedCell) cell)
					.showTopSpace(itemPosition != 0);
		} else {
			// Recycled article cells keep their styling and get the same binding and top-space
			// rule as new cells.
			cell = recycledCell;

			int itemPosition;

			if (mSearchMulticatListFragment.mSearchEnabled) {
				itemPosition = position - 2;
			} else {
				itemPosition = position - 1;
			}

			((ArticleListVisuelsCell) cell).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition),
					mDefaultIcon);
			((CommonSpacedCell) cell)
					.showTopSpace(itemPosition != 0);
		}
		return cell;
	}

}
