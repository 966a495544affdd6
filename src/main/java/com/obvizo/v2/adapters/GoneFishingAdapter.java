/*
 * Always shows exactly one GoneFishingCell. It is styled with the section's border colour and list
 * background colour, with the configured opacity applied to the background.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.GoneFishingCell;

public class GoneFishingAdapter extends BaseAdapter {
	
	private int mCellBackgroundColor; 
	private int mBorderColor; 
	
	private Context c;
	private String mSectionId;
	
	public GoneFishingAdapter(Context c, String sectionId) {
		this.c = c;
		this.mSectionId = sectionId;
		
    	// Cell background
    	mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
    	float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		
		// Border
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
	}

	@Override
	public int getCount() {
		// One fixed row regardless of data; getItem returns the adapter itself because there is no
		// backing item.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return this;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell is built only for a fresh view. All four borders and the hidden divider are
		// reapplied on every bind, recycled views included.
		if (convertView==null) {
			GoneFishingCell cell = new GoneFishingCell(c);
			cell.initUI(c, mCellBackgroundColor, mBorderColor, mSectionId, parent);
			convertView = cell;
		}
		
		((GoneFishingCell) convertView).showBorders(true, true, true, true);
		((GoneFishingCell) convertView).showDivider(false);
		
		
		return convertView;
	}
}
