/*
 * Lays out users three per row after a spacer row at position 0, with each row being one
 * UsersListGridBigScreenCell fed up to three users. The row count is the user count divided by
 * three, rounded up, plus the spacer. The spacer is the fragment's mFirstCell, sized for the
 * navigation bar, the category control and the sorting tab. Style values and the distance or date
 * choice derived from the sorting name are read once in the constructor. They are handed to each
 * new cell along with the fragment itself.
 */
package com.obvizo.v2.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListGridBigScreenCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UsersListGridBigScreenAdapter extends SearchMulticatListAdapter {

	private Typeface mTitleTypeface, mSubtitleTypeface;
	private int mTitleSize, mSubtitleSize, mTitleColor, mSubtitleColor, mCellBackgroundColor, mBorderColor;
	private boolean mShowThumb, mShowInfos, mIsRtl;
	private Bitmap mDefaultIcon;
	/**
	 * The pixel spacing between grid cells, read from a dimension resource and passed to every new
	 * row cell.
	 */
	private int mCellSpace;
	
	private boolean mShowDistance  = false;
	private boolean mShowDate = false ;
	
	UsersListGrid mUsersListGrid;
	
	public UsersListGridBigScreenAdapter (UsersListGrid usersListFragment, String sectionId, String sorting)
	{
		super(usersListFragment, sectionId);
		
		mUsersListGrid = usersListFragment;
		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsThumbenabled(sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		
		mCellSpace = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.user_grid_list_big_screens_custom_margin);
		
		// This has to run before rows exist, because createUserListGridCell copies the flags into
		// each cell only once.
		setInfosDisplayModeWithSortingName(sorting);
	}

	@Override
	public int getCount() {
		// Float division keeps the remainder so ceil can round up. 7 users give ceil(2.33) = 3
		// user rows plus the spacer, 4 in all. 6 users give 3, and 0 users give only the spacer.
		return (int)(Math.ceil(mUsersListGrid.getmListItems().size() / 3f) + 1);
	}
	
	@Override
	public int getItemViewType (int position)
	{
		return (position == 0) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View retView = convertView;
		if (getItemViewType(position) == 0)
		{
			if (retView == null)
				retView = createAndParamFirstCell();
		} 
		else
		{
			if (retView == null)
			{				
				// A row cell is built only when the list supplies no recycled view; otherwise the
				// existing cell is refreshed in place.
				GBLog.d(null,"!!! VERIF ConvertView NULL");
				retView = createUserListGridCell();
			}
			
			// Each row shows three users
			int itemPosition = (position - 1) * 3;
			// Row p covers items 3(p-1) to 3(p-1)+2; position 3 covers items 6, 7 and 8.
			final int posItem1 = itemPosition;
			final int posItem2 = itemPosition + 1;
			final int posItem3 = itemPosition + 2;
			
			// The first slot always exists, because the rounded-up count never creates a row past
			// the last user.
			GBUser user1 = mUsersListGrid.getmListItems().get(posItem1);
			GBUser user2 = null, user3 = null;

			// The trailing slots stay null when the list runs out. With 7 users, row 3 gets only
			// item 6, and refresh receives null for the other two. refresh also receives all three
			// indexes.
			if (mUsersListGrid.getmListItems().size() > posItem2)
				user2 = mUsersListGrid.getmListItems().get(posItem2);
			if (mUsersListGrid.getmListItems().size() > posItem3)
				user3 = mUsersListGrid.getmListItems().get(posItem3);
			
			((UsersListGridBigScreenCell) retView).refresh(user1, user2, user3, mDefaultIcon, posItem1, posItem2, posItem3);
			
		}
		
		return retView;
	}
	
	/**
	 * Passes every style value, the cell spacing, the fragment and the distance and date flags
	 * into the new cell once.
	 */
	private UsersListGridBigScreenCell createUserListGridCell(){
		
		UsersListGridBigScreenCell cell1 = new UsersListGridBigScreenCell(mContext);
		cell1.initUI(mContext, mShowThumb, mShowInfos, mTitleTypeface, mTitleSize, mTitleColor, 
				mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor, mCellSpace, mUsersListGrid, mShowDistance, mShowDate, mIsRtl);
		
		return cell1;
		
	}
	
	@Override
	protected View createAndParamFirstCell() {
		// Same height rules as the classic list: the navigation bar, plus the category control
		// when more than one subsection is enabled, plus the sorting tab when more than one
		// sorting target is enabled.
		View retView = mSearchMulticatListFragment.mFirstCell;

		// On ajuste de la taille de l'espace vide en haut de la liste
		Resources res = mContext.getResources();
		int validSpaceSize = res.getDimensionPixelSize(R.dimen.navbar_height);

		// Ajout de la hauteur du circleband, du pager ou du dropdown
		SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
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
			validSpaceSize += res.getDimensionPixelSize(R.dimen.sorting_tab_height);
		}
				
		// The height is applied through AbsListView.LayoutParams because the spacer is a direct
		// list row.
		retView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, validSpaceSize));
		return retView;
	}
	
	private void setInfosDisplayModeWithSortingName(String sortingName){
		// Only the exact names "nearby" and "recents" turn on distance or date respectively. Null
		// or any other name leaves both off.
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
	
	/**
	 * Declares a single click callback taking a position; nothing in this adapter calls it.
	 */
	public interface UserGridListener {
	     public void onClickItem(int position);
    }
}
