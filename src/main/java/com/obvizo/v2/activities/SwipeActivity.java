/*
 * Hosts the root screen with a sliding side menu. onCreate builds the ordered list of section ids,
 * hands it to a SwipeMenuLayout with a group-click and a header-click listener, wraps that layout
 * in a SlidingMenu attached to the activity, then opens a starting section. Tapping a leaf row or
 * the header goes through switchMenuEntry, which loads the section via the base class, records the
 * highlighted row and slides the menu shut. selectedIndex and selectedSubindex are shared state;
 * every setter tells the menu adapter to redraw from them. The navigation depth raised in onCreate
 * is lowered again in onDestroy.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.SwipeMenuLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SwipeActivity extends RootActivity {
	
	SwipeMenuLayout mMenu;
	SlidingMenu mMenuSwipeSliding;
	ArrayList<String> mTargets;
	
	/**
	 * -1 means no row is highlighted, which is also what mTargets.indexOf returns for an id not in
	 * the list.
	 */
	private int selectedIndex = -1;
	private int selectedSubindex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with decrementNavigationDepth in onDestroy, so each live instance counts once.
		GBApplication.incrementNavigationDepth();
		setContentView(R.layout.swipe_activity);
		
		//moving the profile section to the top of the mTargets if needed
		if (Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId()))
		{
			String profileSection = Settings.getProfileSectionId();
			String[] targets = Settings.getGbsettingsRootTargets();
			int nbTargets = targets.length;
			mTargets = new ArrayList<String>();
			mTargets.add(profileSection);
			// Rebuilds the list with the profile id first and skips its original slot, so it never
			// appears twice; [news, profile, agenda] becomes [profile, news, agenda].
			for (int i = 0 ; i < nbTargets; i++)
			{
				if (!profileSection.contentEquals(targets[i]))
					mTargets.add(targets[i]);
			}
		}
		else
		{
			mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
		}
		mMenu = new SwipeMenuLayout(SwipeActivity.this);
		mContent = (ViewGroup) findViewById(R.id.swipe_menu_activity_background);
		ImageView background = (ImageView)findViewById(R.id.swipe_menu_activity_content);

		// The array keeps mTargets order, so a group position in the menu is also an index into
		// mTargets.
		mMenu.initUI(SwipeActivity.this,
						  mTargets.toArray(new String[mTargets.size()]),
					      new ExpandableListView.OnGroupClickListener() {

						    @Override
						    public boolean onGroupClick(ExpandableListView parent, View v,
						        int groupPosition, long id) {
						    	// In this layout mode the tapped row is shifted by one before use,
						    	// so a tap reported at position 0 acts on group 1 and
						    	// mTargets.get(1).
						    	if(Settings.getGbsettingsLoginHookuserprofile() && Settings.getGbsettingsRootMenuNoheader() && Settings.getGbsettingsRootMenuIscentered())
						    		groupPosition++;
								// An open group collapses; a closed group with children opens
								// alone after all others close; a group without children is a leaf
								// and opens its section with no sub-entry highlighted.
								if (parent.isGroupExpanded(groupPosition)) {
									parent.collapseGroup(groupPosition);
								} 
								else if (mMenu.getSwipeMenuAdapter().getChildrenCount(groupPosition) != 0) 
								{
									mMenu.closeAllGroups();
									parent.expandGroup(groupPosition);
								} 
								else 
								{
									mMenu.closeAllGroups();
									setSelectedSubindex(-1);
									switchMenuEntry(mTargets.get(groupPosition));
								}
								// Another row has just been acted on, so the header cell is
								// redrawn in its unselected state, with the profile picture when
								// row 0 shows one, otherwise with the plain icons.
								if (mMenu.mAdapter.showProfilePicture(0) && Settings.getGbsettingsRootMenuNoheader() && Settings.getGbsettingsRootMenuIscentered())
								{
									if (mMenu.mCellView != null)
									{
										mMenu.mCellView.refreshWithCustomImage(Languages.getMyAccount(),
												DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder),
												GBAppApiUser.instance().getProfilePictureUrl(), mMenu.mAdapter.mIconsOn[0], mMenu.mAdapter.mIconsOff[0]);
										mMenu.mCellView.setStillSelectedWithCustomImage(false);
									}
								}
								else if (Settings.getGbsettingsRootMenuNoheader() && Settings.getGbsettingsRootMenuIscentered())
								{
									if (Settings.getGbsettingsLoginHookuserprofile() && mMenu.mCellView != null)
									{
										mMenu.mCellView.refresh(Languages.getMyAccount(),
												mMenu.mAdapter.mIconsOn[0],mMenu.mAdapter.mIconsOff[0]);
										mMenu.mCellView.setStillSelected(false);
									}
									
								}
								// Returning true consumes the tap, so the list view does not also
								// run its own expand or collapse on top of the handling above.
								return true;
						    }
						    
						    
						  },
						  new View.OnClickListener(){
						    	
						    	@Override
						    	public void onClick(View v){
						    		// The header always opens the first target and draws itself
						    		// selected, using the profile picture variant when row 0 shows
						    		// a picture.
						    		mMenu.closeAllGroups();
									setSelectedSubindex(-1);
						    		switchMenuEntry(mTargets.get(0));
						    		if (mMenu.mAdapter.showProfilePicture(0))
						    		{
						    			mMenu.mCellView.refreshWithCustomImage(Languages.getMyAccount(),
						    					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder),
						    					GBAppApiUser.instance().getProfilePictureUrl(), mMenu.mAdapter.mIconsOn[0], mMenu.mAdapter.mIconsOff[0]);
						    			mMenu.mCellView.setStillSelectedWithCustomImage(true);
						    		}
						    		else
						    		{
						    			mMenu.mCellView.refresh(Languages.getMyAccount(),
						    					mMenu.mAdapter.mIconsOn[0],mMenu.mAdapter.mIconsOff[0]);
						    			mMenu.mCellView.setStillSelected(true);
						    		}
						    	}	
						    });
		/* Menu */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		mMenuSwipeSliding = new SlidingMenu(this);
		mMenuSwipeSliding.setMode(0);
		mMenuSwipeSliding.setTouchModeAbove(0);
		if(!Settings.getGbsettingsRootMenuNoshadow())
		{
			mMenuSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
			mMenuSwipeSliding.setShadowDrawable(R.drawable.little_swipe_border_gradient);
		}
		// The setting multiplies the screen width directly: 0.8 on a 1080-pixel screen gives a
		// menu 864 pixels wide.
		mMenuSwipeSliding.setBehindWidth(Math.round(screenWidth*Settings.getGbsettingsRootSwipeWidthPercentage()));
		mMenuSwipeSliding.setFadeDegree(0.35f);
		mMenuSwipeSliding.attachToActivity(this, 1);
		mMenuSwipeSliding.setBehindScrollScale(0.25f);
		mMenuSwipeSliding.setMenu(mMenu);
		
		String url = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
		// A configured image URL wins; only when it is null does the plain background color apply.
		if(url != null) {
			Drawable drawable = DataManager.instance().getSettingsDrawable(url);
			background.setImageDrawable(drawable);
		}else {
			background.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
		}

		//if it's the first launch, getIntent().getStringExtra("sectionId") = null, else it is the section we want to reopen.
		String sectionId = getIntent().getStringExtra("sectionId");
		String clickToCallSectionFromNotification = null;
		if (sectionId == null)
		{
			// Fresh launch: open the first regular section and set the initial highlight and
			// expanded group.
			sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
			//init states
			switchMenuEntryInit(sectionId);
		}

		else if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO
				||(Settings.getGbsettingsSectionsType(sectionId) == ModuleType.PROFILE && Settings.getGbsettingsLoginHookuserprofile()))
		{
			// A click-to or hooked profile section arriving through the intent is opened on top of
			// the first regular section, which is loaded first so something sits behind it.
			clickToCallSectionFromNotification = sectionId;
			sectionId =  getFirstNotClickToOrProfileSectionId(mTargets);
		}
		
		//case of click to call
		switchMenuEntry(sectionId);
		if (clickToCallSectionFromNotification != null)
			switchMenuEntry(clickToCallSectionFromNotification);
	}
	
	@Override
	public void onDestroy() {
		GBApplication.decrementNavigationDepth(); 
		super.onDestroy();
	}

	/**
	 * Returns null for an empty list. The loop reads index 0 twice before moving on, then walks
	 * forward until it finds a section that is neither click-to nor, with the profile hook on, a
	 * profile; with [A click-to, B normal] it returns B. If every entry qualifies, it stops when i
	 * reaches the size and returns the last entry.
	 */
	private String getFirstNotClickToOrProfileSectionId(ArrayList<String> targets)
	{
		if(targets.size()>0)
		{
			String sectionId = targets.get(0);
			int i = 0;
			while ((Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO 
					|| (Settings.getGbsettingsLoginHookuserprofile() && Settings.getGbsettingsSectionsType(sectionId) == ModuleType.PROFILE))
						&& i < targets.size())
			{
				sectionId = targets.get(i);
				i++;
			}
			return sectionId;
		}
		else 
			return null;
		
	}
	
	
	public void toggleMenu(){
		mMenuSwipeSliding.toggle();
	}
	
	@Override 
	public void switchMenuEntry(String sectionId) 
	{
		super.switchMenuEntry(sectionId);
		// Click-to sections leave the highlight on the section that was showing before.
		if (Settings.getGbsettingsSectionsType(sectionId) != ModuleType.CLICKTO)
			setSelectedIndex(mTargets.indexOf(sectionId));
		mMenuSwipeSliding.showContent();
	}
	
	@Override
	public void switchSwipeCategorieEntry(String sectionId, int subsectionIndex) {
		super.switchSwipeCategorieEntry(sectionId, subsectionIndex);
		mMenuSwipeSliding.showContent();
	}
	
	/**
	 * Calls the base class directly, bypassing this class's override, so the highlight is set by
	 * InitSelectedStates instead.
	 */
	private void switchMenuEntryInit(String sectionId) {
		super.switchMenuEntry(sectionId);
		mMenuSwipeSliding.showContent();
		InitSelectedStates(mTargets.indexOf(sectionId));
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Sets the index without notifying the adapter; only when that group has children is it
	 * expanded and its first sub-entry highlighted, which then triggers the redraw.
	 */
	public void InitSelectedStates(int index) {
	 	selectedIndex = index;
		if(mMenu.getSwipeMenuAdapter().getChildrenCount(index) != 0) {
			mMenu.getSwipeMenuExpandableListView().expandGroup(index);
			setSelectedSubindex(0);
		}
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// Redraws the menu rows so the highlight follows the new index.
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}

	public void setSelectedSubindex(int position) {
		selectedSubindex = position;
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();		
	}
	
	public int getSelectedSubindex() {
		return selectedSubindex;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	public void updateSectionsList()
	{
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}

	@Override
	public void loginSuccessful() {
		super.loginSuccessful();
		// Redraws the menu once the base class has handled the login.
		updateSectionsList();
	}	
	
}
