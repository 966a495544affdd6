/*
 * Shows a tab-bar root row with an icon and a title inside the content area that CommonCell2
 * provides. Each constructor inflates tabbar_root_other_cell into the view with id cell_content,
 * so that view must exist once the superclass constructor returns. initUI passes the left-border
 * settings to the superclass, adds common padding, styles the title and then fills both views
 * through refresh.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.SettingsConstants;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TabbarRootOtherCell extends CommonCell2 {
	
	private TextView mTitle;
	private ImageView mIcon;
	
	public TabbarRootOtherCell(Context context) {
		super(context);

		ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);

		LayoutInflater.from(context).inflate(R.layout.tabbar_root_other_cell, vg, true);
	}

	public TabbarRootOtherCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
		
		LayoutInflater.from(context).inflate(R.layout.tabbar_root_other_cell, vg, true);

	}

	public TabbarRootOtherCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
		
		LayoutInflater.from(context).inflate(R.layout.tabbar_root_other_cell, vg, true);
	}
	
	// MARK: -
	// MARK: Init
	@SuppressLint("NewApi")
	public void initUI(Context context, Drawable icon, String title,
			int titleColor, int fontSize, Typeface typeface, int dividerColor,
			SettingsConstants.SeparatorType dividerType, int paddingTop, int paddingLeft,
			int paddingRight, int paddingBottom, int leftBorderColor,
			SettingsConstants.SeparatorType leftBorderDividerType,
			int leftBorderDividerColor) {

		super.initUI(context, leftBorderColor, leftBorderDividerType, leftBorderDividerColor);
		addCommonPadding();
		
		mIcon = (ImageView) findViewById(R.id.icon);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(typeface);
		mTitle.setTextSize(fontSize);
		mTitle.setTextColor(titleColor);

		// refresh needs mTitle and mIcon, so it may be called only after initUI has looked them
		// up.
		refresh(title, icon);
	}
	
	// MARK: -
	// MARK: Refresh
	public void refresh(String title, Drawable icon) {
		// Replaces only the text and the icon; the colour, size and typeface set in initUI stay as
		// they are.
		mTitle.setText(title);
		mIcon.setImageDrawable(icon);
		
	}
}
