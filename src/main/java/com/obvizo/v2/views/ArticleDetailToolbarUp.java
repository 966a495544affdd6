/*
 * Builds the up-style article detail toolbar as a horizontal row of segmented buttons read from
 * the section's settings. initUI walks at most the first five enabled button indexes. For each one
 * it picks a corner style from its neighbours' types, so adjacent buttons join into groups, and a
 * font size button becomes its own minus and plus pair. Every button receives the section's normal
 * background colour and texture, its icon and the shared listener, and goes into both the
 * inherited itemsList and the items container. When that background has neither colour nor
 * texture, translucent separators are placed around font size pairs.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.UpToolbarItem.Type;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class ArticleDetailToolbarUp extends AbstractToolbar {

	@SuppressWarnings("unused")
	private static final String TAG = ArticleDetailToolbarUp.class.getSimpleName();

	private ViewGroup itemsContainer;

	public ArticleDetailToolbarUp(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public ArticleDetailToolbarUp(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public ArticleDetailToolbarUp(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	/**
	 * Sets wrap-content size on the toolbar itself, replacing any layout params it had. Must run
	 * after a constructor has inflated the layout. Each call appends buttons again, since nothing
	 * is removed.
	 */
	public void initUI(final Context pContext, final String pSectionIndex, final CommonToolbarListener pListener) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		mListener = pListener;

		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);

		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionIndex);
		// At most five buttons are drawn. j is the position in the enabled list and i is the
		// settings index stored at that position.
		for (int j = 0; j < indexes.size() && j < 5; j++) {
			final int i = indexes.get(j);

			ToolbarButtonType previousButtonType = ToolbarButtonType.UNKNOWN;
			ToolbarButtonType currentButtonType;
			ToolbarButtonType nextButtonType = ToolbarButtonType.UNKNOWN;

			// Neighbour types stay UNKNOWN at the ends of the list, which keeps the FONTSIZE
			// checks below false there.
			final int prevIndex = j - 1;
			if (prevIndex >= 0 && prevIndex < indexes.size()) {
				previousButtonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionIndex, indexes.get(prevIndex));
			}

			currentButtonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionIndex, i);

			final int nextIndex = j + 1;
			if (nextIndex >= 0 && nextIndex < indexes.size()) {
				nextButtonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionIndex, indexes.get(nextIndex));
			}

			// The first button of a run gets ROUNDED_LEFT and the last gets ROUNDED_RIGHT, the
			// same styles the font size pair uses for its two halves. For SHARE, COMMENT, FAVORITE
			// this gives ROUNDED_LEFT, ROUNDED_NONE, ROUNDED_RIGHT. For SHARE, FONTSIZE, COMMENT
			// both share and comment get ROUNDED. "Last" is measured against the whole list, so
			// with seven enabled buttons the fifth drawn one is treated as a middle button.
			Type navbarButtonType;
			if (indexes.size() == 1) {
				navbarButtonType = Type.ROUNDED;
			} else if (j == 0) {
				if (nextButtonType == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED;
				} else {
					navbarButtonType = Type.ROUNDED_LEFT;
				}
			} else if (j == indexes.size() - 1) {
				if (previousButtonType == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED;
				} else {
					navbarButtonType = Type.ROUNDED_RIGHT;
				}
			} else {
				if (previousButtonType == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED_LEFT;
				} else if (nextButtonType == ToolbarButtonType.FONTSIZE) {
					navbarButtonType = Type.ROUNDED_RIGHT;
				} else {
					navbarButtonType = Type.ROUNDED_NONE;
				}
			}

			// Read on every pass although it depends only on the section. A zero colour with no
			// background texture marks the toolbar as flat, which makes font size pairs draw
			// separators tinted from the normal texture or colour.
			int offBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionIndex);
			Bitmap offBackgroundTexture = null;
			String imageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionIndex);
			if (imageOff != null) {
				offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);
			}
			final boolean isFlatToolbarUp = (offBackgroundColor == 0 && offBackgroundTexture == null);

			switch (currentButtonType) {
			case FONTSIZE:
				// texture and color only tint separators, and separators are drawn only when the
				// toolbar is flat, where color is read from settings. The WHITE default therefore
				// never reaches a separator.
				Bitmap texture = null;
				int color = Color.WHITE;

				if (isFlatToolbarUp) {
					String textureName = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(pSectionIndex);
					if (textureName != null) {
						texture = DataManager.instance().getSettingsBitmap(textureName);
					}

					color = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(pSectionIndex);
				}

				// A left separator is added unless this pair's settings index is the first in the
				// whole enabled list. The right separator below is likewise skipped when it is the
				// last.
				if (i != indexes.get(0) && isFlatToolbarUp) {
					View leftSeparator = new View(pContext);
					// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the
					// separator is 1 pixel wide and as tall as its parent.
					leftSeparator.setLayoutParams(new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT));
					if (texture != null) {
						leftSeparator.setBackgroundDrawable(new BitmapDrawable(texture));
					} else {
						leftSeparator.setBackgroundColor(color);
					}
					// An alpha of 75 out of 255 draws the separator at about 29% opacity. The
					// background is non-null here because one of the two branches above always
					// sets it.
					leftSeparator.getBackground().setAlpha(75);
					itemsContainer.addView(leftSeparator);
				}

				UpToolbarItem button = new UpToolbarItem(pContext);
				String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionIndex, i);
				Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
				// The pair ignores navbarButtonType: minus is always ROUNDED_LEFT and plus is
				// always ROUNDED_RIGHT, so the two form one group of their own.
				button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon, Type.ROUNDED_LEFT, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
				itemsList.add(button);
				itemsContainer.addView(button);

				button = new UpToolbarItem(pContext);
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionIndex, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon, Type.ROUNDED_RIGHT, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
				itemsList.add(button);
				itemsContainer.addView(button);

				if (i != indexes.get(indexes.size() - 1) && isFlatToolbarUp) {
					View rightSeparator = new View(pContext);
					rightSeparator.setLayoutParams(new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT));
					if (texture != null) {
						rightSeparator.setBackgroundDrawable(new BitmapDrawable(texture));
					} else {
						rightSeparator.setBackgroundColor(color);
					}
					rightSeparator.getBackground().setAlpha(75);
					itemsContainer.addView(rightSeparator);
				}
				break;
			case SHARE:
				button = new UpToolbarItem(pContext);
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				// Single buttons use the corner style chosen above from their neighbours.
				button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.SHARE);
				itemsList.add(button);
				itemsContainer.addView(button);
				break;
			case COMMENT:
				button = new UpToolbarItem(pContext);
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.COMMENT);
				itemsList.add(button);
				itemsContainer.addView(button);
				break;
			case FAVORITE:
				button = new UpToolbarItem(pContext);
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, CommonToolbarItem.ItemType.FAVORITE);
				itemsList.add(button);
				itemsContainer.addView(button);
				break;
			// Unknown and unhandled types are logged and skipped, adding nothing to the row or to
			// itemsList.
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
