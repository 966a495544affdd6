/*
 * Shows a pager of sound lists for a section, one page per subsection, on top of the shared navbar
 * pager fragment. The template type passed to the constructor is kept across recreation through
 * the saved state: the no-arg constructor leaves it null, and onCreateView restores it before
 * building the adapter.
 */
package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.adapters.SoundListPagerAdapter;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Fragment containing a pager of sound lists (podcast or SoundCloud), one page a subsection.
 */
public class SoundListPagerFragment extends SimpleNavbarPagerFragment {

	private SoundListPagerAdapter adapter;
	/**
	 * Null after the framework recreates the fragment, until it is restored from the saved state.
	 */
	private SettingsConstants.TemplateType mTemplateType;
	private static final String KEY_TEMPLATE_TYPE = "templateType";

	public SoundListPagerFragment() {
		super();
	}

	public SoundListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Restores only when no type was passed in, and must happen before the adapter below is
		// created.
		if (mTemplateType == null && savedInstanceState != null) {
			mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
		}
		// The pager layout is attached inside the parent's content view.
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);

		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);

		adapter = new SoundListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);
		mPager.setAdapter(adapter);
		initPagerBehaviour();

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreateView can rebuild the adapter with the same template.
		outState.putSerializable(KEY_TEMPLATE_TYPE, mTemplateType);
	}
}
