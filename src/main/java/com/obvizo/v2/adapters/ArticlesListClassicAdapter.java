/*
 * Shows the fragment's article list as plain rows: a top cell, an optional search bar, then one
 * ArticleListClassicCell per item. The constructor reads every style and visibility option for the
 * section once. getView uses these options when it has to build a cell, refreshes the cell with
 * its item, and sets borders and divider from the row's place in the list. The row count and view
 * types are inherited from SearchMulticatListAdapter.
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
import com.obvizo.v2.views.cells.ArticleListClassicCell;

public class ArticlesListClassicAdapter extends SearchMulticatListAdapter
{
	//article list item
	private boolean mShowInfos;
	private boolean mShowSummary;
	private boolean mShowThumb;
	
	//params du style
	private Typeface mTitleTypeface;
	private int mTitleSize ;
	private int mTitleColor ;
	private Typeface mSubtitleTypeface;	
	private int mSubtitleSize ;	
	private int mSubtitleColor ;	
	private int mCellBackgroundColor ;	
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;	
	private Bitmap mDefaultIcon;	
	
	//divider
	private int mCesureOffset;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	
	private boolean mIsRtl;
	
	
	public ArticlesListClassicAdapter(SearchMulticatListFragment fragment, String sectionId) 
	{
		super(fragment, sectionId);
		//recup des params des settings /manifest
		
		// article list item
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		
		// titre
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
	
		// sous titre
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		
		//bg cellule
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The opacity is folded into the background colour once, so every cell shares the combined
		// value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		
		//article list item
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		
		//default thumb
		mDefaultIcon  = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		
		//divider
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Moves past the top cell and, when search is on, the search bar; for those rows the index
		// is negative but is not used.
		int itemPosition = mSearchMulticatListFragment.mSearchEnabled ? position -2 : position -1;
		
		// A recycled top cell or search bar is kept as given, and a new top cell is made only when
		// none is offered.
		if(getItemViewType(position) == TYPE_FIRST_CELL) // top cell
			convertView = convertView == null ? convertView = createAndParamFirstCell() : convertView;
		else if(mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == TYPE_SEARCH_CELL) // search bar
			convertView = convertView == null ?  mSearchMulticatListFragment.mSearchLL : convertView;
		else // articles items
		{
			// A recycled cell that carries an ad (getAd() not null) is not reused; a fresh cell is
			// built, so article content is never drawn into an ad cell.
			if (convertView == null || (convertView instanceof ArticleListClassicCell && ((ArticleListClassicCell) convertView).getAd() != null)) 
			{
				ArticleListClassicCell alc = new ArticleListClassicCell(mContext);
				alc.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, 
						mTitleTypeface, mTitleSize, mTitleColor, 
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, 
						mCellBackgroundColor, mThumbFormat, mThumbPosition, 
						mCesureOffset, mBorderColor, mDividerType, mDividerColor, mSectionId, mIsRtl);
				convertView = alc;
			}
			((ArticleListClassicCell)convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
			((ArticleListClassicCell)convertView).showBorders(true, mSearchMulticatListFragment.mSearchEnabled ? position == 2 : position == 1, true, position == getCount() - 1);
			((ArticleListClassicCell) convertView).showDivider(position == getCount() - 1 ? false : true);
		}

		return convertView;
	}
	
}
