/*
 * Lists a section's children as visual rows built by NodeListVisuelsAdapter, with an optional
 * colour mode carried in the fragment arguments. The flag is restored in onCreate, from saved
 * state if present, otherwise from the arguments, before onCreateView builds the list. A row tap
 * reads the target section id from the tapped view's tag; click-to targets go to the links manager
 * and others open in HomeRootActivity. With the HIDE navbar effect, scrolling shifts the navbar's
 * top margin and scales it, using the previous offset kept in mOldY.
 */
package com.obvizo.v2.fragments.nodes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.NodeListVisuelsAdapter;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListVisuels extends SimpleNavbarFragment implements AbsListView.OnScrollListener
{

	/**
	 * False unless the "isColorMode" argument or saved value says otherwise; it only affects the
	 * adapter.
	 */
	private boolean mIsColorMode;
	
	private NodeListVisuelsAdapter listViewAdapter;

	private ListView visualList;
	
	/**
	 * The navbar offset applied on the last scroll event, so each animation starts where the
	 * previous one ended.
	 */
	private int mOldY = 0;

	public NodeListVisuels()
	{
		super();

		// Recover bundle values
		recoverBundle(getArguments());
	}

	public NodeListVisuels(String pSectionId, boolean isColorMode)
	{
		super(pSectionId, -1);

		Bundle args = createOrGetBundle();
		args.putBoolean("isColorMode", isColorMode);
		setArguments(args);
	}

	@Override
	protected void recoverBundle(Bundle b)
	{
		super.recoverBundle(b);

		if (b != null)
		{
			mIsColorMode = b.getBoolean("isColorMode", false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Recover bundle values
		recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_listview, getContentView(), true);

		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

		mUnderNavbar.setVisibility(View.INVISIBLE);

		visualList = (ListView) v.findViewById(R.id.items_list);

		visualList.setOnScrollListener(this);
		UiUtils.reinitListView(visualList);
		// The adapter gets the activity, the section and this fragment, and builds one row per
		// child item.
		listViewAdapter = new NodeListVisuelsAdapter(getActivity(), mSectionId, this, mIsColorMode);
		visualList.setAdapter(listViewAdapter);

		visualList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The target comes from the row's tag, which the adapter must set to the section
				// id String; position and id are not used.
				String target = (String) view.getTag();
						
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

		return v;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Nothing
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The visibleItemCount guard keeps getChildAt(0) non-null. Other navbar effects leave the
		// navbar untouched.
		if(mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE && visibleItemCount > 0)
		{
			float nbHeight = getResources().getDimension(R.dimen.navbar_height);
			
			int newY = 0; 
			// Only the first row's offset drives the navbar, and only while it is within one
			// navbar height. With a 48 px navbar and that row at -24, newY is -24 and newScaleY is
			// 0.5; once scrolled further, newY is -48 and the scale is 0.
			if(firstVisibleItem == 0
					&& Math.abs(visualList.getChildAt(0).getTop()) < nbHeight)
				newY = visualList.getChildAt(0).getTop();
			else
				newY = -(int)(nbHeight);
			
			float newScaleY = 1.0f - (Math.abs(newY) / nbHeight);
			float oldScaleY = 1.0f - (Math.abs(mOldY) / nbHeight);
			
			// Update new margin
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
			// A negative top margin pushes the navbar up out of view; the layout params must be
			// RelativeLayout ones for this cast.
			params.topMargin = newY;
			mNavbar.setLayoutParams(params);
			mNavbar.setAspectScaleAnim(oldScaleY, newScaleY);
			mOldY = newY;
		}
	}
}
