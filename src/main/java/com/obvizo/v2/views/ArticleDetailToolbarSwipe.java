/*
 * Builds the swipe-style article detail toolbar. The constructors inflate its layout into the
 * view, and initUI must run after that. initUI paints the background from the section's settings,
 * then adds one item per enabled button index in the order the settings list them. Each item gets
 * its icon bitmap from DataManager and the shared listener. It is recorded in the inherited
 * itemsList and placed in the items container. A font size button becomes a vertical pair of minus
 * and plus items. Share, comment and favorite buttons each become a single item, and any other
 * type is only logged.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class ArticleDetailToolbarSwipe extends AbstractToolbar {

	@SuppressWarnings("unused")
	private static final String TAG = ArticleDetailToolbarSwipe.class.getSimpleName();

	private ImageView background;
	private ViewGroup itemsContainer;

	public ArticleDetailToolbarSwipe(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root and attachToRoot true makes the layout's views children of
		// this toolbar, so findViewById in initUI can reach the background and the items
		// container.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public ArticleDetailToolbarSwipe(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public ArticleDetailToolbarSwipe(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	/**
	 * Nothing is cleared first, so each call appends another set of items to both itemsContainer
	 * and itemsList. pSectionId selects which section's toolbar settings are read.
	 */
	public void initUI(final Context pContext, final String pSectionId, final CommonToolbarListener pListener) {
		mListener = pListener;
		setBackgroundColor(Color.WHITE);

		background = (ImageView) findViewById(R.id.toolbar_background_swipe);
		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);

		// The section's background colour and background image URL both go to
		// DataManager.getDefaultDrawable, and the drawable it returns fills the background
		// ImageView behind the items.
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		background.setImageDrawable(backgroundDrawable);

		// Items are added in the order of this list, so that order is the on-screen order.
		// Switching on a null button type would throw a NullPointerException.
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		for (int i : indexes) {
			SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttonType) {
			case FONTSIZE:
				// The minus and plus items are stacked in a vertical LinearLayout that fills the
				// container's width, is centred horizontally and is pushed down by the icon
				// top-margin dimension. The pair therefore takes one slot in itemsContainer, while
				// both items still go into itemsList.
				LinearLayout ll = new LinearLayout(pContext);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_swipe_icon_margin_top);
				ll.setLayoutParams(params);

				// iconUrl, icon and item are declared here but share the whole switch block's
				// scope. The later cases reuse them by assigning fresh values, so wrapping this
				// case in braces would stop those cases compiling.
				String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i);
				Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
				ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
				itemsList.add(item);
				ll.addView(item);

				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
				itemsList.add(item);
				ll.addView(item);

				itemsContainer.addView(ll);
				break;
			case SHARE:
				// Share, comment and favorite differ only in item type. Each uses the single-icon
				// URL and goes straight into itemsContainer without a wrapper.
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case COMMENT:
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case FAVORITE:
				iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
				icon = DataManager.instance().getSettingsBitmap(iconUrl);
				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			// Unknown and unhandled types are logged and skipped, so they leave no gap in the
			// container or in itemsList.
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
