/*
 * Feeds a fragment's user list into list rows, one user per row after a leading spacer view at
 * position 0. The spacer is the fragment's mFirstCell, given a height that clears the navigation
 * bar, the category control and the sorting tab. The constructor reads every per-section style
 * value from Settings once. The sorting name then picks whether cells show distance or date. Each
 * new UsersListClassicCell receives these values through initUI, and getView refreshes that cell
 * with the item at position minus one. mContext, mSectionId and mSearchMulticatListFragment are
 * not declared here and come from SearchMulticatListAdapter.
 */
package com.obvizo.v2.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UsersListClassicAdapter extends SearchMulticatListAdapter {

	private Typeface mTitleTypeface, mSubtitleTypeface;
	private int mTitleSize, mSubtitleSize, mTitleColor, mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private SettingsConstants.SeparatorType mDividerType;
	private Bitmap mDefaultIcon;
	private boolean mShowThumb, mAvatarRounded, mShowInfos, mIsRtl;
	/**
	 * These initializers run before the constructor body, so the call to
	 * setInfosDisplayModeWithSortingName always overwrites them.
	 */
	private boolean mShowDistance  = false;
	private boolean mShowDate = false ;
	
	/**
	 * The same fragment handed to super, kept with its concrete type so getmListItems can be
	 * called on it.
	 */
	UsersListClassic mUsersListClassic;
	
	public UsersListClassicAdapter (UsersListClassic usersListFragment, String sectionId, String sorting)
	{
		super(usersListFragment, sectionId);
		
		mUsersListClassic = usersListFragment;
		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The stored background colour is the settings colour with the section's list opacity
		// folded in, so cells receive one combined value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		// The border colour is fixed at 0 here rather than read from settings.
		mBorderColor = 0;
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsThumbenabled(sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mAvatarRounded = Settings.getGbsettingsSectionsRoundedavatar(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		
		// This must finish before any row is built, because initUI copies mShowDistance and
		// mShowDate into each cell only when the cell is created.
		setInfosDisplayModeWithSortingName(sorting);
		
	}
	
	@Override
	public int getCount() {
		// One extra row for the spacer: 5 users give 6 rows, and an empty list gives 1 row holding
		// only the spacer.
		return (mUsersListClassic.getmListItems().size() + 1);
	}
	
	@Override
	public int getItemViewType (int position)
	{
		// getView branches on this value and casts convertView to UsersListClassicCell only in the
		// type 1 branch.
		return (position == 0) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View retView = convertView;
		if (getItemViewType(position) == 0)
		{
			// The spacer's height is set only when no convertView is supplied; a recycled spacer
			// keeps the height it already has.
			if (retView == null)
				retView = createAndParamFirstCell();
		} 
		else
		{
			if (retView == null)
			{				
				// Style values reach a cell only here, when it is first created; recycled cells
				// are refreshed but not re-styled.
				retView = new UsersListClassicCell(mContext);
				((UsersListClassicCell) retView).initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor, 
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mThumbFormat, 
						mThumbPosition, mBorderColor, mAvatarRounded, mShowThumb, mShowInfos, mDividerType, mDividerColor, 
						mShowDistance, mShowDate, mSectionId, mIsRtl);
			}
			
			// The spacer takes position 0, so list position 1 maps to item 0.
			int itemPosition = position - 1;
			// The following lines refresh the cell's content on every call. The second border flag
			// is true only at position 1, and the fourth only on the last row. The divider is
			// hidden only on the last row: with 3 users, position 3 gets the fourth flag and no
			// divider.
			GBLog.d(null,"itemPosition = "+itemPosition);
			
			((UsersListClassicCell) retView).refresh((GBItem) mUsersListClassic.getmListItems().get(itemPosition), mDefaultIcon);
			((UsersListClassicCell) retView).showBorders(true, position == 1, true, position == getCount() - 1);
			((UsersListClassicCell) retView).showDivider(position != getCount() - 1);
		}
		
		return retView;
	}

	@Override
	protected View createAndParamFirstCell() {
		// The same view instance owned by the fragment is returned each time; only its layout
		// params change.
		View retView = mSearchMulticatListFragment.mFirstCell;

		// On ajuste de la taille de l'espace vide en haut de la liste
		Resources res = mContext.getResources();
		int validSpaceSize = res.getDimensionPixelSize(R.dimen.navbar_height);

		// Ajout de la hauteur du circleband, du pager ou du dropdown
		SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
		// Category control height is added only when subsections are enabled and there are more
		// than one. A template outside the three listed adds nothing.
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
				&& Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
			if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
				validSpaceSize += res.getDimensionPixelSize(R.dimen.circleband_height);
			} else if (template == SettingsConstants.CategoryTemplate.PAGER) {
				validSpaceSize += res.getDimensionPixelSize(R.dimen.category_pager_height);
			} else if (template == SettingsConstants.CategoryTemplate.DROPDOWN) {
				validSpaceSize += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
			}
		}

		// Ajout de la hauteur du SortingTab
		if (Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId).size() > 1) {
			// The sorting tab adds height only when more than one sorting target is enabled.
			validSpaceSize += res.getDimensionPixelSize(R.dimen.sorting_tab_height);
		}
				
		// AbsListView.LayoutParams are used because the view is placed directly as a list row; it
		// spans the full width with the computed height.
		retView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, validSpaceSize));
		return retView;
	}
	
	private void setInfosDisplayModeWithSortingName(String sortingName){
		// "nearby" shows distance and "recents" shows date, matched exactly and case-sensitively.
		// Null or any other name shows neither, and the two flags are never both true.
		if (sortingName != null) {
			if (sortingName.contentEquals("nearby")){
				mShowDistance = true;
				mShowDate = false;
			}else if (sortingName.contentEquals("recents")){
				mShowDistance = false;
				mShowDate = true;
			}else{
				mShowDistance = false;
				mShowDate = false;
			}
		}else{
			mShowDistance = false;
			mShowDate = false;
		}
	}
	
}
