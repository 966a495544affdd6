/*
 * Shows a placeholder image loaded from the settings' disabled-image URL, filling a tall block of
 * the cell content. Constructors inflate the layout into the `mContent` container from
 * `CommonCell`. The two `initUI` overloads differ only in the minimum height: one uses the
 * parent's measured height, the other the screen height minus the nav bar height.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class GoneFishingCell extends CommonCell {

    /**
     * Set only by `initUI`, so it stays null until one of the overloads runs.
     */
    public ImageView mIcon;

    public GoneFishingCell(Context context) {
	super(context);
	
	LayoutInflater.from(context).inflate(R.layout.gone_fishing_cell, mContent, true);
    }

    public GoneFishingCell(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	
	LayoutInflater.from(context).inflate(R.layout.gone_fishing_cell, mContent, true);
    }

    public GoneFishingCell(Context context, AttributeSet attrs) {
	super(context, attrs);
	
	LayoutInflater.from(context).inflate(R.layout.gone_fishing_cell, mContent, true);
    }

    public void initUI(Context c, int backgroundColor, int borderColor, String sectionId, ViewGroup parent) {
	
	// Uses a plain separator with color 0 and no extra styling arguments.
	super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, 0, sectionId, backgroundColor);
	
	addCommonPadding();
	
	mIcon = (ImageView) findViewById(R.id.gone_fishing_imageview);
	String goneFishingImage = Settings.getDisabledimageImageurl();
	
	mIcon.setImageDrawable(DataManager.getDefaultDrawable(goneFishingImage, 0));
	
	// The parent must already be measured; before its measure pass `getMeasuredHeight` returns 0,
	// which sets no useful minimum.
	int h = parent.getMeasuredHeight();
	mContent.setMinimumHeight(h);
	mContent.setBackgroundColor(backgroundColor);
    }
    public void initUI(Context c, int backgroundColor, int borderColor, String sectionID) {
	
	super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, 0, sectionID, backgroundColor);
	addCommonPadding();
	
	mIcon = (ImageView) findViewById(R.id.gone_fishing_imageview);
	String goneFishingImage = Settings.getDisabledimageImageurl();
	
	mIcon.setImageDrawable(DataManager.getDefaultDrawable(goneFishingImage, 0));
	
	// For example, a screen height of 1920 px with a 112 px nav bar gives a minimum content height
	// of 1808 px.
	mContent.setMinimumHeight(UiUtils.getScreenDimensions(c).y - c.getResources().getDimensionPixelSize(R.dimen.navbar_height));
	mContent.setBackgroundColor(backgroundColor);
    }
}
