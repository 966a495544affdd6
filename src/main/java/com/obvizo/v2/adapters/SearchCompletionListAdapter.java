/*
 * Shows a list of keyword strings in a ListView, each as a TextView styled with the section's
 * title font, size, colour and reading direction. The adapter keeps the list it is given and reads
 * it on every call. Styling is applied once when a TextView is created, and each call then sets
 * only the text.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

/**
 * The keywords searched before in a section, offered under the search bar, newest first.
 */
public class SearchCompletionListAdapter extends BaseAdapter {

	private final List<String> mKeywords;
	private final Context mContext;
	private final Typeface mTypeface;
	private final int mTextSize;
	private final int mTextColor;
	private final boolean mIsRtl;

	public SearchCompletionListAdapter(List<String> keywords, Context context, String sectionId) {
		mKeywords = keywords;
		mContext = context;
		mTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTextSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTextColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		return mKeywords.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is assumed to be a TextView built by this adapter, since it is the only view
		// kind returned.
		TextView keyword = (TextView) convertView;
		if (keyword == null) {
			keyword = new TextView(mContext);
			int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.common_padding);
			keyword.setPadding(padding, padding, padding, padding);
			keyword.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			keyword.setTypeface(mTypeface);
			// A size of zero or less keeps the TextView's default size; setTextSize takes the
			// value in sp.
			if (mTextSize > 0)
				keyword.setTextSize(mTextSize);
			keyword.setTextColor(mTextColor);
			// Right-to-left sections align the text right, and the others align it left.
			keyword.setGravity(Gravity.CENTER_VERTICAL | (mIsRtl ? Gravity.RIGHT : Gravity.LEFT));
		}
		// Text is set on every call, so a recycled TextView shows the keyword of its new position.
		keyword.setText(mKeywords.get(position));
		return keyword;
	}
}
