/*
 * Builds the rounded-segment toolbar for a section's detail screen. Constructors inflate the
 * layout into the view. initUI then sizes the toolbar to its content, adds a standalone purchase
 * button first, and adds UpToolbarItem buttons for up to five enabled settings slots. For each
 * slot it checks the types of the neighbouring slots to choose which corners are rounded, so
 * adjacent buttons read as one joined bar that is split where a FONTSIZE slot sits. All buttons
 * share the section's normal background colour and optional texture.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class SoundPodcastDetailToolbarUp extends AbstractToolbar {
	private static final String TAG = SoundPodcastDetailToolbarUp.class.getSimpleName();

	public SoundPodcastDetailToolbarUp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public SoundPodcastDetailToolbarUp(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public SoundPodcastDetailToolbarUp(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	@Override
	public void initUI(Context pContext, String pSectionId,	CommonToolbarListener pListener) {
		// Replaces any existing layout params so the toolbar wraps its buttons in both directions.
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		mListener = pListener;

		ViewGroup itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);

		// Add the purchase icon
		final int purchaseBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
		final String purchaseImageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
		// getSettingsBitmap is only called for a non-null URL; otherwise null is passed on as the
		// texture.
		Bitmap purchaseBackgroundTexture = null;
		if (purchaseImageOff != null)
			purchaseBackgroundTexture = DataManager.instance().getSettingsBitmap(purchaseImageOff);

		// Created before the loop, so the purchase button is always first and always ROUNDED,
		// independent of the shapes chosen for the configured buttons.
		final UpToolbarItem purchaseButton = new UpToolbarItem(pContext);
		final Bitmap purchaseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);
		purchaseButton.initUI(pContext, pSectionId, purchaseBackgroundTexture, purchaseBackgroundColor, purchaseIcon, UpToolbarItem.Type.ROUNDED, pListener, CommonToolbarItem.ItemType.PURCHASE);
		itemsList.add(purchaseButton);
		itemsContainer.addView(purchaseButton);

		final List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		// At most the first five enabled slots are read; the purchase button does not count
		// towards this limit.
		for (int j = 0; j < indexes.size() && j < 5; ++j) {
			final int index = indexes.get(j);

			// Calculate the type of toolbar button (icon offset) that will be
			// applied to the item
			SettingsConstants.ToolbarButtonType prevType;
			// The bound checks turn a missing neighbour into UNKNOWN, which never equals FONTSIZE,
			// so at the ends the shape depends on position alone.
			if (j - 1 >= 0 && j - 1 < indexes.size())
				prevType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, indexes.get(j - 1));
			else
				prevType = SettingsConstants.ToolbarButtonType.UNKNOWN;

			final SettingsConstants.ToolbarButtonType currentType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			SettingsConstants.ToolbarButtonType nextType;
			if (j + 1 >= 0 && j + 1 < indexes.size())
				nextType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, indexes.get(j + 1));
			else
				nextType = SettingsConstants.ToolbarButtonType.UNKNOWN;

			UpToolbarItem.Type navbarButtonType;
			// Example with slot types SHARE, FAVORITE, COMMENT: j=0 has next FAVORITE, giving
			// ROUNDED_LEFT; j=1 has no FONTSIZE neighbour, giving ROUNDED_NONE; j=2 is last with
			// prev FAVORITE, giving ROUNDED_RIGHT. With SHARE, FONTSIZE, COMMENT, both ends become
			// ROUNDED, because FONTSIZE adds no button in the switch below and each end is rounded
			// fully beside it.
			if (indexes.size() == 1) {
				// With only one button inside a "soft" round corner
				navbarButtonType = UpToolbarItem.Type.ROUNDED;

			} else if (j == 0) {
				// That's the first button of the toolbar
				if (nextType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
					navbarButtonType = UpToolbarItem.Type.ROUNDED;
				} else {
					navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
				}

			} else if (j == indexes.size() - 1) {
				// That's the last button of the toolbar
				if (prevType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
					navbarButtonType = UpToolbarItem.Type.ROUNDED;
				} else {
					navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
				}

			} else {
				// That the button is stuck between two other buttons
				if (prevType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
					// A middle button next to a FONTSIZE slot rounds only the side facing that
					// slot; prev is checked first, so with FONTSIZE on both sides the result is
					// ROUNDED_LEFT.
					navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
				} else if (nextType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
					navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
				} else {
					navbarButtonType = UpToolbarItem.Type.ROUNDED_NONE;
				}
			}

			// Same colour and texture settings as the purchase button, read again on every pass.
			final int offBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
			Bitmap offBackgroundTexture = null;
			final String imageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
			if (imageOff != null)
				offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);

			UpToolbarItem button;
			// The three handled types differ only in icon and ItemType; each button goes into
			// itemsList and the container in slot order, after the purchase button.
			switch (currentType) {
			case FAVORITE:
				button = new UpToolbarItem(pContext);
				final String iconFavoriteUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				final Bitmap iconFavorite = DataManager.instance().getSettingsBitmap(iconFavoriteUrl);
				button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, iconFavorite, navbarButtonType, pListener, CommonToolbarItem.ItemType.FAVORITE);
				itemsList.add(button);
				itemsContainer.addView(button);
				break;

			case SHARE:
				button = new UpToolbarItem(pContext);
				final String iconShareUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				final Bitmap iconShare = DataManager.instance().getSettingsBitmap(iconShareUrl);
				button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, iconShare, navbarButtonType, pListener, CommonToolbarItem.ItemType.SHARE);
				itemsList.add(button);
				itemsContainer.addView(button);
				break;

			case COMMENT:
				button = new UpToolbarItem(pContext);
				final String iconCommentUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				final Bitmap iconComment = DataManager.instance().getSettingsBitmap(iconCommentUrl);
				button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, iconComment, navbarButtonType, pListener, CommonToolbarItem.ItemType.COMMENT);
				itemsList.add(button);
				itemsContainer.addView(button);
				break;

			// UNKNOWN, FONTSIZE and any other type log a warning and add no button, yet they still
			// use up one of the five slots in the loop limit.
			case UNKNOWN:
				GBLog.w(TAG, "Toolbar button type unknown");
				break;

			default:
				GBLog.w(TAG, "Toolbar button type not managed");
				break;
			}
		}
	}
}
