/*
 * Spinner adapter for one search field. Both the closed view and the open rows are inflated from
 * form_custom_dropdown through createRow, and convertView is never reused. The closed view
 * prefixes the field name when it is valid and shows the arrow tinted with the text colour. The
 * open rows show the bare choice and hide the arrow.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

/**
 * Choices of a dropdown of the users' search. The closed dropdown shows the field's name with the
 * choice ("Country: All"), the open one the choices.
 */
public class SearchDropdownAdapter extends ArrayAdapter<String> {

	private int mTextColor;
	private String mFieldName;
	private LayoutInflater inflater;

	public SearchDropdownAdapter(Context c, int textViewResourceId, List<String> objects, int textColor, String fieldName) {
		super(c, textViewResourceId, objects);
		this.mTextColor = textColor;
		this.mFieldName = fieldName;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored.
		View row = createRow(parent, true);
		String text = getItem(position);
		// With field name "Country" and choice "All", the closed view reads "Country : All"; an
		// invalid field name leaves just "All".
		if (Utils.isStringValid(mFieldName))
			text = mFieldName + " : " + text;
		((TextView) row.findViewById(R.id.spinner_dropdown_text)).setText(text);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = createRow(parent, false);
		((TextView) row.findViewById(R.id.spinner_dropdown_text)).setText(getItem(position));
		return row;
	}

	private View createRow(ViewGroup parent, boolean showArrow) {
		View row = inflater.inflate(R.layout.form_custom_dropdown, parent, false);
		((TextView) row.findViewById(R.id.spinner_dropdown_text)).setTextColor(mTextColor);
		ImageView arrow = (ImageView) row.findViewById(R.id.spinner_dropdown_image);
		// MULTIPLY tints the arrow image with the text colour; in the open list the arrow is
		// removed from layout.
		if (showArrow)
			arrow.setColorFilter(mTextColor, PorterDuff.Mode.MULTIPLY);
		else
			arrow.setVisibility(View.GONE);
		return row;
	}
}
