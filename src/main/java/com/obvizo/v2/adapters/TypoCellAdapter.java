/*
 * Lists sections by title in a text-only row, one row per section id passed in. Font, size and
 * color come from the root typography settings once in the constructor; each row's title comes
 * from its section id and its background color from its position.
 */
package com.obvizo.v2.adapters;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TypoCellAdapter extends BaseAdapter {

	private Typeface fontUrl;
	private int titleSize;
	private int titleColor;

	private String[] mTargets;

	public TypoCellAdapter(String[] pSectionId) {
		mTargets = pSectionId;
		fontUrl = DataManager.instance().getTypeface(Settings.getGbsettingsRootTypoTextfontUrl());
		titleSize = Settings.getGbsettingsRootTypoTextfontSize();
		titleColor = Settings.getGbsettingsRootTypoTextfontColor();
	}

	@Override
	public int getCount() {

		// One row per section id; an empty array gives an empty list.
		return mTargets.length;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout params are not applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.typo_cell, null);
			TypoViewHolder holder = new TypoViewHolder();
			holder.mSectionTitle = (TextView) convertView.findViewById(R.id.section_title);

			// Right alignment is set only when a view is inflated; recycled views keep it, which
			// holds because the setting is global rather than per row.
			boolean isRtl = Settings.getGbsettingsRootTypoIsrtl();
			if (isRtl) {
				RelativeLayout myLayout = (RelativeLayout) convertView.findViewById(R.id.typo_cell);
				myLayout.setGravity(Gravity.RIGHT);
			}

			convertView.setTag(holder);
		}

		TypoViewHolder holder = (TypoViewHolder) convertView.getTag();
		holder.mSectionTitle.setText(Settings.getGbsettingsSectionsTitle(mTargets[position]));
		// The background color is looked up by row position, not by section id.
		holder.mSectionTitle.setBackgroundColor(Settings.getGbsettingsRootTypoSectionparamsColor(position));
		holder.mSectionTitle.setTypeface(fontUrl);
		holder.mSectionTitle.setTextSize(titleSize);
		holder.mSectionTitle.setTextColor(titleColor);

		return convertView;

	}

	/**
	 * Caches the title view in the row's tag so rebinding skips findViewById.
	 */
	private static class TypoViewHolder {
		public TextView mSectionTitle;
	}

}
