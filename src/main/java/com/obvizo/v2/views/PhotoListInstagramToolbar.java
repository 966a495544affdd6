/*
 * Builds a transparent, horizontally centred row of toolbar buttons for a section's detail screen
 * from that section's settings. Call initUI after construction: it keeps only comment, favorite
 * and share buttons, creates one PhotoInstagramToolbarItem for each, and sends their clicks
 * through a wrapper listener to mListener. setListener can swap the click receiver later, and
 * setFavoriteSelected updates the favorite button's state.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class PhotoListInstagramToolbar extends LinearLayout {
	// ////////////////////////////////////////////////////////////////////////////
	// ///////////////// Section detail Instagram Toolbar ///////////////
	// ////////////////////////////////////////////////////////////////////////////
	
	protected AbstractToolbar.CommonToolbarListener mListener;

    /**
     * Filled only by initUI, in the same order as the child views it adds.
     */
    protected List<CommonToolbarItem> itemsList = new ArrayList<CommonToolbarItem>();

    @SuppressLint("NewApi")
	public PhotoListInstagramToolbar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoListInstagramToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoListInstagramToolbar(final Context context) {
        super(context);
    }

    public void initUI(Context pContext, String pSectionId, AbstractToolbar.CommonToolbarListener pListener)
	{
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.HORIZONTAL);
		mListener = pListener;
		// The buttons tell the toolbar's current listener, which setListener may replace
		AbstractToolbar.CommonToolbarListener buttonsListener = new AbstractToolbar.CommonToolbarListener() {
			@Override
			public void notifyToolbarButtonClicked(CommonToolbarItem item) {
				// Read on every click, so a listener set later still receives clicks from existing
				// buttons, and a null listener makes clicks do nothing.
				if (mListener != null)
					mListener.notifyToolbarButtonClicked(item);
			}
		};
		
		//Get the displayed buttons
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);
		
		//Remove the buttons that are disabled
		for (int i = indexes.size()-1; i>=0; --i){
			// Walking backwards lets a removal drop the current entry without shifting entries not
			// yet visited; for [0,1,2] with entry 1 unsupported, removing position 1 leaves
			// position 0 still to be checked.
			int index = indexes.get(i);
			final SettingsConstants.ToolbarButtonType current = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			
			switch(current)
			{
				case COMMENT:
				case FAVORITE:
				case SHARE:
				{
					break;
				}
			
				default:
				{
					// With an int argument, remove deletes by position, not by the Integer value.
					indexes.remove(i);
					break;
				}
			}
		}
		
		//For each button, add it
		for(int i = 0; i < indexes.size(); ++i){
			int index = indexes.get(i);
			SettingsConstants.ToolbarButtonType currentType =  Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			
			//Create the button that will be displayed
			PhotoInstagramToolbarItem button = new PhotoInstagramToolbarItem(pContext);
			String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
			// The icon is looked up by URL through DataManager's settings bitmaps.
			Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
			
			//Defining the type of the button
			CommonToolbarItem.ItemType itemType = null;
			// The default case leaves itemType null.
			switch (currentType)
			{
				case COMMENT:
				{
					itemType = CommonToolbarItem.ItemType.COMMENT;
					break;
				}
				
				case FAVORITE:
				{
					itemType = CommonToolbarItem.ItemType.FAVORITE;
					break;
				}
				
				case SHARE:
				{
					itemType = CommonToolbarItem.ItemType.SHARE;
					
					break;
				}
				
				default:
					break;
			}
			
			int iconBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
			// A stored colour of 0 (fully transparent) falls back to white; the same colour is
			// then passed for both colour arguments.
			if(iconBackgroundColor==0) iconBackgroundColor = Color.WHITE;
			
			button.initUI(pContext, pSectionId, icon, buttonsListener, itemType, iconBackgroundColor, iconBackgroundColor);
			
			itemsList.add(button);
			this.addView(button);
		}
	}
	
	public void setFavoriteSelected(boolean isSelected) {
		// Only the first FAVORITE item is updated; nothing happens if there is none.
		for(CommonToolbarItem i : this.itemsList)
		{
			if(i.getType() == CommonToolbarItem.ItemType.FAVORITE)
			{
				i.setSelected(isSelected);
				break;
			}
		}
	}
	
	public void setListener(AbstractToolbar.CommonToolbarListener l)
	{
		mListener = l;
	}
}
