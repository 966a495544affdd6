/*
 * Base for tappable contact rows built on StatefulButton. Each constructor inflates the layout the
 * subclass chooses, looks up the container, title and icon, and makes the view clickable. Setters
 * style the title and icon, and under a right-to-left setting they move content to the right.
 * Click listeners and the root reported to StatefulButton both point to the inner container rather
 * than this view.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public abstract class ContactBaseCell extends StatefulButton {
	protected LinearLayout rootView;
	private TextView titleView;
	private ImageView iconView;

	@TargetApi(11)
	public ContactBaseCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// getLayoutId is a virtual call made from the constructor, so subclass implementations
		// must return a constant and cannot rely on their own fields, which are not yet
		// initialized.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		getViewReferences();
		setClickable(true);
	}

	public ContactBaseCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		getViewReferences();
		setClickable(true);
	}

	public ContactBaseCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		getViewReferences();
		setClickable(true);
	}

	private void getViewReferences(){
		rootView = (LinearLayout) findViewById(R.id.contact_button_container);
		titleView = (TextView) findViewById(R.id.title);
		iconView = (ImageView) findViewById(R.id.button_icon);
	}

	protected abstract int getLayoutId();

	public void setTitle(String title){
		titleView.setText(title);
		
		// Under a right-to-left setting the container's children are aligned right each time a
		// title is set.
		if (Settings.getGbsettingsIsrtl()) rootView.setGravity(Gravity.RIGHT);//Fix for rtl
	}

	public void setTypeface(Typeface typeface){
		titleView.setTypeface(typeface);
	}

	public void setTextSize(int size){
		titleView.setTextSize(size);
	}

	public void setTextColor(int textColor){
		titleView.setTextColor(textColor);
	}

	public void setIcon(BitmapDrawable icon){
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageDrawable(icon);

		// Removing the icon and adding it back at the last index puts it after the title, which
		// mirrors the row for right-to-left. Repeated calls keep it last.
		if (Settings.getGbsettingsIsrtl()){
			//Fix for rtl
			rootView.removeView(iconView);
			rootView.addView(iconView, rootView.getChildCount());
		}
	}
	
	@Override
	public void setOnClickListener(final OnClickListener l) { //Set the onclick on the root view
		rootView.setOnClickListener(l);
	}

	@Override
	protected View getButtonRootView() {
		return rootView;
	}

	/**
	 * Each subclass decides how, or whether, divider lines are drawn. Despite the parameter name,
	 * any position value can be passed.
	 */
	public abstract void setDividers(ContactClassicCell.DividerPosition topOnly, int color);
}
