/*
 * Base home screen that hosts a section menu and an optional full-screen overlay, and tracks app
 * sessions. onCreate sets the root layout and keeps its container; subclasses inflate their own
 * menu into that container after calling super. onStart and onStop raise and lower an
 * application-wide counter so that stats tracking starts when the app comes to the foreground and
 * stops when it goes to the background. onResume and the login and logout callbacks all run
 * manageOverlayFragments, which shows, swaps or removes the login or not-authorized overlay tagged
 * "OVERLAY".
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.FragmentFactory;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.social.UserLoginFragment;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class HomeBaseActivity extends FragmentActivity implements UserLoginFragment.GBUserApiLoginListener, UserNotAuthorizedClassicFragment.NotAuthorizedLogoutListener
{
    /**
     * Set in onCreate. Subclasses inflate their content into it, and its id is the target of every
     * overlay transaction.
     */
    protected ViewGroup mMainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relative_root_view);
        mMainContainer = (ViewGroup) findViewById(R.id.root_container);
    }

    public void goToSection(String sectionId)
    {
        // Click-to sections run their link action here and never leave this screen. Every other
        // type opens HomeRootActivity, which reads the "sectionId" extra to pick its entry.
        if(Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO)
        {
            GBLinksManager.instance().manageClickToCallLink(this, sectionId);
        }
        else
        {
            Intent intent = new Intent(HomeBaseActivity.this, HomeRootActivity.class);
            intent.putExtra("sectionId", sectionId);
            startActivity(intent);
            overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
        }
    }

    @Override
    public void onStart()
    {
        // Incremented before the check because, in the usual lifecycle order, a newly opened
        // activity starts before the old one stops, so the counter only reaches 0 when nothing is
        // visible.
        GBApplication.incrementCounter();
        //if the stats manager is not tracking yet then start tracking a new session
        if(StatsManager.getInstance().getIfStatManagerIsTracking() == false)
        {
            StatsManager.getInstance().startTracking();
            //check if the interstitial ad must show
            long timeLeft = StatsManager.getInstance().getTimeInBackground();
            // The stored value is compared with the current clock as a millisecond timestamp. For
            // example, a value 15000 ms in the past shows the ad, a value 4000 ms in the past does
            // not, and 0 (nothing recorded) always shows it.
            if(timeLeft == 0 || System.currentTimeMillis() - timeLeft > 10000)
            {
                startActivity(new Intent(this, AdInterstitialActivity.class));
                overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
            }
        }

        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Decremented first so that the check below sees 0 only when this was the last started
        // activity.
        GBApplication.decrementCounter();
        //if actcount == 0 then application is going background
        if(GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();

        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        StatsManager.getInstance().trackPageView("HomeMenu");

        // Facebook app events, only when credentials are available
        if (FacebookSharer.hasValidCredentials())
        {
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }

        // Run on every resume because the login state can change while another screen is in front.
        manageOverlayFragments();
    }

    public void manageOverlayFragments()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OVERLAY");
        // The login overlay takes precedence, and only applies in restricted mode. Otherwise the
        // not-authorized overlay is used, and null means no overlay is wanted.
        SimpleNavbarFragment fragmentToDisplay = null;
        // The section is login view
        if (GBApiUserManager.instance().showRootLoginView()  && Settings.getGbsettingsIsrestricted())
            fragmentToDisplay = FragmentFactory.createLoginFragment("none", this, false);
        else if (GBApiUserManager.instance().showUnauthorizedScreen("root"))
            fragmentToDisplay = FragmentFactory.createNotAuthorizedFragmentNavbarFragment("root", false, this);

        // An existing overlay is touched only when its own condition has ended. It is then
        // replaced by the newly wanted overlay, or removed if none is wanted. While its condition
        // still holds it stays as it is.
        if (fragment != null)
        {
            if(fragment instanceof UserLoginFragment && !GBApiUserManager.instance().showRootLoginView())
            {
                // login screen is no more needed
                if(fragmentToDisplay != null)
                    showOverlayFragment(fragmentToDisplay);
                else
                    removeOverlayFragment(fragment);
            }
            else if(fragment instanceof UserNotAuthorizedClassicFragment && !GBApiUserManager.instance().showUnauthorizedScreen("root"))
            {
                // limited screen is no more needed
                if(fragmentToDisplay != null)
                    showOverlayFragment(fragmentToDisplay);
                else
                    removeOverlayFragment(fragment);
            }
        }
        else if (fragmentToDisplay != null)
        {
            // No overlay is present yet, so the wanted one is added.
            showOverlayFragment(fragmentToDisplay);
        }

    }

    @Override
    public void loginSuccessful()
    {
        // A successful login can end the need for either overlay, so the same decision is re-run.
        manageOverlayFragments();
    }

    @Override
    public void onLogoutDone()
    {
        manageOverlayFragments();
    }

    public void showOverlayFragment(Fragment fragmentOverlay)
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // The "OVERLAY" tag is what manageOverlayFragments looks up, and replace swaps out any
        // fragment already added to the container.
        ft.replace(mMainContainer.getId(), fragmentOverlay,"OVERLAY");

        ft.commit();
    }

    public void removeOverlayFragment(Fragment fragmentOverlay)
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.remove(fragmentOverlay);

        ft.commit();
    }
}
