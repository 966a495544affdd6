/*
 * A pager fragment that shows one event list per subsection of a section, without a map. It
 * inflates the shared pager layout into the base class content view and builds the adapter from
 * the section id, the base class's first-cell and under-navbar views and the template type. It
 * then sets up the base pager behaviour. The template type comes from the constructor, or from the
 * saved state when the fragment is rebuilt through the no-arg constructor.
 */
package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.adapters.EventListPagerAdapter;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class EventListPagerFragment extends SimpleNavbarPagerFragment {
	
	private EventListPagerAdapter adapter;
	private SettingsConstants.TemplateType mTemplateType;
	private static final String KEY_TEMPLATE_TYPE = "templateType";

	public EventListPagerFragment() {
		super();
	}

	public EventListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {

		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (mTemplateType == null && savedInstanceState != null) {
            mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
        }

        inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);

        mPager = (ViewPager) v.findViewById(R.id.multicat_pager);

        adapter = new EventListPagerAdapter(this.getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);

        mPager.setAdapter(adapter);

        initPagerBehaviour();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a fragment rebuilt through the no-arg constructor can read the type back
        // in onCreateView.
        outState.putSerializable(KEY_TEMPLATE_TYPE, mTemplateType);
    }

}
