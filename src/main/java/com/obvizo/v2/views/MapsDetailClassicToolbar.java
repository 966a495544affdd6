/*
 * Builds a horizontal row of toolbar buttons for a section's detail view from that section's
 * settings. Each constructor creates the row container first, so initUI can then be called with a
 * section id. initUI reads which button indexes are enabled and the type of each, and adds one
 * ClassicToolbarItem per share or comment entry, in list order. Each item gets its icon from the
 * settings bitmap store and a square size from the navbar button height. It is kept both in the
 * inherited itemsList and in the row, and comment items start hidden.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

/**
 * The toolbar of the place and event detail views, shown in the navbar at the place of its right buttons:
 * one square button for each toolbar button of the section (share, comment).
 */
public class MapsDetailClassicToolbar extends AbstractToolbar {

	/**
	 * Log tag for the warnings about button types that initUI skips.
	 */
	private static final String TAG = MapsDetailClassicToolbar.class.getSimpleName();

	/**
	 * Row that holds the buttons; every constructor sets it through createItemsContainer, so
	 * initUI and addItem can assume it is non-null.
	 */
	private LinearLayout itemsContainer;

	public MapsDetailClassicToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		createItemsContainer(context);
	}

	public MapsDetailClassicToolbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		createItemsContainer(context);
	}

	public MapsDetailClassicToolbar(final Context context) {
		super(context);
		createItemsContainer(context);
	}

	/**
	 * The row wraps its width around the buttons and fills the toolbar's height, so buttons that
	 * match the parent height take the full height; vertical centring covers any shorter child.
	 */
	private void createItemsContainer(Context context) {
		itemsContainer = new LinearLayout(context);
		itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemsContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(itemsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Buttons are added without removing earlier ones, so calling this twice for a section adds
	 * each button again; the listener is stored on the toolbar and also handed to every item.
	 */
	public void initUI(final Context pContext, final String pSectionId, final CommonToolbarListener pListener) {
		mListener = pListener;

		// The order of this list is the left-to-right order of the buttons; an empty list leaves
		// the row empty.
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		for (int i : indexes) {
			SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttonType) {
			case SHARE:
				addItem(pContext, pSectionId, i, pListener, CommonToolbarItem.ItemType.SHARE);
				break;
			case COMMENT:
				addItem(pContext, pSectionId, i, pListener, CommonToolbarItem.ItemType.COMMENT);
				break;
			// Unknown and unhandled types add no button, only a warning, so their index leaves no
			// gap in the row.
			case UNKNOWN:
				GBLog.w(TAG, "Toolbar button type unknown");
				break;
			default:
				GBLog.w(TAG, "Toolbar button type not managed");
				break;
			}
		}
	}

	/**
	 * index is the button's position in the section's toolbar settings and is used only to find
	 * its icon URL; the item is registered in itemsList and added to the row.
	 */
	private void addItem(Context context, String sectionId, int index, CommonToolbarListener listener, CommonToolbarItem.ItemType type) {
		String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(sectionId, index);
		Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
		ClassicToolbarItem item = new ClassicToolbarItem(context);
		item.initUI(sectionId, context, icon, listener, type);
		// Square buttons, as high as the navbar's buttons
		int buttonSize = getResources().getDimensionPixelSize(R.dimen.navbar_button_height);
		// The width equals the navbar button height, so if that dimension is 48 px, three buttons
		// take 144 px of the navbar.
		item.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, ViewGroup.LayoutParams.MATCH_PARENT));
		// The comment button shows once the detail tells the comments of its item (showCommentButton)
		if (type == CommonToolbarItem.ItemType.COMMENT) {
			item.setVisibility(View.GONE);
		}
		itemsList.add(item);
		itemsContainer.addView(item);
	}
}
