/*
 * Feeds a list view that shows a section's articles two per row, after a leading first cell and,
 * when the fragment has search enabled, a search row. The constructor reads the section's display
 * settings once into fields, and every grid cell is built from those fields. getView turns a list
 * position into a pair of indexes into the fragment's item list, then refreshes the cell with
 * those two articles.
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
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListGridCell;

public class ArticlesListGridAdapter extends SearchMulticatListAdapter {

	/**
	 * Section display settings, read once in the constructor and passed unchanged to each grid
	 * cell built by createArticleListGridCell2.
	 */
	private boolean mShowInfos, mShowSummary, mShowThumb;
	private Typeface mTitleTypeface, mSubtitleTypeface;
	private int mTitleSize, mTitleColor, mSubtitleSize, mSubtitleColor, mCellBackgroundColor;
	private Bitmap mDefaultIcon;
	private int mMarginLeft;
	private int mCesureOffset, mBorderColor;
	private boolean mIsRtl = false;

	public ArticlesListGridAdapter(SearchMulticatListFragment fragment, String sectionId) {
		super(fragment, sectionId);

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
		float alpha = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The stored background colour is replaced by the same colour combined with the section's
		// list opacity, so cells receive only the combined value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, alpha);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mMarginLeft= Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		// Each row holds two items, so the item count is halved and rounded, which rounds an odd
		// count up: 5 items give 2.5, rounded to 3 rows, plus 1 for the first cell makes 4. An
		// empty list still yields 1.
		int i = Math.round((float)(mSearchMulticatListFragment.getmItemsList().size()) / 2.0f) + 1;
		if(mSearchMulticatListFragment.mSearchEnabled) {
			// The search row takes one more position ahead of the article rows.
			i++;
		}
		return i;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(getItemViewType(position)==TYPE_FIRST_CELL){
			if(convertView==null){
				convertView=createAndParamFirstCell();
			}
		} else if(mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position)==TYPE_SEARCH_CELL) {
			if(convertView==null){
				convertView=mSearchMulticatListFragment.mSearchLL;
			}
		} else {
			// Any row that is neither the first cell nor the search row is a pair of articles. A
			// recycled view here is cast to ArticleListGridCell below, so only that cell type may
			// be recycled into these rows.
			if(convertView==null){
				GBLog.d(null, "!!! VERIF ConvertView NULL");
				convertView = createArticleListGridCell2();
			} else if(convertView instanceof ArticleListGridCell){
				//A recycled cell showing an ad is replaced by a fresh one
				ArticleListGridCell articleListGridCell = (ArticleListGridCell) convertView;
				if((articleListGridCell.getLeftCell()!=null && articleListGridCell.getLeftCell().getAd()!=null) || (articleListGridCell.getRightCell()!=null && articleListGridCell.getRightCell().getAd()!=null)){
					convertView = createArticleListGridCell2();
				}
			}
			int leftIndex, rightIndex;
			if(mSearchMulticatListFragment.mSearchEnabled){
				// Positions before the article rows are skipped. With search on, rows start at
				// position 2, so position 3 gives leftIndex 2 and rightIndex 3. Without search,
				// position 3 gives 4 and 5.
				leftIndex = (position-2)*2;
			} else {
				leftIndex = (position-1)*2;
			}
			rightIndex = leftIndex+1;


			// Items are cast to GBArticle, so the fragment's list must hold only articles for
			// these rows.
			GBArticle leftArticle = (GBArticle) mSearchMulticatListFragment.getmItemsList().get(leftIndex);
			GBArticle rightArticle = null;
			// The last row of an odd-sized list has no right item: with 5 items the last row has
			// leftIndex 4 and rightIndex 5, so rightArticle stays null.
			if(mSearchMulticatListFragment.getmItemsList().size()>rightIndex){
				rightArticle = (GBArticle) mSearchMulticatListFragment.getmItemsList().get(rightIndex);
			}
			((ArticleListGridCell) convertView).refresh(leftArticle, rightArticle, mDefaultIcon, leftIndex, rightIndex);
		}

		return convertView;
	}
	
	private ArticleListGridCell createArticleListGridCell2() {
		ArticleListGridCell articleListGridCell = new ArticleListGridCell(mContext);
		// The separator is fixed to PLAIN for this grid. The fragment is cast to
		// VideosListGridUneAdapter.GridUneListener, so the fragment passed to the constructor must
		// implement that interface, or this cast throws ClassCastException.
		articleListGridCell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, SettingsConstants.SeparatorType.PLAIN, 0, mMarginLeft, (VideosListGridUneAdapter.GridUneListener) mSearchMulticatListFragment, mSectionId, mIsRtl);
		return articleListGridCell;
	}
}
