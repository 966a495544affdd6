/*
 * Shows the child entries of a section as a plain scrolling list under the navbar. The color-mode
 * flag travels in the fragment arguments under "isColorMode" and is read back in onCreate, before
 * super.onCreate, from the saved state if there is one and from the arguments otherwise.
 * onCreateView inflates the shared list layout and sets up the pull layout with refresh and
 * load-more both off. It then hands the flag to the adapter. A tapped row's tag names the target
 * section, which either goes to the click-to-call handler or opens in a new HomeRootActivity.
 */
package com.obvizo.v2.fragments.nodes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.NodeListClassicAdapter;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListClassic extends SimpleNavbarFragment {
	private boolean mIsColorMode;
	
	/**
	 * mIsColorMode is only set here if getArguments() already returns a bundle; onCreate reads it
	 * again either way.
	 */
	public NodeListClassic(){
		recoverBundle(getArguments());
	}
	
	/**
	 * The flag is put into the arguments bundle so that the no-argument constructor and onCreate
	 * can recover it after the fragment is recreated.
	 */
	public NodeListClassic(String pSectionId, boolean isColorMode){
		super(pSectionId, -1);
		
		Bundle args = createOrGetBundle();
		args.putBoolean("isColorMode", isColorMode);
		setArguments(args);
	}

	@Override
	protected void recoverBundle(Bundle b){
		super.recoverBundle(b);

		// A null bundle leaves mIsColorMode unchanged, and a bundle without the key gives false.
		if(b != null){
			mIsColorMode = b.getBoolean("isColorMode", false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);
		View underNavBarRef = mFirstCell;
		
		PullToRefreshLayout pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		ListView list = (ListView) pullLayout.initUI(getActivity(),null, PullToRefreshLayout.AbsListViewType.LISTVIEW,
				0, 0, mUnderNavbar, underNavBarRef, SettingsConstants.CategoryTemplate.NONE, mSectionId, this);
		
		String templateToken = Settings.getGbsettingsSectionsTemplateString(mSectionId);
		// The template's list color and opacity are merged by addOpacity into one background
		// color.
		list.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsTemplatetokenListbackgroundcolor(mSectionId, templateToken), Settings.getGbsettingsSectionsTemplatetokenListbackgroundopacity(mSectionId, templateToken)));
		// Refresh and load-more are both switched off.
		pullLayout.setNoRefresh(true);
		pullLayout.setNoMore(true);
		
		NodeListClassicAdapter listViewAdaptor = new NodeListClassicAdapter(mSectionId, this, mIsColorMode);
		list.setAdapter(listViewAdaptor);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row must carry the target section id as a String tag, or this cast fails.
				String target = (String) view.getTag();
				// CLICKTO sections are passed to the link manager; any other type opens
				// HomeRootActivity on that section with a right-to-left slide.
				if(Settings.getGbsettingsSectionsType(target) == SettingsConstants.ModuleType.CLICKTO){
					GBLinksManager.instance().manageClickToCallLink(getActivity(), target);
				}else{
					Intent intent = new Intent(getActivity(), HomeRootActivity.class);
					intent.putExtra("sectionId", target);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});

		return v;
	}
}
