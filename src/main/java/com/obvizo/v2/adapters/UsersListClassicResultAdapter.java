/*
 * Lists a result set from the fragment's list, one user per row after a spacer at position 0 that
 * is sized to the navigation bar height only. It extends BaseAdapter directly, so it holds its own
 * context and section id and declares two view types itself. Style values are read from Settings
 * once in the constructor and passed to each new UsersListClassicCell. Every cell is created with
 * the distance flag on and the date flag off, borders are switched off for all rows, and the
 * divider is hidden only on the last row.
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
import com.obvizo.v2.fragments.users.UsersListClassicResultFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UsersListClassicResultAdapter extends BaseAdapter {

	private Typeface mTitleTypeface, mSubtitleTypeface;
	private int mTitleSize, mSubtitleSize, mTitleColor, mSubtitleColor, mCellBackgroundColor, mBorderColor, mDividerColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private SettingsConstants.SeparatorType mDividerType;
	private Bitmap mDefaultIcon;
	private boolean mShowThumb, mAvatarRounded, mShowInfos, mIsRtl;
	private Context mContext;

	private String mSectionId;
	
	UsersListClassicResultFragment mUsersListClassic;
	
	public UsersListClassicResultAdapter (UsersListClassicResultFragment usersListFragment, String sectionId)
	{
		mUsersListClassic = usersListFragment;
		// The context comes from the fragment's activity at construction time and is used both to
		// build cells and to read the spacer dimension.
		mContext = mUsersListClassic.getActivity();
		mSectionId = sectionId;
		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		// The border colour is read from settings and passed to cells, although getView turns
		// every border off.
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsThumbenabled(sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mAvatarRounded = Settings.getGbsettingsSectionsRoundedavatar(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		// Users plus one spacer row; an empty result still yields the single spacer row.
		return (mUsersListClassic.getmListItems().size() + 1);
	}

	@Override
	public Object getItem(int i) {
		// No item object is exposed; getView reads users straight from the fragment's list
		// instead.
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The id is the list position itself, spacer included.
		return i;
	}
	
	@Override
	public int getItemViewType (int position)
	{
		return (position == 0) ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount ()
	{
		// This matches the two values from getItemViewType, so the list keeps separate recycle
		// pools and the spacer is never passed back as a convertView for a user row.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View retView = convertView;
		if (getItemViewType(position) == 0)
		{
			// The spacer's height is applied only on first creation.
			if (retView == null)
				retView = createAndParamFirstCell();
		} 
		else
		{
			if (retView == null)
			{				
				// The two literal flags sit where the distance and date flags go, so result cells
				// always show distance and never the date.
				retView = new UsersListClassicCell(mContext);
				((UsersListClassicCell) retView).initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor, 
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mThumbFormat, 
						mThumbPosition, mBorderColor, mAvatarRounded, mShowThumb, mShowInfos, mDividerType, mDividerColor, true, false, mSectionId, mIsRtl);
			}
			
			// Position 1 maps to item 0 because the spacer occupies position 0.
			int itemPosition = position - 1;
			GBLog.d(null,"itemPosition = "+itemPosition);
			
			((UsersListClassicCell) retView).refresh((GBItem) mUsersListClassic.getmListItems().get(itemPosition), mDefaultIcon);
			((UsersListClassicCell) retView).showBorders(false, false, false, false);
			((UsersListClassicCell) retView).showDivider(position != getCount() - 1);
		}
		
		return retView;
	}

	protected View createAndParamFirstCell() {
		// Unlike the section adapters, this spacer adds no category control or sorting tab height,
		// only the navigation bar height.
		View retView = mUsersListClassic.mFirstCell;

		// On ajuste de la taille de l'espace vide en haut de la liste
		Resources res = mContext.getResources();
		int validSpaceSize = res.getDimensionPixelSize(R.dimen.navbar_height);

		retView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, validSpaceSize));
		return retView;
	}
	
}
