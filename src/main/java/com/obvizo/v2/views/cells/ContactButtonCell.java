/*
 * A bordered contact button that gives the base cell its layout and pressed-state drawable and
 * draws no dividers.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ContactButtonCell extends ContactBaseCell {
	public ContactButtonCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public ContactButtonCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactButtonCell(Context context) {
		super(context);
	}

	protected int getLayoutId(){
		return R.layout.contact_button;
	}

	@Override
	public void setDividers(ContactClassicCell.DividerPosition topOnly, int color) {}

	@Override
	protected int getStateSelectorId() {
		return R.drawable.contact_button_selector;
	}
}
