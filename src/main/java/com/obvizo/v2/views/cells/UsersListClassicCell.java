/*
 * Shows one user as a list row: a name, an optional line of information and an optional photo on
 * the left or right. Each constructor inflates the row layout into mContent, which comes from
 * CommonCell2. initUI must then run once to find the views, apply fonts, sizes and colours, and
 * remember which parts to show. After that, refresh fills those parts from a GBUser each time an
 * item is bound.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/** Users List Classic cell: the user's photo on one side, the name and one line of infos beside it */
public class UsersListClassicCell extends CommonCell2 {

	private TextView mDisplayName;
	private TextView mInfos;
	private RoundedImageView mUserPhoto;

	/**
	 * Flags copied from initUI so that refresh knows which parts to fill without reading the
	 * settings again.
	 */
	private boolean mShowThumb, mShowInfos, mShowDistance, mShowDate;

	public UsersListClassicCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.users_list_classic_cell, mContent, true);
	}

	public UsersListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.users_list_classic_cell, mContent, true);
	}

	public UsersListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.users_list_classic_cell, mContent, true);
	}

	public void initUI(Context c, Typeface titleFont, int titleSize, int titleColor,
			Typeface subtitleFont, int subtitleSize, int subtitleColor, int bgColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition,
			int borderColor, boolean avatarRounded, boolean showThumb, boolean showInfos,
			SettingsConstants.SeparatorType dividerType, int dividerColor,
			boolean showDistance, boolean showDate, String sectionId, boolean isRtl) {

		// The base cell is set up first, with its border, divider, section and background colour.
		super.initUI(c, borderColor, dividerType, dividerColor, sectionId, bgColor);

		mShowThumb = showThumb;
		mShowInfos = showInfos;
		mShowDistance = showDistance;
		mShowDate = showDate;

		mDisplayName = (TextView) findViewById(R.id.user_displayname);
		mInfos = (TextView) findViewById(R.id.user_infos);

		// Only the photo view on the chosen side is used; the other one is left as the layout
		// defines it.
		mUserPhoto = (RoundedImageView) findViewById(thumbPosition == SettingsConstants.ThumbPosition.RIGHT
				? R.id.user_photo_right : R.id.user_photo_left);

		// When showThumb is false, the photo is not resized or made visible, and refresh never
		// loads an image into it.
		if (showThumb) {
			ViewGroup.LayoutParams params = mUserPhoto.getLayoutParams();
			if (thumbFormat == SettingsConstants.ThumbFormat.WIDE) {
				params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
			} else {
				params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
			}
			mUserPhoto.setLayoutParams(params);
			// A radius of 1 gives a rounded avatar, and 0 keeps square corners.
			mUserPhoto.setImageRadius(avatarRounded ? 1.0f : 0.0f);
			mUserPhoto.setVisibility(View.VISIBLE);
		}

		mDisplayName.setTypeface(titleFont);
		// setTextSize with a single argument takes the size in scaled pixels, so titleSize 16
		// means 16 sp.
		mDisplayName.setTextSize(titleSize);
		mDisplayName.setTextColor(titleColor);

		mInfos.setTypeface(subtitleFont);
		mInfos.setTextSize(subtitleSize);
		mInfos.setTextColor(subtitleColor);
		// Hidden infos take no space, so the name has the row to itself.
		mInfos.setVisibility(showInfos ? View.VISIBLE : View.GONE);

		// Only right-to-left layouts change the gravity; otherwise the gravity from the layout
		// stays.
		if (isRtl) {
			mDisplayName.setGravity(Gravity.RIGHT);
			mInfos.setGravity(Gravity.RIGHT);
		}
	}

	public void refresh(GBItem item, Bitmap defaultIcon) {
		// The cast expects every item bound to this cell to be a GBUser; any other GBItem type
		// throws ClassCastException.
		GBUser user = (GBUser) item;

		mDisplayName.setText(user.getDisplayName());

		// When infos are hidden, the text is not updated, so the hidden view keeps its previous
		// text.
		if (mShowInfos) {
			// nearby: the distance, recents: the last connection, else where the user lives
			if (mShowDistance && Utils.isStringValid(user.getDistanceString())) {
				// A distance is used only when it is present and valid; otherwise the row falls
				// through, so a nearby user with no distance shows the last connection if dates
				// are enabled, or else the location.
				mInfos.setText(user.getDistanceString());
			} else if (mShowDate) {
				mInfos.setText(user.getAgoString());
			} else {
				mInfos.setText(user.getLocation());
			}
		}

		if (mShowThumb) {
			// The photo URL, the target view and the default icon all go to the shared loader.
			DataManager.instance().loadItemImage(user.getUrlPhoto(), mUserPhoto, defaultIcon);
		}
	}
}
