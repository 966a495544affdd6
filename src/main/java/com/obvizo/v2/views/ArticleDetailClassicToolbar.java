/*
 * Builds a horizontal bottom toolbar for a section's detail view from the section's settings.
 * initUI sets the toolbar background, creates one horizontal LinearLayout that fills the toolbar,
 * and walks the enabled button indexes, turning each into cells through addItem. addItem both
 * registers the cell in the inherited itemsList and adds it to that container, so it depends on
 * initUI having created itemsContainer first. A font-size entry yields two cells, minus then plus;
 * unknown or unmanaged types are only logged and produce no cell.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

import java.util.List;

/**
 * The toolbar at the bottom of the classic detail views: one button a cell, side by side.
 */
public class ArticleDetailClassicToolbar extends AbstractToolbar {

	private static final String TAG = ArticleDetailClassicToolbar.class.getSimpleName();

	/**
	 * Created by initUI and null before it; addItem appends every cell here.
	 */
	private LinearLayout itemsContainer;

	public ArticleDetailClassicToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArticleDetailClassicToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleDetailClassicToolbar(Context context) {
		super(context);
	}

	@Override
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		// The listener is kept in the inherited field and also handed to each cell in addItem.
		mListener = pListener;

		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		// The color given to getDefaultDrawable already carries the section's toolbar opacity,
		// applied by UiUtils.addOpacity.
		backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		setBackgroundDrawable(backgroundDrawable);

		itemsContainer = new LinearLayout(pContext);
		itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		// Cells appear left to right in the order of the enabled indexes list, and i serves both
		// to read the button type and to look up that button's icon URLs.
		for (int i : indexes) {
			SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttonType) {
			case FONTSIZE:
				// One settings entry gives two cells, using the entry's separate minus and plus
				// icon URLs rather than the single icon URL of the other types.
				String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i);
				addItem(pContext, pSectionId, DataManager.instance().getSettingsBitmap(iconUrl), pListener, CommonToolbarItem.ItemType.FONT_MINUS);

				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i);
				addItem(pContext, pSectionId, DataManager.instance().getSettingsBitmap(iconUrl), pListener, CommonToolbarItem.ItemType.FONT_PLUS);
				break;
			case SHARE:
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
				addItem(pContext, pSectionId, DataManager.instance().getSettingsBitmap(iconUrl), pListener, CommonToolbarItem.ItemType.SHARE);
				break;
			case COMMENT:
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
				addItem(pContext, pSectionId, DataManager.instance().getSettingsBitmap(iconUrl), pListener, CommonToolbarItem.ItemType.COMMENT);
				break;
			case FAVORITE:
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
				addItem(pContext, pSectionId, DataManager.instance().getSettingsBitmap(iconUrl), pListener, CommonToolbarItem.ItemType.FAVORITE);
				break;
			case UNKNOWN:
				GBLog.w(TAG, "Toolbar button type unknown");
				break;
			default:
				GBLog.w(TAG, "Toolbar button type not managed");
				break;
			}
		}
	}

	private void addItem(Context context, String sectionId, Bitmap icon, CommonToolbarListener listener, CommonToolbarItem.ItemType type) {
		ClassicToolbarItem item = new ClassicToolbarItem(context);
		// The cell is set up with its icon, listener and type before it is added, so it is
		// complete when it joins itemsList and the container.
		item.initUI(sectionId, context, icon, listener, type);
		itemsList.add(item);
		itemsContainer.addView(item);
	}
}
