/*
 * Feeds a ListView inside a SoundCloud list fragment with three row kinds: a spacer header at
 * position 0, a page-info cell at position 1 when the fragment has page infos, and one track cell
 * per list item. The constructor reads all styling for the section from Settings once and prepares
 * icon bitmaps tinted with the subtitle color. getView chooses the row kind through
 * getItemViewType and builds a cell only when no recycled view is supplied. It then refreshes
 * every non-header row from the fragment's current data and sets its borders and divider from its
 * position.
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

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonCell2;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell2;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SoundCloudListClassicAdapter extends BaseAdapter {

	/**
	 * The owning fragment; its item list and page infos are read again on every call, so counts
	 * and content follow its current data.
	 */
	private final SoundCloudListClassic soundListClassic;
	
	private boolean mIsRtl = false;

	private Context context;
	
	/**
	 * Section whose Settings drive both the styling and the header height.
	 */
	protected String mSectionId;
	
	private boolean mShowInfos;
	private boolean mShowThumb;

	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;

	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;

	private int mCellBackgroundColor;

	private SettingsConstants.ThumbPosition mThumbPosition;
	private Bitmap mDefaultIcon;
	
	private int mBorderColor;

	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	
	private int mIsPlayingIconBackgroundColor;
	private int mIsPlayingIconColor;
	
	private Bitmap nbTracksDrawable;
	private Bitmap nbFollowersDrawable;
	private Bitmap nbLikesDrawable;
	private Bitmap nbPlaybacksDrawable;
	
	/**
	 * Every style value is fetched once here, so Settings changes made after construction are not
	 * reflected in cells built later.
	 */
	public SoundCloudListClassicAdapter(SoundCloudListClassic soundListClassic, Context context, String sectionId) {
		this.soundListClassic = soundListClassic;
		this.context = context;
		mSectionId = sectionId;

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
        // Folds the configured opacity into the background color before any cell receives it.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);

		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		
		mIsPlayingIconBackgroundColor = Settings.getGbsettingsSectionsIsplayingiconbackgroundcolor(sectionId);
		mIsPlayingIconColor = Settings.getGbsettingsSectionsIsplayingiconcolor(sectionId);
		
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

		// Four icons tinted with the subtitle color. The tracks and followers icons go to the
		// page-info cell; the playbacks and likes icons go to the track cells.
		nbTracksDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_nbtracks), mSubtitleColor);
		nbFollowersDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_big_followers), mSubtitleColor);
		nbLikesDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_favbutton), mSubtitleColor);
		nbPlaybacksDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail), mSubtitleColor);

	}


	public int getCount() {

		// The +1 accounts for the header row; with 10 items and page infos the list has 12 rows.
		int size = soundListClassic.getmListItems().size() + 1;

		if (soundListClassic.getmPageInfos() != null)
			size += 1;

		return size;
	}

	/**
	 * No item objects are exposed; getView reads data straight from the fragment instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is type 0. Position 1 is type 1 only when page infos exist. Every other row
		// is type 2, the track cell.
		if (position == 0)
			return 0; // top header
		else {
			if (soundListClassic.getmPageInfos() != null && position - 1 == 0)
				return 1;
			else
				return 2;
			}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, so the ListView recycles a view
		// only into rows of the same kind.
		return 3;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if (getItemViewType(position) == 0){
			if (convertView == null){
				// The header reuses the fragment's own mFirstCell view, and its height is set only
				// when no recycled view exists.
				convertView = soundListClassic.mFirstCell;
				
				
				Resources res = context.getResources();
				// The spacer height starts at the nav bar height and grows by the category
				// control's height when subsections are enabled and there are more than one.
				int height = res.getDimensionPixelSize(R.dimen.navbar_height);
				
				SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
				
				if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1){
					
					// The three category templates each add a different dimension; any other
					// template leaves the nav bar height alone.
					if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND){
						height = height + res.getDimensionPixelSize(R.dimen.circleband_height);
					}
					else if (template == SettingsConstants.CategoryTemplate.PAGER){
						height += res.getDimensionPixelSize(R.dimen.category_pager_height);
					}
					else if (template == SettingsConstants.CategoryTemplate.DROPDOWN){
						height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
					}
					
				}
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
				convertView.setLayoutParams(params);
			}
		} else {
			
			//adjust position
			final int itemPosition = position - 1;
			
			// itemPosition counts rows after the header, where 0 is the page-info cell when page
			// infos exist; a cell is created only when nothing is recycled, with its class chosen
			// by the same test as view type 1.
			if (convertView == null) {
				
				if (soundListClassic.getmPageInfos() != null && itemPosition == 0){
					SoundCloudListClassicCell1 slc = new SoundCloudListClassicCell1(context);
					slc.initUI(context, 
							mTitleTypeface, mTitleSize, mTitleColor, 
							mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
							nbTracksDrawable, nbFollowersDrawable,
							mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mIsRtl);
					convertView = slc;
				} else {
					SoundCloudListClassicCell2 slc = new SoundCloudListClassicCell2(context);
					slc.initUI(context, 
							mTitleTypeface, mTitleSize, mTitleColor, 
							mSubtitleTypeface, mSubtitleSize, mSubtitleColor, 
							nbPlaybacksDrawable, nbLikesDrawable, 
							mShowInfos, mShowThumb, mCellBackgroundColor, 
							mThumbPosition, mBorderColor, mDividerType, 
							mDividerColor, 
							mIsPlayingIconBackgroundColor, mIsPlayingIconColor, 
							mIsRtl);
					convertView = slc;
				}
			}
			
			// Dispatches on the actual cell class, which recycling keeps consistent with the view
			// type. Each row then gets a top border only at itemPosition 0, and a bottom border
			// and no divider when itemPosition equals the list size minus one.
			if (convertView instanceof SoundCloudListClassicCell1){
				((SoundCloudListClassicCell1) convertView).refresh(soundListClassic.getmPageInfos(), mDefaultIcon);
			} else {
				// With page infos the track index is shifted once more, e.g. position 3 gives
				// itemPosition 2 and list index 1; without page infos it gives list index 2.
				int i = (soundListClassic.getmPageInfos() != null) ? itemPosition - 1 : itemPosition;
				((SoundCloudListClassicCell2) convertView).refresh(soundListClassic.getmListItems().get(i), mDefaultIcon);
			}
			
			((CommonCell2) convertView).showBorders(true, 
					itemPosition == 0, 
					true,
					itemPosition == soundListClassic.getmListItems().size() - 1);
			((CommonCell2) convertView).showDivider(itemPosition != soundListClassic.getmListItems().size() - 1);



		}


		return convertView;
	}

}
