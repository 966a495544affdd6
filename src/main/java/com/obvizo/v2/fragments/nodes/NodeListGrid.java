/*
 * Shows a section's child entries as a grid of cells in a list that is centered vertically under
 * the navbar. The color-mode flag is stored in and recovered from the bundle in the same way as in
 * NodeListClassic. onCreateView sets the template's background image on the under-navbar view,
 * scaling it to the screen width, and also on the full-screen background view. It then builds the
 * list with no refresh and no load-more. The fragment implements
 * NodeListUneGridAdapter.NodeGridUneListener and passes itself to the adapter, so cell taps come
 * back through onClickItem.
 */
package com.obvizo.v2.fragments.nodes;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.NodeListGridAdapter;
import com.obvizo.v2.adapters.NodeListUneGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Fragment for sections displaying their elements as a grid. Each element links to a section.
 */
public class NodeListGrid extends SimpleNavbarFragment implements NodeListUneGridAdapter.NodeGridUneListener {
	private boolean mIsColorMode;

	public NodeListGrid(){
		recoverBundle(getArguments());
	}
	
	/**
	 * The arguments bundle carries "isColorMode" so the flag survives recreation through the
	 * no-argument constructor.
	 */
	public NodeListGrid(String pSectionId, boolean isColorMode){
		super(pSectionId, -1);
		
		Bundle args = createOrGetBundle();
		args.putBoolean("isColorMode", isColorMode);
		setArguments(args);
	}

	@Override
	protected void recoverBundle(Bundle b){
		super.recoverBundle(b);

		if(b != null){
			mIsColorMode = b.getBoolean("isColorMode", false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state takes priority over the arguments, and the flag is recovered before
		// super.onCreate runs.
		recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

		//set the image of BG in the layout
		String templateToken = Settings.getGbsettingsSectionsTemplateString(mSectionId);
		String bgURL = Settings.getGbsettingsSectionsTemplatetokenEffectbackgroundimageImageurl(mSectionId, templateToken);
		// The drawable is built from the template image URL and the template background color.
		mUnderNavbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsSectionsTemplatetokenBackgroundcolor(mSectionId, templateToken)));
		
		//scale the image to fill the width of the screen
		if(bgURL != null){
			// MATRIX scale type is required for setImageMatrix to take effect. One factor on both
			// axes keeps the aspect ratio: a 1080 px wide screen and a 540 px wide image give 2.0.
			mUnderNavbar.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = mUnderNavbar.getImageMatrix();
			float scaleFactor = ((float)getResources().getDisplayMetrics().widthPixels)/((float)mUnderNavbar.getDrawable().getIntrinsicWidth());
			matrix.setScale( scaleFactor,  scaleFactor);
			mUnderNavbar.setImageMatrix(matrix);
		}
		
		//Change the background of the fragment with the section settings
		ImageView background = (ImageView) mRootView.findViewById(R.id.main_background);
        // The same URL and color give the full-screen background, through a separate call to
        // getDefaultDrawable.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsSectionsTemplatetokenBackgroundcolor(mSectionId, templateToken));
        background.setImageDrawable(backgroundDrawable);
        
		View underNavBarRef = mFirstCell;
		
		PullToRefreshLayout pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		ListView list = (ListView) pullLayout.initUI(getActivity(),null,PullToRefreshLayout.AbsListViewType.LISTVIEW,
				0, 0, mUnderNavbar, underNavBarRef, SettingsConstants.CategoryTemplate.NONE, mSectionId, this);

		// Half the cell spacing goes on the top and on the bottom; a 20 px dimension gives 10 px
		// each.
		int padding = getResources().getDimensionPixelOffset(R.dimen.node_list_grid_space_between_cells)/2;
		list.setPadding(0, padding, 0, padding);
		
		// These params only apply if the list's parent is a RelativeLayout; the height wraps the
		// content so the grid can be centered.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		list.setLayoutParams(params);
		
		pullLayout.setNoRefresh(true);
		pullLayout.setNoMore(true);

		// The fragment is passed twice; as a NodeGridUneListener it can receive onClickItem calls.
		NodeListGridAdapter listViewAdaptor = new NodeListGridAdapter(this, mSectionId, this, mIsColorMode);
		list.setAdapter(listViewAdaptor);
		
		return v;
	}

	@Override
	public void onClickItem(String target) {
		if(Settings.getGbsettingsSectionsType(target) == SettingsConstants.ModuleType.CLICKTO){
			GBLinksManager.instance().manageClickToCallLink(getActivity(), target);
		}else{
			Intent intent = new Intent(getActivity(), HomeRootActivity.class);
			intent.putExtra("sectionId", target);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
}
