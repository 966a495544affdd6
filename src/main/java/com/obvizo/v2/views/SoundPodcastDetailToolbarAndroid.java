/*
 * Builds a row of action buttons for a section's detail screen from that section's settings. Each
 * constructor inflates the same layout into the view. initUI must then be called to fill it: it
 * paints the item container from the configured colour, opacity and optional image, then adds a
 * ToolbarAndroidItem for each enabled FAVORITE, SHARE or COMMENT slot in list order. Last, it
 * appends a purchase button drawn from a bundled image. Every created item goes both into
 * itemsList and into the container, so the two keep the same order.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class SoundPodcastDetailToolbarAndroid extends AbstractToolbar {
	private static final String TAG = SoundPodcastDetailToolbarAndroid.class.getSimpleName();
	
	public SoundPodcastDetailToolbarAndroid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Passing true attaches the inflated children to this view, which initUI relies on when it
		// looks them up by id; each constructor repeats the call so every creation path gets the
		// layout.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}

	public SoundPodcastDetailToolbarAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}
	
	public SoundPodcastDetailToolbarAndroid(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}
	
	/**
	 * Must run after construction, since it reads views from the inflated layout; nothing here
	 * clears itemsList or the container, so a second call appends a second set of buttons.
	 */
	@Override
	public void initUI(Context pContext, String pSectionId,
			CommonToolbarListener pListener) {
		
		mListener = pListener;
		
		ViewGroup itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
		
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		// Opacity is folded into the colour before the drawable is built, so the fallback colour
		// already carries the configured transparency.
		backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		itemsContainer.setBackgroundDrawable(backgroundDrawable);
		
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		// Buttons appear in the order of this list; an empty list leaves only the purchase button.
		for (Integer i : indexes) {
			int index = i.intValue();
			ToolbarAndroidItem item;
			Bitmap icon;
			// index is the settings slot to read, not the button's position in the row.
			SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			
			switch (type) {
			case FAVORITE:
				String favoriteIconImageUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				icon = DataManager.instance().getSettingsBitmap(favoriteIconImageUrl);
				
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case SHARE:
				String shareIconImageUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				icon = DataManager.instance().getSettingsBitmap(shareIconImageUrl);

				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			case COMMENT:
				String commentIconImageUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
				icon = DataManager.instance().getSettingsBitmap(commentIconImageUrl);
				
				item = new ToolbarAndroidItem(pContext);
				item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
				itemsList.add(item);
				itemsContainer.addView(item);
				break;
			// Unrecognised types only log a warning and add nothing, so they leave no empty space
			// in the row.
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
		// Added after the loop whatever the settings say, so it is always the last item in both
		// itemsList and the container.
		ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
		item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.PURCHASE);
		itemsList.add(item);
		itemsContainer.addView(item);
	}

}
