/*
 * An abstract frame-layout base for toolbar items that records an ItemType and exposes an image
 * button and a numeric badge for subclasses to fill. The static helpers build "on" and "off" icon
 * drawables by texturing or colouring a base bitmap with per-section settings, loading the texture
 * only when a name is configured.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

public abstract class CommonToolbarItem extends FrameLayout {
	
	public enum ItemType {
		SHARE,
		COMMENT,
		FONT_PLUS,
		FONT_MINUS,
		FAVORITE,
		PURCHASE
	};
	
	private ItemType mType;
	/**
	 * Never assigned here; subclasses are expected to create and hold it.
	 */
	protected ImageButton mImageButton;
	public CommonToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CommonToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CommonToolbarItem(Context context) {
		super(context);
	}

	public void setType(ItemType type) {
		mType = type;
	}
	
	public ItemType getType() {
		return mType;
	}
	
	/**
	 * The selected texture and colour are used. A null texture name skips loading, so a null
	 * texture is passed on.
	 */
	public static BitmapDrawable createToolbarIconOn(Bitmap base, String sectionId) {		
		Bitmap texture = null;
		String textureName = Settings.getGbsettingsSectionDetailToolbarIconsSelectedtextureImageurl(sectionId);
		
		if (textureName != null) {
			texture = DataManager.instance().getSettingsBitmap(textureName);
		}
		
		int color = Settings.getGbsettingsSectionDetailToolbarIconsSelectedcolor(sectionId);				
		return new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(base, texture, color));
	}
	
	public static BitmapDrawable createToolbarIconOff(Bitmap base, String sectionId) {		
		Bitmap texture = null;
		String textureName = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(sectionId);

		if (textureName != null) {
			texture = DataManager.instance().getSettingsBitmap(textureName);
		}

		int color = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(sectionId);
		return new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(base, texture, color));		
	}
	
	/**
	 * Both "other" helpers read the same navbar button texture and colour.
	 */
	public static BitmapDrawable createOtherToolbarIconOn(Bitmap base, String sectionId) {		
		Bitmap texture = null;
		String textureName = Settings.getGbsettingsSectionsNavbarButtonicontextureImageUrl(sectionId);
		
		if (textureName != null) {
			texture = DataManager.instance().getSettingsBitmap(textureName);
		}
		
		int color = Settings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId);				
		return new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(base, texture, color));
	}
	
	public static BitmapDrawable createOtherToolbarIconOff(Bitmap base, String sectionId) {		
		Bitmap texture = null;
		String textureName = Settings.getGbsettingsSectionsNavbarButtonicontextureImageUrl(sectionId);

		if (textureName != null) {
			texture = DataManager.instance().getSettingsBitmap(textureName);
		}

		int color = Settings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId);
		// The off state differs from the on state only by this opacity factor of 0.3 applied to
		// the colour.
		color = UiUtils.addOpacity(color, 0.3f);
		return new BitmapDrawable(GBApplication.getAppResources(), UiUtils.createTexturedOrColoredBitmap(base, texture, color));		
	}
	
	/**
	 * This requires a subclass to have assigned mNumBadge first; otherwise the call throws
	 * NullPointerException.
	 */
	public void setBadgeNumber(int numUnreadPushes) {
		mNumBadge.setNumber(numUnreadPushes);
	}
	
	protected NumericBadge mNumBadge;
	
}
