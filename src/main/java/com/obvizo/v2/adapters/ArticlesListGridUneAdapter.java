/*
 * Feeds a list view for a section laid out as a leading first cell, an optional search row, one
 * large cell for the first item, a row pairing the second and third items, and then one cell per
 * remaining item. The constructor reads the section's display settings into fields, including a
 * separate font for the larger cells. getItemViewType and getView both derive the cell kind from
 * the position and from whether the fragment has search enabled, so both must stay in step with
 * getCount.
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
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListGridUneCell1;
import com.obvizo.v2.views.cells.ArticleListGridUneCell2;
import com.obvizo.v2.views.cells.ArticleListGridUneCell3;
import com.obvizo.v2.views.cells.CommonSpacedCell;

public class ArticlesListGridUneAdapter extends SearchMulticatListAdapter {

	private boolean mShowInfos, mShowSummary, mShowThumb;
	private Typeface mTitleTypeface, mSubtitleTypeface;
	private int mTitleSize, mTitleColor, mSubtitleSize, mSubtitleColor, mCellBackgroundColor;
	private Bitmap mDefaultIcon;
	private int mMarginLeft;
	private int mCesureOffset, mBorderColor;
	/**
	 * Separator style and colour, passed to all three cell kinds.
	 */
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	/**
	 * Title font, size and colour for the large first-item cell and the pair row. The later
	 * single-item cells use the regular title settings instead.
	 */
	private Typeface mUneTitleTypeface;
	private int mUneTitleSize, mUneTitleColor;
	private boolean mIsRtl = false;

	public ArticlesListGridUneAdapter(SearchMulticatListFragment fragment, String sectionId) {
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
		// list opacity.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, alpha);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
		mMarginLeft= Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(sectionId));
		mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(sectionId);
		mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		//first cell, then the top item, one row for the pair, and one row per remaining item
		int i=1;
		// Worked without search: 1 item gives 2 positions. 2 or 3 items give 3, because the pair
		// row takes one or two items. 5 items give 1 + 4 = 5 positions: first cell, item 0, items
		// 1 and 2, item 3, item 4. An empty list leaves only the first cell.
		switch (mSearchMulticatListFragment.getmItemsList().size()) {
		case 1:
			i++;
			break;
		case 2:
		case 3:
			i+=2;
			break;
		default:
			i += Math.max(mSearchMulticatListFragment.getmItemsList().size()-1, 0);
			break;
		}
		// The search row adds one position ahead of every item row.
		if(mSearchMulticatListFragment.mSearchEnabled)
			i++;
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Position 0 is the first cell whether or not search is on.
		if(position==0){
			type = 0;
		} else {
			// With search on, type 1 is the search row and each cell type moves up by one: 2 for
			// the first item, 3 for the pair row, 4 for every later item.
			if(mSearchMulticatListFragment.mSearchEnabled){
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
					break;
				}
			} else {
				// Without search, 1 is the first item, 2 the pair row and 3 every later item.
				switch (position) {
				case 1:
					type = 1;
					break;
				case 2:
					type = 2;
					break;
				default:
					type = 3;
					break;
				}
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires each value returned by getItemViewType to be below this count. The
		// highest value returned here is 4, when search is enabled.
		return super.getViewTypeCount()+2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(getItemViewType(position)==0){
			if(convertView==null){
				convertView=createAndParamFirstCell();
			}
		} else { 
			// New views are built for the position's type. Recycled views are kept unless they
			// currently show an ad.
			if(mSearchMulticatListFragment.mSearchEnabled){
				if(convertView==null){
					if(getItemViewType(position)==1){
						// The search row reuses the fragment's shared search layout rather than a
						// new cell.
						convertView=mSearchMulticatListFragment.mSearchLL;
					} else if(getItemViewType(position)==2){
						// Every newly built cell gets borders on all four sides, and replacements
						// built below get them too.
						convertView = initCell1();
						((CommonSpacedCell) convertView).showBorders(true, true, true, true);
					} else if(getItemViewType(position)==3){
						convertView = initCell2();
						((ArticleListGridUneCell2)convertView).showBorders(true, true, true, true);
					} else {
						convertView = initCell3();
						((CommonSpacedCell) convertView).showBorders(true, true, true, true);
					}
				} else {
					// A recycled large first-item cell showing an ad is replaced by a fresh one.
					// Any other recycled view, such as the search layout, is kept unchanged.
					if(convertView instanceof ArticleListGridUneCell1){
						if(  ((ArticleListGridUneCell1)convertView).getAd() != null){
							convertView = initCell1();
							((CommonSpacedCell) convertView).showBorders(true, true, true, true);
						}
					} else if(convertView instanceof ArticleListGridUneCell2){
						//A recycled cell showing an ad is replaced by a fresh one
						ArticleListGridUneCell2 articleListGridUneCell2 = (ArticleListGridUneCell2) convertView;
						if((articleListGridUneCell2.getLeftCell()!=null && articleListGridUneCell2.getLeftCell().getAd()!=null) || (articleListGridUneCell2.getRightCell()!=null && articleListGridUneCell2.getRightCell().getAd()!=null)){
							convertView = initCell2();
							((ArticleListGridUneCell2)convertView).showBorders(true, true, true, true);
						}
					}
					else if(convertView instanceof ArticleListGridUneCell3){
						//A recycled cell showing an ad is replaced by a fresh one
						ArticleListGridUneCell3 articleListGridUneCell3 = (ArticleListGridUneCell3) convertView;
						if(articleListGridUneCell3.getAd()!=null){
							convertView = initCell3();
							((CommonSpacedCell) convertView).showBorders(true, true, true, true);
						}
					}
				}
			} else{
				// Same building and recycling rules as the search branch, with each cell type one
				// lower because there is no search row.
				if(convertView==null){
					if(getItemViewType(position)==1){
						convertView = initCell1();
						((CommonSpacedCell) convertView).showBorders(true, true, true, true);
					} else if(getItemViewType(position)==2){
						convertView = initCell2();
						((ArticleListGridUneCell2)convertView).showBorders(true, true, true, true);
					} else {
						convertView = initCell3();
						((CommonSpacedCell) convertView).showBorders(true, true, true, true);
					}
				} else {
					if(convertView instanceof ArticleListGridUneCell1){
						if(  ((ArticleListGridUneCell1)convertView).getAd() != null){
							convertView = initCell1();
							((CommonSpacedCell) convertView).showBorders(true, true, true, true);
						}
					} else if(convertView instanceof ArticleListGridUneCell2){
						//A recycled cell showing an ad is replaced by a fresh one
						ArticleListGridUneCell2 articleListGridUneCell2 = (ArticleListGridUneCell2) convertView;
						if((articleListGridUneCell2.getLeftCell()!=null && articleListGridUneCell2.getLeftCell().getAd()!=null) || (articleListGridUneCell2.getRightCell()!=null && articleListGridUneCell2.getRightCell().getAd()!=null)){
							convertView = initCell2();
							((ArticleListGridUneCell2)convertView).showBorders(true, true, true, true);
						}
					}
					else if(convertView instanceof ArticleListGridUneCell3){
						//A recycled cell showing an ad is replaced by a fresh one
						ArticleListGridUneCell3 articleListGridUneCell3 = (ArticleListGridUneCell3) convertView;
						if(articleListGridUneCell3.getAd()!=null){
							convertView = initCell3();
							((CommonSpacedCell) convertView).showBorders(true, true, true, true);
						}
					}
				}
			}

			int itemPosition;
			if(mSearchMulticatListFragment.mSearchEnabled){
				// itemPosition is the index of the first list item the row shows: with search on,
				// position 2 maps to item 0 and position 3 to item 1.
				itemPosition = position-2;
			} else {
				itemPosition = position-1;
			}

			// The cell kind is read from the view itself, not from the position. The search layout
			// matches none of these branches and is returned without a refresh.
			if(convertView instanceof ArticleListGridUneCell1){
				GBItem item = mSearchMulticatListFragment.getmItemsList().get(itemPosition);
				((ArticleListGridUneCell1)convertView).refresh(item, mDefaultIcon);
			} else if(convertView instanceof ArticleListGridUneCell2){

				int leftIndex, rightIndex;
				// The pair row sits right after the first-item row, so it shows items 1 and 2.
				leftIndex = itemPosition;
				rightIndex = itemPosition+1;

				// Both pair items are cast to GBArticle, so they must be articles, unlike the
				// single-item cells, which accept any GBItem.
				GBArticle leftArticle = (GBArticle) mSearchMulticatListFragment.getmItemsList().get(leftIndex);
				GBArticle rightArticle = null;
				// With only two items, rightIndex is 2, equal to the size, so the right slot stays
				// null.
				if(mSearchMulticatListFragment.getmItemsList().size()>rightIndex){
					rightArticle = (GBArticle) mSearchMulticatListFragment.getmItemsList().get(rightIndex);
				}
				((ArticleListGridUneCell2) convertView).refresh(leftArticle , rightArticle, mDefaultIcon);
				((ArticleListGridUneCell2) convertView).showTopSpace(true);
			} else if(convertView instanceof ArticleListGridUneCell3){
				//The pair row holds two items, so the following rows are shifted by one
				GBItem item = mSearchMulticatListFragment.getmItemsList().get(itemPosition+1);
				((ArticleListGridUneCell3) convertView).refresh(item, mDefaultIcon);
				((CommonSpacedCell) convertView).showTopSpace(true);
			}
		}

		return convertView;
	}


	private View initCell3() {
		ArticleListGridUneCell3 uneCell3  = new ArticleListGridUneCell3(mContext);
		// Later single-item cells use the regular title font, size and colour, take the left
		// margin setting and get the common padding.
		uneCell3.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mCesureOffset, mBorderColor, mDividerType, mDividerColor, mSectionId, mMarginLeft, mIsRtl);
		uneCell3.addCommonPadding();
		return uneCell3;
	}

	private View initCell2() {
		ArticleListGridUneCell2 uneCell2  = new ArticleListGridUneCell2(mContext);
		// The pair cell uses the larger title settings and gets no common padding. It needs the
		// fragment to implement VideosListGridUneAdapter.GridUneListener, or the cast throws
		// ClassCastException.
		uneCell2.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mUneTitleTypeface, mUneTitleSize, mUneTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor,  mMarginLeft, (VideosListGridUneAdapter.GridUneListener) mSearchMulticatListFragment, mSectionId, mIsRtl);
		return uneCell2;
	}

	private View initCell1() {
		ArticleListGridUneCell1 uneCell1  = new ArticleListGridUneCell1(mContext);
		// The first-item cell uses the larger title settings and common padding. Unlike the other
		// two cells, it is not given the left margin setting.
		uneCell1.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mUneTitleTypeface, mUneTitleSize, mUneTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,  mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSectionId, mIsRtl);
		uneCell1.addCommonPadding();
		return uneCell1;
	}
}
