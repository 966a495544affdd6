/*
 * Shows the section's "gone fishing" cell as the single group of an expandable list, with no
 * children. The constructor reads the section's list background color, applies its opacity and
 * reads the border color. getGroupView creates the cell once and reuses it.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.GoneFishingCell;

/**
 * The "gone fishing" page of the expandable lists: a single group showing the gone fishing cell, without children.
 */
public class ExpandableListGoneFishingAdapter extends BaseExpandableListAdapter {

	private int mCellBackgroundColor;
	private int mBorderColor;

	private Context c;
	private String mSectionId;

	public ExpandableListGoneFishingAdapter(Context c, String sectionId) {
		this.c = c;
		this.mSectionId = sectionId;

		// Cell background
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The list background opacity is merged into the color once, so every cell shares the same
		// value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		// Border
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The single group has no model, so the adapter itself stands in for it.
		return this;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, which stay stable because there is only one group and no
		// children.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Only a new cell is initialised; a recycled view is assumed to already be a
		// GoneFishingCell.
		if (convertView == null) {
			GoneFishingCell cell = new GoneFishingCell(c);
			cell.initUI(c, mCellBackgroundColor, mBorderColor, mSectionId, parent);
			convertView = cell;
		}

		((GoneFishingCell) convertView).showBorders(true, true, true, true);
		((GoneFishingCell) convertView).showDivider(false);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
