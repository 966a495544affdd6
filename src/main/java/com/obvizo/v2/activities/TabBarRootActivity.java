package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.views.TabbarRootMenu;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TabBarRootActivity extends RootActivity
{
	private TabbarRootMenu mTabbarMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The layout, mContent and the tab bar are set up before super.onCreate runs, so they
		// already exist during the base class setup.
		setContentView(R.layout.tabbar_root_activity);
		mContent = (ViewGroup) findViewById(R.id.root_tabbar_content);
		mTabbarMenu = (TabbarRootMenu)findViewById(R.id.root_tabbar_menu);

		ArrayList<String> targets;
		//get the sectionsIds 
		if(Settings.getGbsettingsRootTargets() != null) 
			targets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
		else
			targets = new ArrayList<String>();
		
		//initialize the tabbarMenu UI
		mTabbarMenu.initUI(this, targets);
		
		super.onCreate(savedInstanceState);
		GBApplication.incrementNavigationDepth();
		
		//if it's the first launch, getIntent().getStringExtra("sectionId") = null, else it is the section we want to reopen.
		String sectionID = getIntent().getStringExtra("sectionId");
		
		// As in the swipe menu, a click-to section from the intent is shown only after a regular
		// section has been loaded.
		String clickToCallSectionFromNotification = null;
		if (sectionID == null)
		{
			sectionID = getFirstNotClickToSectionId(targets);
		}
		else if (Settings.getGbsettingsSectionsType(sectionID) == ModuleType.CLICKTO)
		{
			clickToCallSectionFromNotification = sectionID;
			sectionID = getFirstNotClickToSectionId(targets);
		}
		
		int menuIndexEntry = targets.indexOf(sectionID);
		
		// When the entry belongs to the "others" tab, that tab is selected and the section is
		// shown inside it. Otherwise its own tab is selected.
		if (mTabbarMenu.setTabbarRootMenuItemStillSelectedAtAndReturnIsOther(menuIndexEntry))
		{
			setTabbarIndex(4);
			switchMenuEntry("others");
			showSectionOrCategories(sectionID);
		}
		else
		{
			//update the default tab and update fragments
			setTabbarIndex(menuIndexEntry);
			switchMenuEntry(sectionID);
		}

		// case of click to call from notification
		if (clickToCallSectionFromNotification != null)
			switchMenuEntry(clickToCallSectionFromNotification);
	}
	
	@Override
	public void onDestroy() {
		// This balances the increment in onCreate.
		GBApplication.decrementNavigationDepth(); 
		super.onDestroy();
	}
	
	
	// find first section that is not clickTo in targets. Input: targets (tab bar modules). Output: Id of the first found section.
	private String getFirstNotClickToSectionId(ArrayList<String> targets)
	{
		String sectionID = null;
		if(targets.size()>0)
		{
			sectionID = targets.get(0);
			int i = 0;
			// Returns null for an empty list. If every target is click-to, the last one is
			// returned.
			while (Settings.getGbsettingsSectionsType(sectionID) == ModuleType.CLICKTO
						&& i < targets.size())
			{
				sectionID = targets.get(i);
				i++;
			}
		}
		return sectionID;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
