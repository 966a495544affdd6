/*
 * Builds the upper toolbar of a detail screen from a section's Settings. initUI keeps only the
 * enabled buttons whose type is comment, favorite or share, then for each one creates an
 * UpToolbarItem with an icon bitmap fetched through DataManager, the normal background color and
 * optional texture, and a corner style chosen from its position in the row. Each button is given
 * the listener, recorded in the inherited itemsList, and added to the toolbar_items container from
 * the inflated layout.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

///////////////////////////////////////////////////////////
////////////////// Photo Detail Toolbar Up ////////////////
///////////////////////////////////////////////////////////

public class PhotoDetailToolbarUp extends AbstractToolbar
{
	/**
	 * Holds the buttons in display order; found in the layout inflated by the constructors.
	 */
	private ViewGroup itemsContainer;

	public PhotoDetailToolbarUp(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public PhotoDetailToolbarUp(final Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public PhotoDetailToolbarUp(final Context context)
	{
		super(context);

		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener)
	{
		mListener = pListener;

		itemsContainer = (ViewGroup) this.findViewById(R.id.toolbar_items);

		//Get the displayed buttons
		List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId);

		//Remove the buttons that are disabled
		for (int i = indexes.size()-1; i>=0; --i)
		{
			// The loop walks backwards so that removing an entry does not shift the positions
			// still to be visited.
			int index = indexes.get(i);
			SettingsConstants.ToolbarButtonType current = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);

			switch(current)
			{
				case COMMENT:
				case FAVORITE:
				case SHARE:
					break;

				default:
					// With an int argument, List.remove drops the entry at position i, not the
					// entry whose value is i.
					indexes.remove(i);
			}
		}

		//For each button, add it
		for(int i = 0; i < indexes.size(); ++i)
		{
			int index = indexes.get(i);
			SettingsConstants.ToolbarButtonType currentType =  Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index);
			UpToolbarItem.Type navbarButtonType;

			// A lone button is rounded on both ends; with three buttons the first is ROUNDED_LEFT,
			// the middle ROUNDED_NONE and the last ROUNDED_RIGHT.
			if(indexes.size()==1)
				navbarButtonType = UpToolbarItem.Type.ROUNDED;
			else if(i==0)
				navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
			else if(i==indexes.size()-1)
				navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
			else
				navbarButtonType = UpToolbarItem.Type.ROUNDED_NONE;

			//Retrieving the button background
			int offBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
			// Stays null when the section has no background image URL, leaving only the color.
			Bitmap offBackgroundTexture = null;

			String imageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
			if (imageOff != null)
				offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);

			//Create the button that will be displayed
			UpToolbarItem button = new UpToolbarItem(pContext);
			String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index);
			Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);

			//Defining the type of the button
			CommonToolbarItem.ItemType itemType = null;
			// Maps the settings button type onto the toolbar item type that listeners see through
			// the button.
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

			button.initUI(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, itemType);

			// itemsList keeps the buttons so they can be found later by type.
			itemsList.add(button);
			itemsContainer.addView(button);
		}
	}

}
