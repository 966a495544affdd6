/*
 * Feeds a Facebook-style list with three kinds of rows. Row 0 is a spacer cell taken from the
 * hosting FacebookListCover. A page-information row follows when that fragment holds page infos.
 * Every remaining row shows one item of the fragment's item list as a photo, link, video or status
 * cell. The constructor reads all section styling from Settings once, and getView passes those
 * values to each new cell before refreshing it with its item. Items, page infos, the item-type map
 * and the spacer view are all read live from the fragment, so getCount, getItemViewType and
 * getView must see the same list state.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBLink;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.FacebookListClassicLinkCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell2;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class FacebookListCoverAdapter extends BaseAdapter {

	private int mTitleColor;
	private int mSubtitleColor;
	private int mTextColor;
	private int mCellBackgroundColor; 
	private int mBorderColor; 
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private Typeface mTextTypeface;
	private int mTextSize;
	private int mSpacing;
	
	/**
	 * Default thumbnail from the section settings, given to the page-info, link, video and status
	 * cells but not to the photo cell.
	 */
	private Bitmap mDefaultThumb;
	
	private Context c;
	protected String mSectionId;
	private final FacebookListCover facebookListCover;
	
	/**
	 * Right-to-left flag from the section settings, forwarded to the initUI of each styled cell.
	 */
	private boolean mIsRtl = false;
	
	
	/**
	 * Caches every style value up front, so per-row getView calls make no Settings or DataManager
	 * lookups except for the page-info cell's top margin.
	 */
	public FacebookListCoverAdapter(FacebookListCover facebookListCover, Context c, String sectionId) {
		this.facebookListCover = facebookListCover;
		this.c = c;
		this.mSectionId = sectionId;
		
		// Title font
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
    	mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
    	mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
    	
    	// Subtitle font
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
        
        // Text font
        mTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(sectionId));
    	mTextSize = Settings.getGbsettingsSectionsTextfontSize(sectionId);
    	mTextColor = Settings.getGbsettingsSectionsTextfontColor(sectionId);
    	
    	// Cell background
    	mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
    	// The configured opacity is folded into the background colour here, so cells receive one
    	// colour value that already carries its alpha.
    	float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		
		// Default thumb
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
		// Border
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		
		// Divider
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        
        // Pixel spacing passed to the photo, link, video, status and fallback cells, but not to
        // the page-info cell.
        mSpacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_list_cell_spacing);
        
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		// One extra row for the spacer at position 0, plus one more when page infos exist; for
		// example, 5 items with page infos give 7 rows.
		int nbItems = facebookListCover.getmListItems().size()+1;
		if(facebookListCover.getmPageInfos() != null) 
			nbItems++;
		return nbItems;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the spacer and type 1 the page-info row; item rows use the fragment's type map
		// plus one. With page infos, position 3 maps to list item 1: subtract 1 for the spacer and
		// 1 for the page-info row.
		int itemPosition = position - 1;
		return position == 0 ? 
				0 
				: 
				facebookListCover.getmPageInfos() != null ?
						itemPosition == 0 ?
								1
								:
								facebookListCover.getItemsTypes().get(facebookListCover.getmListItems().get(itemPosition-1).getType())+1
						:
						facebookListCover.getItemsTypes().get(facebookListCover.getmListItems().get(itemPosition).getType())+1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Android requires every value returned by getItemViewType to be below this count, so the
		// item type map's values plus one must stay under 6.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The spacer row reuses the fragment's own mFirstCell view and is sized only when the list
		// hands in no recycled view; otherwise convertView is returned untouched.
		if(getItemViewType(position) == 0) {
			if (convertView==null) {
				convertView = facebookListCover.mFirstCell;
				final Resources res = c.getResources();
			    // Height starts at the nav bar height and grows by the CIRCLEBAND, PAGER or
			    // DROPDOWN header height when subsections are enabled and there are more than one;
			    // other templates add nothing.
			    int height = res.getDimensionPixelSize(R.dimen.navbar_height);
			    SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
			    if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
			            if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
			              height += res.getDimensionPixelSize(R.dimen.circleband_height);
			            else if (template== SettingsConstants.CategoryTemplate.PAGER)
			              height += res.getDimensionPixelSize(R.dimen.category_pager_height);
			            else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
			              height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
			      }
			      convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			}
		}
		else {
			int itemPostion = position - 1;
			// The item is null for the page-info row; otherwise the list index is shifted back one
			// more place when page infos occupy position 1.
			GBItem i = facebookListCover.getmPageInfos() != null ? itemPostion == 0 ? null : facebookListCover.getmListItems().get(itemPostion-1) : facebookListCover.getmListItems().get(itemPostion);
			if (convertView==null) {
				
				// A cell is built only for a fresh view, and its subclass follows the item's
				// runtime type. An item of none of the four types gets a plain spaced cell with
				// zero divider and border colours.
				if (itemPostion == 0 && facebookListCover.getmPageInfos() != null) {
					FacebookListCoverPageInfosCell2 cell = new FacebookListCoverPageInfosCell2(c);
					cell.initUI(c, mDefaultThumb,
				    		mTitleTypeface,
				    		mTitleSize,
				    		mTitleColor,
				    		mSubtitleTypeface,
				    		mSubtitleSize,
				    		mSubtitleColor,
				    		mTextTypeface,
				    		mTextSize,
				    		mTextColor,
				    		mCellBackgroundColor, 
				    		mBorderColor, 
				    		mDividerType, 
				    		mDividerColor,
				    		Settings.getGbsettingsSectionsMarginTop(mSectionId, true),
				    		mSectionId,
				    		mIsRtl);
					convertView = cell;
				}
				else if (i instanceof GBPhoto) {
					FacebookListClassicPhotoCell cell = new FacebookListClassicPhotoCell(c);
					cell.initUI(c, 
				    		mTitleTypeface,
				    		mTitleSize,
				    		mTitleColor,
				    		mSubtitleTypeface,
				    		mSubtitleSize,
				    		mSubtitleColor,
				    		mTextTypeface,
				    		mTextSize,
				    		mTextColor,
				    		mCellBackgroundColor, 
				    		mBorderColor, 
				    		mDividerType, 
				    		mDividerColor,
				    		mSpacing,
				    		mSectionId,
				    		mIsRtl);
					convertView = cell;
				}
				else if (i instanceof GBLink) {
					FacebookListClassicLinkCell cell = new FacebookListClassicLinkCell(c);
					cell.initUI(c, 
							mDefaultThumb,
				    		mTitleTypeface,
				    		mTitleSize,
				    		mTitleColor,
				    		mSubtitleTypeface,
				    		mSubtitleSize,
				    		mSubtitleColor,
				    		mTextTypeface,
				    		mTextSize,
				    		mTextColor,
				    		mCellBackgroundColor, 
				    		mBorderColor, 
				    		mDividerType, 
				    		mDividerColor,
				    		mSpacing,
				    		mSectionId,
				    		mIsRtl);
					convertView = cell;
				}
				else if (i instanceof GBVideo) {
					FacebookListClassicVideoCell cell = new FacebookListClassicVideoCell(c);
					cell.initUI(c, 
				    		mDefaultThumb,
				    		mTitleTypeface,
				    		mTitleSize,
				    		mTitleColor,
				    		mSubtitleTypeface,
				    		mSubtitleSize,
				    		mSubtitleColor,
				    		mTextTypeface,
				    		mTextSize,
				    		mTextColor,
				    		mCellBackgroundColor, 
				    		mBorderColor, 
				    		mDividerType, 
				    		mDividerColor,
				    		mSpacing,
				    		mSectionId,
				    		mIsRtl);
					convertView = cell;
				}
				else if (i instanceof GBStatus) {
					FacebookListClassicStatusCell cell = new FacebookListClassicStatusCell(c);
					cell.initUI(c, 
				    		mDefaultThumb,
				    		mTitleTypeface,
				    		mTitleSize,
				    		mTitleColor,
				    		mSubtitleTypeface,
				    		mSubtitleSize,
				    		mSubtitleColor,
				    		mTextTypeface,
				    		mTextSize,
				    		mTextColor,
				    		mCellBackgroundColor, 
				    		mBorderColor, 
				    		mDividerType, 
				    		mDividerColor,
				    		mSpacing,
				    		mSectionId,
				    		mIsRtl);
					convertView = cell;
				}
				else {
					convertView = new CommonSpacedCell(c);
					((CommonSpacedCell) convertView).initUI(c, 0, SettingsConstants.SeparatorType.PLAIN, 0, mCellBackgroundColor, mSpacing);
				}
				// These casts require every cell built above to be a CommonSpacedCell. Padding and
				// all four borders are set once at creation, not on reuse.
				final int margins = facebookListCover.getResources().getDimensionPixelOffset(R.dimen.facebook_list_cell_common_margin);
				((CommonSpacedCell) convertView).setCustomPadding(margins, margins, margins, margins);
				((CommonSpacedCell) convertView).showBorders(true, true, true, true);
			}
			
			// The page thumbnail and cover URLs are null when there are no page infos; the
			// thumbnail is passed to each refresh below.
			String facebookThumbUrl = facebookListCover.getmPageInfos() != null ? facebookListCover.getmPageInfos().getThumbnail() : null;
			String facebookCoverUrl = facebookListCover.getmPageInfos() != null ? facebookListCover.getmPageInfos().getCover() : null;
			// Any view that is not a FacebookListCoverPageInfosCell gets top spacing on every
			// bind, including recycled views.
			if (!(convertView instanceof FacebookListCoverPageInfosCell)) {
				((CommonSpacedCell) convertView).showTopSpace(true);
			}
			// Both the view class and the item class are checked, so a recycled view of a
			// different class is left unrefreshed instead of failing a cast. The page-info cell is
			// refreshed from the fragment's page infos, not from i.
			if(convertView instanceof FacebookListClassicPhotoCell && i instanceof GBPhoto)
				((FacebookListClassicPhotoCell) convertView).refresh((GBPhoto) i, null, facebookThumbUrl);
			else if(convertView instanceof FacebookListClassicLinkCell && i instanceof GBLink)
				((FacebookListClassicLinkCell) convertView).refresh((GBLink) i, null, facebookThumbUrl);
			else if(convertView instanceof FacebookListClassicVideoCell && i instanceof GBVideo)	
				((FacebookListClassicVideoCell) convertView).refresh((GBVideo) i, null, facebookThumbUrl);
			else if(convertView instanceof FacebookListClassicStatusCell && i instanceof GBStatus)	
				((FacebookListClassicStatusCell) convertView).refresh((GBStatus) i, facebookThumbUrl);
			else if(convertView instanceof FacebookListCoverPageInfosCell2)
				((FacebookListCoverPageInfosCell2) convertView).refresh(facebookListCover.getmPageInfos(), facebookThumbUrl, facebookCoverUrl);
			
			GBLog.d(null, "! POSITION = "+itemPostion);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the item list at position minus one, so position 0, the spacer, gives index -1,
		// which List.get rejects with IndexOutOfBoundsException.
		return facebookListCover.getmListItems().get(position - 1);
	}
}
