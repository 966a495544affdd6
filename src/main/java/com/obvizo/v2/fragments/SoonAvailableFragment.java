/*
 * Shows a placeholder "soon available" screen for a section. It keeps the navbar frame from
 * SimpleNavbarFragment with no subsection (index -1), inflates the message into the content
 * container, and styles the text with the section's menu font, size and color.
 */
package com.obvizo.v2.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SoonAvailableFragment extends SimpleNavbarFragment {
		
	public SoonAvailableFragment() {}	
	
	public SoonAvailableFragment(String pSectionId) {
		super(pSectionId, -1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		
		// The text is then looked up through v, so the content container must lie inside the root
		// view returned by super.
		inflater.inflate(R.layout.soon_available_fragment, getContentView(), true);
		
		final TextView soonAvailable = (TextView) v.findViewById(R.id.soon_available);
		
		/* set the title's font (typeface, size, color) */
		final Typeface mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(mSectionId));
		final int mTitleSize = Settings.getGbsettingsSectionsMenuTextfontSize(mSectionId);
		final int mTitleColor = Settings.getGbsettingsSectionsMenuTextfontColor(mSectionId);		
		soonAvailable.setTypeface(mTitleTypeface);
		// The menu size is doubled: a setting of 10 gives 20 sp, the default unit of
		// setTextSize(float).
		soonAvailable.setTextSize(mTitleSize*2);
		soonAvailable.setTextColor(mTitleColor);
		
		return v;
	}

	
}
