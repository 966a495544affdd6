/*
 * Shows one section's article lists as pages of a ViewPager inside the navbar pager base class.
 * The template type given to the three-argument constructor is kept in a field and written to the
 * saved-state bundle. It is read back in onCreate when the fragment is rebuilt through the empty
 * constructor. onCreateView then passes the type with the section id to the pager adapter.
 */
package com.obvizo.v2.fragments.articles;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.adapters.ArticlesListPagerAdapter;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleListPagerFragment extends SimpleNavbarPagerFragment {
	private static final String TAG = ArticleListPagerFragment.class.getSimpleName();
	private static final String KEY_TEMPLATE_TYPE = "templateType";

	private SettingsConstants.TemplateType mTemplateType;
	
	// Empty constructor is required to re-instance the fragment on phone rotation
	public ArticleListPagerFragment() {}
	
	public ArticleListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is restored only while it is still null, so a type set by the constructor is
		// never replaced by saved state; after rotation the empty constructor leaves it null and
		// the bundle supplies it.
		if (mTemplateType == null && savedInstanceState != null) {
			mTemplateType = (SettingsConstants.TemplateType) savedInstanceState.getSerializable(KEY_TEMPLATE_TYPE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_TEMPLATE_TYPE, mTemplateType);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        GBLog.i(TAG,"onCreateView");
        
        // The pager layout is attached into the base class's content view, which is why the pager
        // is looked up in v, the view the base class returned.
        inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
    	
    	// Layout items
        mPager = (ViewPager)v.findViewById(R.id.multicat_pager);
        
        // Pages are built by the child fragment manager, so the list fragments on each page belong
        // to this fragment rather than to the activity.
        ArticlesListPagerAdapter adapter = new ArticlesListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType);
        mPager.setAdapter(adapter);
        
        initPagerBehaviour();
        
        return v;
    }
	
}
