/*
 * Shows the article list like the classic list, but gives the first article its own title style: a
 * top cell, an optional search bar, then one ArticleListClassicUneCell per item. The constructor
 * reads the section settings once, including a separate font, size and colour for that first
 * article. getItemViewType gives the first article a view type of its own. Because of this, a cell
 * that initCell built with the first-article flag is only recycled into that same row, while the
 * other articles share another type.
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
import com.obvizo.v2.views.cells.ArticleListClassicUneCell;

public class ArticlesListClassicUneAdapter extends SearchMulticatListAdapter
{
	
	//article list item
	private boolean mShowInfos;
	private boolean mShowSummary;
	private boolean mShowThumb;
	
	//params du style
	//uneph
	private Typeface mUneTitleTypeface;
	private int mUneTitleSize ;
	private int mUneTitleColor ;
	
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


	
	public ArticlesListClassicUneAdapter(SearchMulticatListFragment fragment, String sectionId) 
	{
		super(fragment, sectionId);

		//recup des params des settings /manifest
		
		// article list item
		mIsRtl=false;
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		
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
		
		//uneph
		mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(sectionId));
		mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(sectionId);
		mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(sectionId);
		
		// titre
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		
		// The final RTL value comes from the section settings and replaces the false set at the
		// start.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Without search, types are 0 for the top cell, 1 for the first article and 2 for the
		// other articles. With search, they are 0 for the top cell, 1 for the search bar, 2 for
		// the first article and 3 for the other articles. Type 1 means the search bar only when
		// search is on, which getView checks.
		int type = 1;
		if (position == 0) type = 0;
		else{

			if(mSearchMulticatListFragment.mSearchEnabled)
			{
				switch(position)
				{
				case 1: type = 1; break;
				case 2: type = 2; break;
				default: type = 3; break;
				}
			}else{
				switch(position)
				{
				case 1: type = 1; break;
				default: type = 2; break;
				}
			}
			
		}

		return type;
	}



	@Override
	public int getViewTypeCount() {
		// Types run up to 3, and ListView needs each of them to be below this count.
		return super.getViewTypeCount() + 1;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// For example, position 3 is item 1 with search and item 2 without; for the top cell and
		// search bar the index is negative but is not used.
		int itemPosition = mSearchMulticatListFragment.mSearchEnabled ? position -2 : position -1;
		
		// Without search, type 1 is the first article, so it falls through to the cell branch
		// rather than the search bar.
		if(getItemViewType(position) == 0) // top cell
			convertView = convertView == null ? convertView = createAndParamFirstCell() : convertView;
		else if(mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == 1) // search bar
			convertView = convertView == null ?  mSearchMulticatListFragment.mSearchLL : convertView;
		else // articles items
		{
			// Missing views and recycled cells carrying an ad are replaced with new cells; the
			// first-article flag of a new cell is fixed at creation from itemPosition.
			if (convertView == null || (convertView instanceof ArticleListClassicUneCell && ((ArticleListClassicUneCell) convertView).getAd() != null)) 
			{
				convertView = initCell(itemPosition);
			}
		}
		
		// Only article cells are filled here, and any other view set above is returned as it is.
		// The second border flag marks the first article and the fourth the last row, and the last
		// row gets no divider.
		if( convertView instanceof ArticleListClassicUneCell )
		{
			((ArticleListClassicUneCell)convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
			((ArticleListClassicUneCell)convertView).showBorders(true, itemPosition == 0, true, position == getCount() - 1);
			((ArticleListClassicUneCell) convertView).showDivider(position == getCount() - 1 ? false : true);
		}
	
		return convertView;
	}

	
	/**
	 * Builds a new cell from the stored settings; the item index only decides the first-article
	 * flag.
	 */
	private View initCell(int itemPosition)
	{
		ArticleListClassicUneCell cell = new ArticleListClassicUneCell(mContext); 
		// Both the first-article title style and the normal title style are handed to every cell,
		// and itemPosition == 0 sets the flag for the first article only.
		cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, 
				mUneTitleTypeface, mUneTitleSize, mUneTitleColor, 
				mTitleTypeface, mTitleSize, mTitleColor, 
				mSubtitleTypeface, mSubtitleSize, mSubtitleColor, 
				mCellBackgroundColor, mThumbFormat, mThumbPosition, 
				mCesureOffset, mBorderColor, mDividerType, mDividerColor, itemPosition == 0, mSectionId, mIsRtl);
		return cell;
	}
	
}
