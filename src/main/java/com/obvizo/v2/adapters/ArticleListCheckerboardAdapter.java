/*
 * Lays out the fragment's article list as a checkerboard: a top cell, an optional search bar, then
 * article rows that alternate between ArticleListCheckboardRightImage and
 * ArticleListCheckboardLeftImage cells. The constructor reads all style values once from the
 * section settings and hands them to each new cell, whose height is half the screen width.
 * getItemViewType picks the cell kind for a position. createOrReuse builds a view only when the
 * list has none to recycle, and getView then fills article cells with their item.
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
import com.obvizo.v2.views.cells.ArticleListCheckboardLeftImage;
import com.obvizo.v2.views.cells.ArticleListCheckboardRightImage;

public class ArticleListCheckerboardAdapter extends SearchMulticatListAdapter
{
	
	private int mCellHeight;
	
	//params du style
	private Typeface mTitleTypeface;
	private int mTitleSize ;
	private int mTitleColor ;
	private Typeface mSubtitleTypeface;	
	private int mSubtitleSize ;	
	private int mSubtitleColor ;	
	private int mCellBackgroundColor ;	
	private Bitmap mDefaultIcon;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private int mCesureOffset;
	private boolean mIsRtl;
	
	
	public ArticleListCheckerboardAdapter(SearchMulticatListFragment fragment, String sectionId) 
	{
		super(fragment, sectionId);
		
		
		//recup des params des settings /manifest
		
		// titre
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		// Title and subtitle sizes are fixed values here instead of being read from the section
		// settings.
		mTitleSize = 22;
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
	
		// sous titre
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = 14;
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		
		//bg cellule
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The opacity is folded into the background colour once, so every cell gets the same
		// combined value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		
		//default thumb
		mDefaultIcon  = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		// border color
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		
		//divider
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		
		// cells are half the screen width high
		mCellHeight = UiUtils.getScreenDimensions(fragment.getActivity()).x / 2;
	}
	
	@Override
	public int getCount() {
		// One row for the top cell plus one per item, and one more for the search bar when search
		// is on; 3 items with search gives 5 rows.
		int count = mSearchMulticatListFragment.getmItemsList().size() + 1;
		if(count > 0)
			count += mSearchMulticatListFragment.mSearchEnabled ? 1 : 0;
		return count;
	}



	@Override
	public int getItemViewType(int position) 
	{	
		// Types are 0 for the top cell, 3 for the search bar, 1 for the right-image cell and 2 for
		// the left-image cell. Shifting the parity test by the search row ties the pattern to the
		// item index: with search, position 2 (item 0) is type 1 and position 3 (item 1) is type
		// 2; without search, position 1 (item 0) is type 1 and position 2 (item 1) is type 2. So
		// even items get the right-image cell and odd items the left-image one.
		int type = 1;
		if (position == 0) 
			type = 0;
		else{
			if(mSearchMulticatListFragment.mSearchEnabled)
			{
				if (position == 1){
					type = 3;
				}else{
					if (position % 2!=0)
					{
						type = 2;
					}
				}
			}else{
				if (position % 2==0)
				{
					//pair
					type = 2;
				}
			}
		}
		
			
		
		return type;
	}



	@Override
	public int getViewTypeCount() {
		// ListView needs every value returned by getItemViewType, here 0 to 3, to be below this
		// count.
		return super.getViewTypeCount() + 1;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int type = getItemViewType(position);
		if(type == 0) 
			convertView = createOrReuse(convertView, type);
		else
		{
			if(mSearchMulticatListFragment.mSearchEnabled && type == 3)
				convertView = createOrReuse(convertView, type);
			else
			{
				// Skips the top cell and, when search is on, the search bar; for example, position
				// 4 is item 2 with search and item 3 without.
				int itemPosition = mSearchMulticatListFragment.mSearchEnabled ? position -2 : position -1;
				convertView = createOrReuse(convertView, type);
				
				// The casts below rely on ListView recycling a view only into a position of the
				// same view type.
				if(type == 1)	// droite
				{
					((ArticleListCheckboardRightImage)convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
					((ArticleListCheckboardRightImage)convertView).showBorders(false, false, false, false);
					((ArticleListCheckboardRightImage)convertView).showDivider(false);
				}
				else // gauche
				{
					((ArticleListCheckboardLeftImage)convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
					((ArticleListCheckboardLeftImage)convertView).showBorders(false, false, false, false);
					((ArticleListCheckboardLeftImage)convertView).showDivider(false);
				}
			}
		}

		return convertView;
	}
	
	private View createOrReuse(View convertView,int type)
	{
		if(type == 0)
		{
			// top cell
			if(convertView == null)
				convertView = createAndParamFirstCell();
			
		}
		else if(mSearchMulticatListFragment.mSearchEnabled && type == 3)// cas searchbar
		{
			// The search bar is the fragment's own mSearchLL view, not one built by the adapter.
			convertView = convertView == null ? mSearchMulticatListFragment.mSearchLL : convertView;
		}
		else if(type == 1) // cell droite
		{
			if( convertView == null)
			{
				ArticleListCheckboardRightImage alc = new ArticleListCheckboardRightImage(mContext);
				// A cell is built only when nothing is recycled; a recycled cell keeps the style
				// it was built with and only gets new content in getView.
				alc.initUI(mContext, mCellHeight,mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,  mCellBackgroundColor, mBorderColor, mShowInfos, mShowSummary, mCesureOffset, mDividerType, mDividerColor, mSectionId, mIsRtl);
				convertView = alc;
			}	
			
		}
		else // cell gauche
		{
			if( convertView == null)
			{
				ArticleListCheckboardLeftImage alc = new ArticleListCheckboardLeftImage(mContext);
				alc.initUI(mContext, mCellHeight, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,  mCellBackgroundColor, mBorderColor, mShowInfos, mShowSummary, mCesureOffset, mDividerType, mDividerColor, mSectionId, mIsRtl);
				convertView = alc;
			}	
		}
		
		return convertView;
	}
}
