/*
 * Presents a section's child items as swipeable pages in a ViewPager filled by
 * NodeListSlideshowAdapter, which receives the section's template token. Bundle values are
 * restored in onCreate, preferring saved state over arguments, before the view is built. Tapping a
 * page looks up the target at the current page index in the section's targets array. A click-to
 * target goes to the links manager; any other target opens in HomeRootActivity.
 */
package com.obvizo.v2.fragments.nodes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.NodeListSlideshowAdapter;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListSlideshow extends SimpleNavbarFragment
{
	private static final String TAG = NodeListSlideshow.class.getSimpleName();

	private NodeListSlideshowAdapter pagerAdapter;
	private ViewPager nodePager;

	public NodeListSlideshow()
	{
		super();
		
		// Recover bundle values
		recoverBundle(getArguments());
	}

	public NodeListSlideshow(String pSectionId)
	{
		super(pSectionId, -1);

		// The arguments from createOrGetBundle are attached so the fragment can be rebuilt from
		// them after recreation.
		Bundle args = createOrGetBundle();
		setArguments(args);
	}

	@Override
	protected void recoverBundle(Bundle b)
	{
		super.recoverBundle(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Recover bundle values
		recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());

		// Fields are filled from the bundle before super.onCreate runs.
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.node_list_slideshow, getContentView(), true);

		// The navbar effect is read for this section and applied before the pager is set up, and
		// the strip under the navbar is hidden.
		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

		mUnderNavbar.setVisibility(View.INVISIBLE);

		String templateToken = Settings.getGbsettingsSectionsTemplateString(mSectionId);

		nodePager = (ViewPager) v.findViewById(R.id.view_pager_items);

		pagerAdapter = new NodeListSlideshowAdapter(mSectionId, templateToken, this);
		pagerAdapter.setOnPagerListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The current page index doubles as the index into the targets array, so the
				// adapter's pages must be in the same order as those targets.
				String target = Settings.getGbsettingsSectionsTargets(mSectionId)[nodePager.getCurrentItem()];

				// Click-to sections are handled by the links manager
				if (Settings.getGbsettingsSectionsType(target) == SettingsConstants.ModuleType.CLICKTO)
				{
					GBLinksManager.instance().manageClickToCallLink(getActivity(), target);
				}
				else
				{
					Intent intent = new Intent(getActivity(), HomeRootActivity.class);
					intent.putExtra("sectionId", target);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});
		nodePager.setAdapter(pagerAdapter);

		return v;
	}
}
