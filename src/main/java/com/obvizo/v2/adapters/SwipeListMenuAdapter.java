/*
 * Builds per-target style arrays once in the constructor, indexed like the targets. The group and
 * child methods go through getTargetIndex to map list positions to those indexes, which skips the
 * first target when the profile is shown in the menu header. The selection is read from a
 * SwipeActivity context on every view, so rebuilt views reflect the current selection. Tapping a
 * child records the selected index and subindex on the activity and then switches to that
 * subsection; group taps are not handled here.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.SwipeMenuCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Entries of the swipe menu: one group per root section, its subsections as children.
 * The arrays are indexed like the targets; when the profile is shown in the menu header
 * (profile hooked, no header, centered menu), the list starts at the second target.
 */
public class SwipeListMenuAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	/**
	 * Section ids of the menu entries; every style array below has the same length and indexes.
	 */
	public String[] mTargets;

	public Drawable[] mIconsOn;
	public Drawable[] mIconsOff;
	public int[] mTitleOnColor;
	public int[] mTitleOffColor;
	public Typeface[] mTitleTypeface;
	public Drawable[] mBackgroundMaskOn;
	public Drawable[] mBackgroundMaskOff;
	public int[] mSubsectionsSelectedBackgroundColor;
	public int mDividerColor;
	public SettingsConstants.SeparatorType mDividerType;

	private int[] mTitleSize;
	/**
	 * Offset from group position to target index: 0, or min(1, n) when the profile is in the
	 * header, so it stays 0 when there are no targets.
	 */
	private int mFirstTarget;

	public SwipeListMenuAdapter(Context context, String[] targets) {
		mContext = context;
		mTargets = targets;

		int n = targets.length;
		mIconsOn = new Drawable[n];
		mIconsOff = new Drawable[n];
		mTitleOnColor = new int[n];
		mTitleOffColor = new int[n];
		mTitleSize = new int[n];
		mTitleTypeface = new Typeface[n];
		mBackgroundMaskOn = new Drawable[n];
		mBackgroundMaskOff = new Drawable[n];
		mSubsectionsSelectedBackgroundColor = new int[n];

		mDividerColor = Settings.getGbsettingsRootMenuSeparatorcolor();
		mDividerType = Settings.getGbsettingsRootMenuSeparatortype();

		// With noIcon set, both icon arrays stay null for every target.
		boolean noIcon = Settings.getGbsettingsRootMenuNoicon();
		DataManager datamgr = DataManager.instance();

		for (int i = 0; i < n; i++) {
			String sectionId = targets[i];

			mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(sectionId);
			mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(sectionId);
			mTitleSize[i] = Settings.getGbsettingsSectionsMenuTextfontSize(sectionId);
			mTitleTypeface[i] = datamgr.getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(sectionId));
			mSubsectionsSelectedBackgroundColor[i] = Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(sectionId);

			String maskOff = Settings.getGbsettingsSectionsMenuBackgroundimageImageUrl(sectionId);
			// Background masks are loaded only for valid URLs, otherwise the slot stays null.
			if (Utils.isStringValid(maskOff))
				mBackgroundMaskOff[i] = datamgr.getSettingsDrawable(maskOff);
			String maskOn = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(sectionId);
			if (Utils.isStringValid(maskOn))
				mBackgroundMaskOn[i] = datamgr.getSettingsDrawable(maskOn);

			if (!noIcon) {
				String url = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
				Bitmap b = datamgr.getSettingsBitmap(url);
				// The icon bitmap is loaded once and tinted twice, with the icon colour for off
				// and the selected icon colour for on; a missing bitmap leaves both null.
				if (b != null) {
					mIconsOff[i] = new BitmapDrawable(context.getResources(),
							UiUtils.createTexturedOrColoredBitmap(b, null, Settings.getGbsettingsSectionsMenuIconcolor(sectionId)));
					mIconsOn[i] = new BitmapDrawable(context.getResources(),
							UiUtils.createTexturedOrColoredBitmap(b, null, Settings.getGbsettingsSectionsMenuSelectediconcolor(sectionId)));
				}
			}
		}

		// The first target (the profile) is then in the menu header, not in the list
		if (Settings.getGbsettingsLoginHookuserprofile() && Settings.getGbsettingsRootMenuNoheader()
				&& Settings.getGbsettingsRootMenuIscentered())
			mFirstTarget = Math.min(1, n);
	}

	/**
	 * @return true when the entry of the target at this index shows the picture of the logged in user
	 */
	public boolean showProfilePicture(int index) {
		// The bounds check comes first so the && chain never indexes past the targets; the picture
		// also needs the hook, the profile section, a logged-in user and a valid picture URL.
		return index < mTargets.length
				&& Settings.getGbsettingsLoginHookuserprofile()
				&& mTargets[index].equals(Settings.getProfileSectionId())
				&& GBApiUserManager.instance().isLoggedIn()
				&& Utils.isStringValid(GBAppApiUser.instance().getProfilePictureUrl());
	}

	private int getTargetIndex(int groupPosition) {
		// With offset 1, group 0 is target 1.
		return groupPosition + mFirstTarget;
	}

	@Override
	public int getGroupCount() {
		// For example, 5 targets with the profile in the header give 4 groups.
		return mTargets.length - mFirstTarget;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int index = getTargetIndex(groupPosition);
		// Out-of-range indexes and targets with subsections disabled have no children.
		if (index < 0 || index >= mTargets.length || !Settings.getGbsettingsSectionsSubsectionsEnabled(mTargets[index]))
			return 0;
		return Settings.getGbsettingsSectionsSubsectionsCount(mTargets[index]);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTargets[getTargetIndex(groupPosition)];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[getTargetIndex(groupPosition)], childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int getSelectedIndex() {
		// Outside a SwipeActivity this returns -1, and since target indexes are never negative, no
		// entry shows as selected.
		return mContext instanceof SwipeActivity ? ((SwipeActivity) mContext).getSelectedIndex() : -1;
	}

	private int getSelectedSubindex() {
		return mContext instanceof SwipeActivity ? ((SwipeActivity) mContext).getSelectedSubindex() : -1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final int index = getTargetIndex(groupPosition);
		String sectionId = mTargets[index];

		// Only SwipeMenuCell views are reused, and initUI runs on every call so a recycled cell
		// takes this target's style.
		SwipeMenuCell cell = convertView instanceof SwipeMenuCell ? (SwipeMenuCell) convertView : new SwipeMenuCell(mContext);
		cell.initUI(mContext, mIconsOn[index], mIconsOff[index], Settings.getGbsettingsSectionsTitle(sectionId),
				mTitleOnColor[index], mTitleOffColor[index], mTitleSize[index], mTitleTypeface[index],
				mBackgroundMaskOn[index], mBackgroundMaskOff[index], mDividerColor, mDividerType,
				mSubsectionsSelectedBackgroundColor[index], false);
		// Group cells always have a bottom divider and never a top one.
		cell.showTopDivider(false);
		cell.showBottomDivider(true);

		boolean selected = index == getSelectedIndex();
		// The profile entry shows the user's picture with a placeholder bitmap and is titled with
		// the localized my-account label.
		if (showProfilePicture(index)) {
			cell.refreshWithCustomImage(Languages.getMyAccount(),
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder),
					GBAppApiUser.instance().getProfilePictureUrl(), mIconsOn[index], mIconsOff[index]);
			cell.setStillSelectedWithCustomImage(selected);
		} else {
			// Without a picture, the profile target still uses the my-account label instead of its
			// section title.
			boolean isMyAccount = Settings.getGbsettingsLoginHookuserprofile() && sectionId.equals(Settings.getProfileSectionId());
			cell.refresh(isMyAccount ? Languages.getMyAccount() : Settings.getGbsettingsSectionsTitle(sectionId),
					mIconsOn[index], mIconsOff[index]);
			cell.setStillSelected(selected);
		}
		return cell;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final int index = getTargetIndex(groupPosition);
		final String sectionId = mTargets[index];
		String title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, childPosition);

		SwipeMenuCell cell = convertView instanceof SwipeMenuCell ? (SwipeMenuCell) convertView : new SwipeMenuCell(mContext);
		// Child cells have no icons or masks but share the parent target's colours, font and
		// selected background.
		cell.initUI(mContext, null, null, title, mTitleOnColor[index], mTitleOffColor[index], mTitleSize[index],
				mTitleTypeface[index], null, null, mDividerColor, mDividerType,
				mSubsectionsSelectedBackgroundColor[index], false);
		cell.showTopDivider(false);
		// Only the last child draws a bottom divider, which closes off the group.
		cell.showBottomDivider(isLastChild);
		cell.refresh(title, null, null);
		// A child is selected only when both its target index and its position match the
		// activity's selection.
		cell.setStillSelected(index == getSelectedIndex() && childPosition == getSelectedSubindex());

		// The selection is stored on the activity before the switch, so views rebuilt afterwards
		// show this child as selected.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof SwipeActivity) {
					SwipeActivity activity = (SwipeActivity) mContext;
					activity.setSelectedIndex(index);
					activity.setSelectedSubindex(childPosition);
					activity.switchSwipeCategorieEntry(sectionId, childPosition);
				}
			}
		});
		return cell;
	}
}
