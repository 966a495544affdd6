/*
 * A spinner adapter over a list of strings whose selected-item view is a form_custom_dropdown row.
 * The row is styled with the colour, text size and typeface given to the constructor. Its arrow
 * image is either tinted to the text colour or hidden.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String> {

	private int mTextColor, mTextSize;
	private Typeface mTextTypeface;
	private LayoutInflater inflater;
	private boolean mShowArrow = true;
	  
	public FormsDrowpdownCustomAdapter(Context c, int textViewResourceId, List<String> objects, int textColor, int textSize,
			Typeface typeface, boolean showArrow) {
		super(c, textViewResourceId, objects);
		this.mTextColor = textColor;
		this.mTextSize = textSize;
		this.mTextTypeface = typeface;
		this.mShowArrow = showArrow;
		inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the selected-item view is customised; dropdown rows come from ArrayAdapter's own
		// getDropDownView.
		return getCustomView(position, convertView, parent);
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no styling carries
		// over from a previous row.
		View row=inflater.inflate(R.layout.form_custom_dropdown, parent, false);
		TextView label=(TextView)row.findViewById(R.id.spinner_dropdown_text);
		label.setTextColor(mTextColor);
		// TextView.setTextSize(float) reads the value as scaled pixels (sp).
		label.setTextSize(mTextSize);
		label.setTypeface(mTextTypeface);
		label.setText(getItem(position));
		if (mShowArrow)
			((ImageView)row.findViewById(R.id.spinner_dropdown_image)).setColorFilter(mTextColor, PorterDuff.Mode.MULTIPLY);
		else
			((ImageView)row.findViewById(R.id.spinner_dropdown_image)).setVisibility(View.GONE);
		return row;
	}
  
}
