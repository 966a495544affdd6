/*
 * Renders podcast rows for a searchable list fragment: a header cell first, then a search bar row
 * when search is enabled, then one podcast cell per item. Row typing, the fragment reference, the
 * context and the section id come from SearchMulticatListAdapter. The constructor adds per-section
 * styling read once from Settings. getView builds a cell only when no recycled view is supplied,
 * then refreshes it with the item at its shifted index.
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
import com.obvizo.v2.views.cells.SoundPodcastListClassicCell;

public class SoundPodcastListClassicAdapter extends SearchMulticatListAdapter {


	/**
	 * The styling fields below are filled once by the constructor and handed unchanged to every
	 * new SoundPodcastListClassicCell.
	 */
	private boolean mShowInfos;
	private boolean mShowThumb;

	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;

	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;

	private int mCellBackgroundColor;

	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	/**
	 * Bitmap passed on each refresh for use when an item has no thumbnail of its own.
	 */
	private Bitmap mDefaultIcon;
	private int mCesureOffset;
	private int mBorderColor;

	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	
	private int mIsPlayingIconBackgroundColor;
	private int mIsPlayingIconColor;
	
	/**
	 * Read from the section's Isrtl setting and passed last to each cell.
	 */
	private boolean mIstRtl = false;
	
	
	public SoundPodcastListClassicAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) {
		// The parent must be constructed first, because it supplies mContext, mSectionId and the
		// fragment reference that getView uses.
		super(searchMulticatList, sectionId);
		
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);

		// Title's params
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

		// Summary's params
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);

		// Background's color
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // Merges the configured opacity into the background color before any cell receives it.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		// Cell's params
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		// mCesureOffset is passed to each cell as is, alongside the thumb format and position.
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);

		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		
		mIstRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		
		mIsPlayingIconBackgroundColor = Settings.getGbsettingsSectionsIsplayingiconbackgroundcolor(sectionId);
		mIsPlayingIconColor = Settings.getGbsettingsSectionsIsplayingiconcolor(sectionId);
		
	}

	
	/*
	 * 
	 *  Cette méthode traite uniquement le retour de la cellule
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// view type 0: top header, 1: search bar
		if (getItemViewType(position) == TYPE_FIRST_CELL){
			// The header row is created by the parent's createAndParamFirstCell on first use; a
			// recycled header is returned unchanged.
			if (convertView == null){
				convertView = createAndParamFirstCell();
			}
		} else {
			// The search row exists only while search is enabled, and it reuses the fragment's own
			// mSearchLL layout rather than building a view.
			if (mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == TYPE_SEARCH_CELL)
			{
				if (convertView == null) 
					{
					 convertView = mSearchMulticatListFragment.mSearchLL;
					}
			}	else 
			{
				
				
				// All styling is applied only when a cell is first built; recycled cells keep
				// theirs and are only refreshed below.
				if (convertView == null) {
					SoundPodcastListClassicCell cell = new SoundPodcastListClassicCell(mContext);
					cell.initUI(mContext, mShowInfos, mShowThumb, 
							mTitleTypeface, mTitleSize, mTitleColor, 
							mSubtitleTypeface, mSubtitleSize, mSubtitleColor, 
							mCellBackgroundColor, 
							mThumbFormat, mThumbPosition, mCesureOffset,
							mBorderColor, mDividerType , mDividerColor, mSectionId, 
							mIsPlayingIconBackgroundColor, mIsPlayingIconColor, mIstRtl);
					convertView = cell;
				}
				
				//adjust position
				
				 int itemPosition;
					// The shift skips the header and, when search is enabled, the search row; e.g.
					// position 4 maps to item 2 with search and item 3 without. The cell then gets
					// a top border only at item 0, and a bottom border and no divider at the last
					// item.
					if (mSearchMulticatListFragment.mSearchEnabled)
						itemPosition = position - 2;
					else 
						itemPosition = position - 1;
				
				((SoundPodcastListClassicCell) convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(itemPosition), mDefaultIcon);
				((SoundPodcastListClassicCell) convertView).showBorders(true, 
						itemPosition == 0,
						true, 
						itemPosition == mSearchMulticatListFragment.getmItemsList().size() - 1);
				((SoundPodcastListClassicCell) convertView).showDivider(itemPosition != mSearchMulticatListFragment.getmItemsList().size() - 1);
			}
		}

		return convertView;
	}

}
