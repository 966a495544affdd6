/*
 * Builds the cells of the little swipe menu, one for each target section id. The constructor
 * resolves every section's colors, font, background masks and tinted icons into arrays indexed
 * like the targets, so getView only reads them. Each row shows either the section title or, for
 * the profile section when profile hooking is on, the "my account" label and the user's picture
 * once logged in. The row whose position equals the activity's selected index is marked selected.
 * A click passes the section id to the activity's switchMenuEntry.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.LittleSwipeMenuCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Entries of the little swipe menu: one cell (icon, and title unless hidden) per root section
 */
public class LittleSwipeListMenuAdapter extends BaseAdapter {

	private LittleSwipeActivity mActivity;
	private String[] mTargets;

	private Drawable[] mIconsOn;
	private Drawable[] mIconsOff;
	private int[] mTitleOnColor;
	private int[] mTitleOffColor;
	private int[] mTitleSize;
	private Typeface[] mTitleTypeface;
	private Drawable[] mBackgroundMaskOn;
	private Drawable[] mBackgroundMaskOff;
	private int[] mSelectedBackgroundColor;
	private int mDividerColor;
	private SettingsConstants.SeparatorType mDividerType;
	private boolean mShowLabels;

	/**
	 * Every array is sized to the target count; entry i always describes the section at
	 * targets[i].
	 */
	public LittleSwipeListMenuAdapter(LittleSwipeActivity activity, String[] targets) {
		mActivity = activity;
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
		mSelectedBackgroundColor = new int[n];

		mDividerColor = Settings.getGbsettingsRootLittlemenuSeparatorcolor();
		mDividerType = Settings.getGbsettingsRootLittlemenuSeparatortype();
		mShowLabels = !Settings.getGbsettingsRootLittlemenuNolabels();

		DataManager datamgr = DataManager.instance();
		for (int i = 0; i < n; i++) {
			String sectionId = targets[i];

			mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(sectionId);
			mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(sectionId);
			mTitleSize[i] = Settings.getGbsettingsSectionsMenuTextfontSize(sectionId);
			mTitleTypeface[i] = datamgr.getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(sectionId));
			mSelectedBackgroundColor[i] = Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(sectionId);

			String maskOff = Settings.getGbsettingsSectionsMenuBackgroundimageImageUrl(sectionId);
			// A mask is loaded only for a valid URL; otherwise that entry stays null.
			if (Utils.isStringValid(maskOff))
				mBackgroundMaskOff[i] = datamgr.getSettingsDrawable(maskOff);
			String maskOn = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(sectionId);
			if (Utils.isStringValid(maskOn))
				mBackgroundMaskOn[i] = datamgr.getSettingsDrawable(maskOn);

			// One icon bitmap is tinted twice, once in the normal color and once in the selected
			// color. When the bitmap can't be loaded, both icons stay null.
			Bitmap b = datamgr.getSettingsBitmap(Settings.getGbsettingsSectionsIconImageImageUrl(sectionId));
			if (b != null) {
				mIconsOff[i] = new BitmapDrawable(activity.getResources(),
						UiUtils.createTexturedOrColoredBitmap(b, null, Settings.getGbsettingsSectionsMenuIconcolor(sectionId)));
				mIconsOn[i] = new BitmapDrawable(activity.getResources(),
						UiUtils.createTexturedOrColoredBitmap(b, null, Settings.getGbsettingsSectionsMenuSelectediconcolor(sectionId)));
			}
		}
	}

	private boolean isMyAccount(int position) {
		// A row is "my account" only when profile hooking is enabled and its section id equals the
		// profile section id.
		return Settings.getGbsettingsLoginHookuserprofile() && mTargets[position].equals(Settings.getProfileSectionId());
	}

	@Override
	public int getCount() {
		return mTargets.length;
	}

	@Override
	public Object getItem(int position) {
		return mTargets[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String sectionId = mTargets[position];
		String title = isMyAccount(position) ? Languages.getMyAccount() : Settings.getGbsettingsSectionsTitle(sectionId);

		// A recycled view is reused only if it is a LittleSwipeMenuCell. initUI runs every time,
		// so a reused cell takes on the new row's style.
		LittleSwipeMenuCell cell = convertView instanceof LittleSwipeMenuCell ? (LittleSwipeMenuCell) convertView : new LittleSwipeMenuCell(mActivity);
		cell.initUI(mActivity, mIconsOn[position], mIconsOff[position], title, mTitleOnColor[position], mTitleOffColor[position],
				mTitleSize[position], mTitleTypeface[position], mBackgroundMaskOn[position], mBackgroundMaskOff[position],
				mDividerColor, mDividerColor, mDividerType, mSelectedBackgroundColor[position], mShowLabels);
		// Every row except the last gets a divider.
		cell.showDivider(position < mTargets.length - 1);

		boolean selected = position == mActivity.getSelectedIndex();
		String pictureUrl = GBAppApiUser.instance().getProfilePictureUrl();
		// The profile picture, with a placeholder bitmap, is used only when the user is logged in
		// and a valid picture URL exists; in every other case the section icons are shown.
		if (isMyAccount(position) && GBApiUserManager.instance().isLoggedIn() && Utils.isStringValid(pictureUrl)) {
			cell.refreshWithCustomImage(title, DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder),
					pictureUrl, mIconsOn[position], mIconsOff[position]);
			cell.setStillSelectedWithCustomImage(selected);
		} else {
			cell.refresh(title, mIconsOn[position], mIconsOff[position]);
			cell.setStillSelected(selected);
		}

		// The section id is captured in a final local so the click listener can use it later.
		final String target = sectionId;
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.switchMenuEntry(target);
			}
		});
		return cell;
	}
}
