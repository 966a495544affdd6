/*
 * Hosts a ViewPager of twitter lists whose adapter is built from the section id, the inherited
 * navbar views and the template type. Only the three-argument constructor sets the template. It is
 * saved in onSaveInstanceState and read back in onCreateView when the fragment is recreated
 * through the no-argument constructor.
 */
package com.obvizo.v2.fragments.twitter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.adapters.TwitterListPagerAdapter;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Fragment containing a pager view of twitter lists.
 * 
 */
public class TwitterListPagerFragment extends SimpleNavbarPagerFragment {

	private TwitterListPagerAdapter adapter;
	private SettingsConstants.TemplateType mTemplateType;
	private static final String KEY_TEMPLATE_TYPE = "templateType";
	
	public TwitterListPagerFragment() {super();}
	public TwitterListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType =  template;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The bundle is read only when no template was set, so a value passed to the constructor
		// takes precedence.
		if (mTemplateType == null && savedInstanceState != null) {
			mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
		}
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);

		mPager = (ViewPager) rootView.findViewById(R.id.multicat_pager);
		
		// The child fragment manager makes the pages nested fragments owned by this one.
		adapter = new TwitterListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);
		mPager.setAdapter(adapter);
		initPagerBehaviour();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_TEMPLATE_TYPE, mTemplateType);
	}
}
