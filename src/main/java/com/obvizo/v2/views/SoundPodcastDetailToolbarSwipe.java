/*
 * Builds a row of action buttons for a section's detail screen from that section's settings, with
 * the background drawn in its own ImageView. Constructors inflate the layout into the view. initUI
 * must then be called to paint a white base and the configured background, add a ToolbarSwipeItem
 * for each enabled FAVORITE, SHARE or COMMENT slot in list order, and append a purchase button
 * from a bundled image. Each item is recorded in itemsList and added to the container in the same
 * order.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class SoundPodcastDetailToolbarSwipe extends AbstractToolbar {
	private static final String TAG = SoundPodcastDetailToolbarSwipe.class.getSimpleName();
	
	public SoundPodcastDetailToolbarSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Passing true attaches the inflated children to this view, so findViewById in initUI can
		// reach the background image and the item container.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}

	public SoundPodcastDetailToolbarSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}
	
	public SoundPodcastDetailToolbarSwipe(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}
	
	/**
	 * Must run after construction, since it reads views from the inflated layout; nothing here
	 * clears itemsList or the container, so calling it again appends duplicate buttons.
	 */
	@Override
	public void initUI(Context pContext, String pSectionId,
			CommonToolbarListener pListener) {
		
		mListener = pListener;
		
		// White is set on the toolbar itself; the toolbar_background_swipe image is a child and so
		// is drawn over it.
		setBackgroundColor(Color.WHITE);
		ImageView background = (ImageView) findViewById(R.id.toolbar_background_swipe);
		ViewGroup itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
		
		// Unlike the Android variant, no opacity setting is applied here, so the colour goes to
		// the drawable as stored.
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		background.setImageDrawable(backgroundDrawable);
		
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		// Buttons follow the order of this list; an empty list leaves only the purchase button.
		for (Integer i : indexes) {
			int index = i.intValue();
			ToolbarSwipeItem item;
			Bitmap icon;
			// index selects the settings slot, not the button's position in the row.
			SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			
			switch (type) {
			case FAVORITE:
				String favoriteIconImageUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				icon = DataManager.instance().getSettingsBitmap(favoriteIconImageUrl);
				
				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case SHARE:
				String shareIconImageUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				icon = DataManager.instance().getSettingsBitmap(shareIconImageUrl);

				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case COMMENT:
				String commentIconImageUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				icon = DataManager.instance().getSettingsBitmap(commentIconImageUrl);
				
				item = new ToolbarSwipeItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			// Unrecognised types only log a warning and add nothing, so they leave no gap in the
			// row.
			case UNKNOWN:
				GBLog.w(TAG, "Toolbar button type unknown");
				break;
			default:
				GBLog.w(TAG, "Toolbar button type not managed");
				break;
			}
		}
		
		// Adding a default buy button
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);
		// Added after the loop regardless of settings, so the purchase button is always last.
		ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
		item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.PURCHASE);
		itemsList.add(item);
		itemsContainer.addView(item);
	}

}
