/*
 * Builds the drop-down detail toolbar from a section's settings inside a layout that every
 * constructor inflates. This guarantees the toolbar_items_swipe container exists by the time
 * initUI looks it up. initUI paints that container, not the toolbar view itself, with the
 * configured background, then adds the enabled buttons in settings order. Favorite, share and
 * comment each become one item added directly to the container. A font-size entry becomes a
 * horizontal row holding a minus and a plus item that split its width equally. Every created item
 * is also put in the inherited itemsList, while unknown types are logged and skipped.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

/**
 * The drop-down toolbar of the detail views that the overflow button of the navbar shows and hides.
 */
public class ArticleDetailToolbarAndroid extends AbstractToolbar {

	private static final String TAG = ArticleDetailToolbarAndroid.class.getSimpleName();

	public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With attachToRoot set to true, the layout's views become children of this toolbar. All
		// three constructors inflate it, so whichever one is used, findViewById in initUI can find
		// the container.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	public ArticleDetailToolbarAndroid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	@Override
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		mListener = pListener;

		// The cast requires the view with this id in the inflated layout to be a ViewGroup. If no
		// such view exists, findViewById returns null and the next call throws.
		ViewGroup itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);

		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		// Only the items container gets the background; the toolbar view's own background is left
		// as the layout defines it.
		itemsContainer.setBackgroundDrawable(backgroundDrawable);

		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		for (Integer i : indexes) {
			// Unboxing here means a null element in the indexes list would throw.
			int index = i.intValue();
			ToolbarAndroidItem item;
			Bitmap icon;
			SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);

			switch (type) {
			case FONTSIZE:
				// Both font buttons on one row
				LinearLayout fontRow = new LinearLayout(pContext);
				fontRow.setOrientation(LinearLayout.HORIZONTAL);
				// The row fills the container's width and has the fixed toolbar_height dimension
				// as its height, so the two font buttons sit side by side on one line of the
				// drop-down.
				fontRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_height)));

				icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, index));
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
				// Zero width with weight 1 makes the two font items share the row equally; for
				// example, a 720 px row gives each item 360 px.
				item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				itemsList.add(item);
				fontRow.addView(item);

				icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, index));
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
				item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				// Minus is registered before plus, so the order in itemsList matches the order on
				// screen.
				itemsList.add(item);
				fontRow.addView(item);

				itemsContainer.addView(fontRow);
				break;
			case FAVORITE:
				icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case SHARE:
				icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case COMMENT:
				icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
				itemsList.add(item);
				itemsContainer.addView(item);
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
}
