package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.FragmentFactory;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.social.UserLoginFragment;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.HashMap;
import java.util.Stack;

/**
 * This activity is never used directly but subclassed by {@link HomeRootActivity} and {@link TabBarRootActivity}.
 * 
 * This is the hearth of the navigation structure of this app.
 * 
 */
public abstract class RootActivity extends FragmentActivity implements UserLoginFragment.GBUserApiLoginListener , UserNotAuthorizedClassicFragment.NotAuthorizedLogoutListener 
{
	static final String TAG=RootActivity.class.getSimpleName();
	
	protected String   			mCurrentMenuEntry = "none";
	public  ViewGroup  			mContent;
	
	protected HashMap<String, Stack<Fragment>> mStacks;
	
	private int              	mTabbarIndex = -1;
	
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// mStacks is built before super.onCreate, which may restore and attach fragments.
		mStacks = new HashMap<String, Stack<Fragment>>();

		super.onCreate(savedInstanceState);
	}
	
	
	

	/**
	 * Replace the content with the fragment, optionally saving it in the stack of the given section
	 * @param tag : the section whose stack is used
	 * @param fragment
	 * @param animate : if true, transitions are used
	 * @param add : says if we have to add or not the fragment in the stack
	 */
	private void pushFragments(String tag, Fragment fragment, boolean animate, boolean add){
		if(add) { 
			// The stack for tag must already exist or this throws; every caller that saves creates
			// it first.
			mStacks.get(tag).push(fragment); 
			GBLog.d(TAG, "We save fragment");
		    
		}
		else{
			GBLog.d(TAG, "We don't save fragment");

		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft= manager.beginTransaction();
		
		if(animate){
			ft.setCustomAnimations(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, 
					R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
		}

		// Ne pas ajouter dans la back stack si le fragment est celui de la sign in ou de la oauth page 
		// ou si l'on a déjà un login fragment
		if(!(fragment instanceof UserLoginFragment) && !(fragment instanceof UserNotAuthorizedClassicFragment)  )
		{
		 
				ft.replace(mContent.getId(),fragment);
				// Section screens join the back stack only while no section overlay is shown, so
				// Back never returns to a screen hidden behind a login or not-authorized overlay.
				if(manager.findFragmentByTag("SECTION_OVERLAY") == null )
					ft.addToBackStack(null);
		}
		else
			ft.replace(mContent.getId(),fragment,"SECTION_OVERLAY");
		

		ft.commit();
	}
	
	
	/**
	 * Remove the last element of the manager and of the stack 
	 */
	public void popFragments()
	{
		mStacks.get(mCurrentMenuEntry).pop();	
		getSupportFragmentManager().popBackStack();
		// The back stack may end on another section's screen: show this section's top
		if (!mStacks.get(mCurrentMenuEntry).isEmpty()) {
			Fragment top = mStacks.get(mCurrentMenuEntry).lastElement();
			// popBackStack is asynchronous, so pending transactions are run first; otherwise
			// findFragmentById would still report the fragment being removed.
			getSupportFragmentManager().executePendingTransactions();
			// The top may have been hidden by pushFragment, so it is shown as well as put back in
			// place.
			if (getSupportFragmentManager().findFragmentById(mContent.getId()) != top || top.isHidden())
				getSupportFragmentManager().beginTransaction().replace(mContent.getId(), top).show(top).commit();
		}
		
		// Reset the menu entry when we go back to section list 
		if(this instanceof TabBarRootActivity &&  mTabbarIndex >= 4 && mStacks.get(mCurrentMenuEntry).isEmpty()) {
			// Once a tab at index 4 or above runs out of screens, the activity falls back to the
			// "others" entry.
			mTabbarIndex = -1;
			mCurrentMenuEntry = "others";
		}
	}
	
	
	
	
	@Override
	public void onBackPressed() 
	{ 		
		// An entry with no stack, such as the initial "none", closes the activity.
		if (mStacks.get(mCurrentMenuEntry) == null || mStacks.get(mCurrentMenuEntry).size() == 0 )
			finish();
		
		else if(mStacks.get(mCurrentMenuEntry).size() == 1 && 
				(!(this instanceof TabBarRootActivity) || 
				  (this instanceof TabBarRootActivity && (mTabbarIndex <= 4 || mCurrentMenuEntry == "others")))) {
			// With one screen left, the activity closes unless it is a tab bar whose index is
			// above 4 and whose entry is not "others"; only that case pops back to the section
			// list.
			finish();
		}
		
		else {
			popFragments();
			
			// Si on a pas de sommaire : on ferme l'appli
			if(this instanceof HomeRootActivity)
				finish();
		}
	}
	
	
	/**
	 * Open the given section (or its login / not authorized screen) with a transition and save it in its stack.
	 * Click-to sections open their link instead.
	 * @param menuId 
	 * 			is the id of the section
	 * 
	 */
	public void showSectionOrCategories(String menuId) 
	{
		if(Settings.getGbsettingsSectionsType(menuId) == SettingsConstants.ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(this, menuId); // We open the corresponding link
			return; 
		}
		else 
			mCurrentMenuEntry = menuId;
		
		boolean hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(menuId) && Settings.getGbsettingsSectionsSubsectionsCount(menuId) > 0;			
		int categPageToShow = (hasSubsections ? 0:-1);
		SimpleNavbarFragment list = null;
		
		// Stack the fragment to the corresponding array in the map
		if (GBApiUserManager.instance().showLoginViewForSection(menuId) && Settings.getGbsettingsSectionsIsrestrictedWithPath(menuId))
			list = FragmentFactory.createLoginFragment(menuId, this, true);
		else if (GBApiUserManager.instance().showUnauthorizedScreen(menuId))
			list = FragmentFactory.createNotAuthorizedFragmentNavbarFragment(menuId,true, this);
		else 
			list = FragmentFactory.createSimpleNavbarFragment(menuId, categPageToShow, true);

		list.showBackButton(true);
		// The stack is created here because pushFragments saves into it.
		if(mStacks.get(menuId) == null){
			mStacks.put(menuId, new Stack<Fragment>());
			GBLog.d(TAG, "Stack for this index doesn't exist. Creation");
	    }

		pushFragments(mCurrentMenuEntry, list, true, true);
	}
	
	
	public void switchSwipeCategorieEntry(String menuId, int categPageToShow)
	{
		if(Settings.getGbsettingsSectionsType(menuId) == SettingsConstants.ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(this, menuId); // We open the corresponding link
			return; 
		}
		else 
			mCurrentMenuEntry = menuId;
		
		Fragment fragment = null;
		boolean stack = false;
		
		if(mStacks.get(menuId) == null){
			mStacks.put(menuId, new Stack<Fragment>());
			GBLog.d(TAG, "Stack for this index doesn't exist. Creation");
	    }
		
		if (GBApiUserManager.instance().showLoginViewForSection(menuId) && Settings.getGbsettingsSectionsIsrestrictedWithPath(menuId))
			fragment = FragmentFactory.createLoginFragment(menuId, this, true);
		else if (GBApiUserManager.instance().showUnauthorizedScreen(menuId))
			fragment = FragmentFactory.createNotAuthorizedFragmentNavbarFragment(menuId,true, this);
		else if(mStacks.get(menuId).empty())
		{
			GBLog.d(TAG, "List fragment creation");
			fragment = FragmentFactory.createSimpleNavbarFragment(menuId, categPageToShow, true);
			stack = true;
		}
		else {
			GBLog.d(TAG, "Fragment already exists");
			fragment = mStacks.get(mCurrentMenuEntry).lastElement();
		
			if(fragment instanceof SimpleNavbarPagerFragment)
				((SimpleNavbarPagerFragment)fragment).notifyChangeSubsection(categPageToShow);
			else
				((SimpleNavbarListFragment)fragment).notifyChangeSubsection(categPageToShow);
		}
		
		pushFragments(mCurrentMenuEntry, fragment, false, stack);
		
		StatsManager.getInstance().trackPageView("Section");
		StatsManager.getInstance().trackEvent("Section", "Did Appear", Settings.getGbsettingsSectionsTitle(menuId));
	}

	
	/**
	 * Switch between the PagerFragment that hold an entire section an the ListFragment which is a big grid/list of elements 
	 * @param menuId
	 */
	public void switchMenuEntry(String menuId) 
	{
		if(Settings.getGbsettingsSectionsType(menuId) == SettingsConstants.ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(this, menuId); // We open the corresponding link
			return; 
		}
		else 
			mCurrentMenuEntry = menuId;
		
		Fragment fragment = null;
		boolean stack = false;
		
		if(mStacks.get(menuId) == null){
			mStacks.put(menuId, new Stack<Fragment>());
			GBLog.d(TAG, "Stack for this index doesn't exist. Creation");
	    }
		
		if (GBApiUserManager.instance().showLoginViewForSection(menuId) && Settings.getGbsettingsSectionsIsrestrictedWithPath(menuId))
			fragment = FragmentFactory.createLoginFragment(menuId, this, true);
		else if (GBApiUserManager.instance().showUnauthorizedScreen(menuId))
			fragment = FragmentFactory.createNotAuthorizedFragmentNavbarFragment(menuId,true, this);

		else if(mStacks.get(menuId).empty() || mStacks.get(menuId).lastElement() instanceof UserLoginFragment) {
			if(!mStacks.get(menuId).empty())
				mStacks.get(menuId).pop();
			GBLog.d(TAG, "List fragment creation");
			// With an integer count, ">= 1" is the same test as "> 0" in showSectionOrCategories.
			boolean hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(menuId) && Settings.getGbsettingsSectionsSubsectionsCount(menuId) >= 1;			
			int categPageToShow = (hasSubsections ? 0:-1);
			fragment = FragmentFactory.createSimpleNavbarFragment(menuId, categPageToShow, true);
			stack = true;
		}
		else {
			GBLog.d(TAG, "Fragment already exists");
			fragment = mStacks.get(mCurrentMenuEntry).lastElement();
		}
		
		pushFragments(mCurrentMenuEntry, fragment, false, stack);
		
		StatsManager.getInstance().trackPageView("Section");
		StatsManager.getInstance().trackEvent("Section", "Did Appear", Settings.getGbsettingsSectionsTitle(menuId));
	}

	
	
	@Override
	/**
	 *  We need to forward the onActivityResult event to the Facebook session and the FacebookSharer manager.
	 **/
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		GBLog.d(TAG, "root onActivityResult");
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		// Only request code 100, when not cancelled and while logged on Facebook, leads to the
		// permission check.
		if (requestCode == 100) {
			if(resultCode != RESULT_CANCELED)
				if(FacebookSharer.getInstance().isLoggedOnFacebook()) {
					GBLog.d(TAG, "root reauth");
					FacebookSharer.getInstance().checkForPermissions();
				}
			}
	}
	
	@Override
	public void onStart() 
	{
		// The counter is raised before the tracking check, so it pairs with the decrement in
		// onStop across activities.
		GBApplication.incrementCounter();
		
		if(!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
			long time_on_background = StatsManager.getInstance().getTimeInBackground();
			// The interstitial shows when no background time is recorded or the app was away more
			// than 10000 ms; coming back after 12 s shows it, after 8 s does not.
			if( time_on_background == 0 || (System.currentTimeMillis() - time_on_background) > 10000L) {
				startActivity( new Intent(this, AdInterstitialActivity.class) );
				overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
			}
		}	
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop() 
	{
		GBApplication.decrementCounter();
		
		// A counter of 0 means no activity of the app is started, so tracking stops only when the
		// whole app goes to the background.
		if(GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
		
	}

	@Override 
	public void onResume() 
	{
		super.onResume();
		StatsManager.getInstance().trackPageView("Section");

		if(FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		
		refreshSectionsFragment();
		manageAppOverlayFragments();
	}
	

	public void pushFragment(String tag, Fragment fragment, int enter, int exit, int enter2, int exit2)
	{
		// lastElement throws on an empty stack, so this needs at least one screen already saved
		// for tag.
		Fragment lastFragment = mStacks.get(tag).lastElement();
		
		mStacks.get(tag).push(fragment);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft= manager.beginTransaction();
		ft.setCustomAnimations(enter, exit, enter2, exit2);

		// The previous screen is hidden rather than replaced, so it keeps its state and
		// popFragments can show it again.
		ft.hide(lastFragment);
		ft.add(mContent.getId(),fragment);
		ft.addToBackStack(null);
		ft.commit();
		
		
		}
	
	public void setTabbarIndex(int index)
	{
		mTabbarIndex = index;
	}
	
	// GBUserApiLogin methods...
		
	public void loginSuccessful()
	{
		GBLog.i(TAG, "login successful");
		// The app-wide overlay is checked first so a restricted app drops its root login screen
		// before the section is rebuilt.
		if(Settings.getGbsettingsIsrestricted())
			manageAppOverlayFragments();
		
		// Rebuilding the current entry replaces the login screen left on its stack.
		switchMenuEntry(mCurrentMenuEntry);
	
	}
	
	

	
	
	/// Refresh fragments
	
	
	/**
	 * Replace a sectionPager with a Login or NotAuthorized screen on resuming the sectionPager
	 */
	private void refreshSectionsFragment()
	{
		GBLog.i(TAG, "refeshing fragment");
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SECTION_OVERLAY");
		
		//If we display an overlay to this fragment, refresh it if mandatory
		if(fragment != null) {
			// An overlay still required is left as is; one no longer required is swapped for the
			// section content.
			if (fragment instanceof UserLoginFragment && !GBApiUserManager.instance().showLoginViewForSection(mCurrentMenuEntry)) {
				switchMenuEntry(mCurrentMenuEntry);
			}
			else if (fragment instanceof UserNotAuthorizedClassicFragment && !GBApiUserManager.instance().showUnauthorizedScreen(mCurrentMenuEntry))
				switchMenuEntry(mCurrentMenuEntry);
			else
				return;
		}
		
		// We display a Login or Unauthorized overlay to a non connected logged in user 
		else {
					
			SimpleNavbarFragment securedFragment = null;

			if (GBApiUserManager.instance().showLoginViewForSection(mCurrentMenuEntry) && Settings.getGbsettingsSectionsIsrestrictedWithPath(mCurrentMenuEntry))
				securedFragment = FragmentFactory.createLoginFragment(mCurrentMenuEntry, this, true);
			else if (GBApiUserManager.instance().showUnauthorizedScreen(mCurrentMenuEntry))
				securedFragment = FragmentFactory.createNotAuthorizedFragmentNavbarFragment(mCurrentMenuEntry ,true, this);
			
			if(securedFragment != null)
				pushFragments(mCurrentMenuEntry, securedFragment, false, false);
		}
	}
	
		
	//////////////////////////////////////////////////////////////
	
	protected void manageAppOverlayFragments()
	{
		GBLog.i(TAG, "Test if we need to display an app overlay");
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("APP_OVERLAY");
		SimpleNavbarFragment securedFragment = null;

		// We have to display a login screen if we must login by url or if we have to display the all app authentication
		if ( GBApiUserManager.instance().showRootLoginView() && Settings.getGbsettingsIsrestricted())
			securedFragment = FragmentFactory.createLoginFragment("none", this, false);
		else if ( GBApiUserManager.instance().showUnauthorizedScreen("root")) // Or the root unauthorized screen
			securedFragment = FragmentFactory.createNotAuthorizedFragmentNavbarFragment("root",false, this);
			
		// If we already display an overlay...
		if(fragment != null) {
			// An existing overlay that is no longer required is replaced by the other overlay if
			// that one applies, or removed otherwise.
			if (fragment instanceof UserLoginFragment && !GBApiUserManager.instance().showRootLoginView()) {
				if(securedFragment != null)
					showAppOverlayFragment(securedFragment);
				else
					removeAppOverlayFragment(fragment);
			}
			else if (fragment instanceof UserNotAuthorizedClassicFragment && !GBApiUserManager.instance().showUnauthorizedScreen("root")){
				if(securedFragment != null)
					showAppOverlayFragment(securedFragment);
				else
					removeAppOverlayFragment(fragment);
			}
		}

		// We display a Login or Unauthorized overlay to a non connected logged in user 
		else if(securedFragment != null)
			showAppOverlayFragment(securedFragment);
	}
	
	public void showAppOverlayFragment(Fragment fragmentOverlay) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// The app overlay replaces android.R.id.content, covering the whole activity rather than
		// only mContent.
		ft.replace(android.R.id.content, fragmentOverlay,"APP_OVERLAY");
		ft.commit();
	}
	
	public void removeAppOverlayFragment(Fragment fragmentOverlay) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.remove(fragmentOverlay);
		ft.commit();
	}

	//////////////////////////////////////////////////////////////
	
	
	
	@Override
	public void onLogoutDone() 
	{
		refreshSectionsFragment();
		manageAppOverlayFragments();
	
	}

	
	public interface SubsectionChangeListener
	{
		public void notifyChangeSubsection(int categPageToShow);
	}
	
	public interface SortingChangeListener
	{
		public void notifyChangeSorting(int categPageToShow);
	}


}
