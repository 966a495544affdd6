/*
 * A borderless contact row whose optional top and bottom divider lines are shown through
 * setDividers. It gives the base cell its own layout and selector.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ContactClassicCell extends ContactBaseCell {
	
	public ContactClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public ContactClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactClassicCell(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.contact_button_borderless;
	}
	

	@Override
	public void setDividers(DividerPosition dividerPosition, int color) {
		View topDivider = findViewById(R.id.top_divider);
		View bottomDivider = findViewById(R.id.bottom_divider);
		switch (dividerPosition) {
		case BOTH:
			topDivider.setVisibility(VISIBLE);
			bottomDivider.setVisibility(VISIBLE);
			break;
		case TOP:
			topDivider.setVisibility(VISIBLE);
			break;
		}
		
		topDivider.setBackgroundColor(color);
		bottomDivider.setBackgroundColor(color);
		
	}

	@Override
	protected int getStateSelectorId() {
		return R.drawable.contact_button_borderless_selector;
	}
	
	/**
	 * Positions accepted by setDividers; there is no bottom-only value.
	 */
	public enum DividerPosition{TOP, BOTH};

}
