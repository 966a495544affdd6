/*
 * Shows a full-screen splash ad, closes itself on a timer, and may ask the user to rate the app
 * before it really finishes. onCreate starts AdsSplashManager, and its callbacks either add the ad
 * view and reset the timer, or end the activity. onResume arms a 15-second fallback timer. Every
 * close path calls finish(), which is overridden to run the rating-popup check first; only
 * super.finish() truly closes the activity, and the dialog buttons call it directly. onStart and
 * onStop keep the app-wide activity counter and stats tracking in step.
 */
package com.obvizo.v2.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.ads.AdsSplashManager;
import com.obvizo.v2.data.ads.adtech.AdtechHandler;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.dialogs.DefaultDialogFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.VersionUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class AdInterstitialActivity extends FragmentActivity implements AdsManagerListener.AdsSplashManagerListener
{
	/**
	 * Every timer path posts or removes this same runnable, so one removeCallbacks call cancels
	 * whichever delay is pending.
	 */
	private Handler 		mHandler;
	private Runnable 		mActivityRunnable;

	private ImageView		closeButton;
	private RelativeLayout	splashAd;

	private static final String TAG = AdInterstitialActivity.class.getSimpleName();

	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.ad_interstital_activity);

		 mHandler 			= new Handler();
		 // Calls the overridden finish, so a timeout still goes through the rating-popup check.
		 mActivityRunnable	= new Runnable()
		 {
			@Override
			public void run()
			{
				GBLog.v(TAG, "Runnable will finish activity or remove splash");
				finish();
			}
		};

		closeButton	= (ImageView)findViewById(R.id.close_splash_button);

		// Also goes through the overridden finish, so a tap may open the rating popup instead of
		// closing the activity.
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		splashAd = (RelativeLayout)findViewById(R.id.splash_ad);

		GBLog.i(TAG, "Lauching splash manager");

		// The activity is passed as both context and listener; the manager reports back through
		// onSplashExists, onSplashFailed and onClosedAd.
		new AdsSplashManager(this, this);
	 }
	
	 @Override
	 public void onStart()
	 {
        // Paired with the decrement in onStop, so the counter reflects started activities; global
        // tracking starts only if it is not already running.
        GBApplication.incrementCounter();

        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
        {
            StatsManager.getInstance().startTracking();
        }

        StatsManager.getInstance().startTrackingExternStats(this);

		super.onStart();
	 }

	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 
		 // Fallback delay of 15000 ms, so the activity still closes if no splash callback ever
		 // arrives.
		 if(mHandler != null && mActivityRunnable != null)
			 mHandler.postDelayed(mActivityRunnable, 15000);
		 else
			 finish();
	 }

	 @Override
	 public void onStop()
	 {
        GBApplication.decrementCounter();

        // Global tracking stops only when the shared counter drops back to 0.
        if (GBApplication.getCounterStateForBackground() == 0)
        {
            StatsManager.getInstance().stopTracking();
        }

        StatsManager.getInstance().stopTrackingExternStats(this);

		super.onStop();
	 }

	@Override
	public void onSplashExists(View v, boolean needCustomCloseButton, boolean needTimer, AbstractAdHandler handler)
	{
		// Cancels the 15-second fallback; a new 5000 ms delay is posted only when needTimer is
		// true, otherwise the ad stays until it is closed.
		if(mHandler != null && mActivityRunnable != null)
			mHandler.removeCallbacks(mActivityRunnable);

		if(v != null)
		{
			// An AdtechHandler is given this activity; other handler types are used as they are.
			if(handler instanceof AdtechHandler)
				((AdtechHandler)handler).setActivity(this);

			final boolean closeButton = needCustomCloseButton;
			final View    adView      = v;

			// The view changes are posted to the UI thread, since views may only be touched there.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					splashAd.addView(adView);

					// Raised above the ad view just added, so it stays clickable over the ad.
					if(closeButton)
					{
						AdInterstitialActivity.this.closeButton.setVisibility(View.VISIBLE);
						AdInterstitialActivity.this.closeButton.bringToFront();
					}
				}
			});
		}

		if(needTimer && mHandler != null && mActivityRunnable != null)
		{
			mHandler.postDelayed(mActivityRunnable, 5000);
		}
	}

	    @Override
	    public void onSplashFailed() {
	    	if(mHandler != null && mActivityRunnable != null)
	    	{
	    		GBLog.d(TAG, "Removing Callback in splash failed");
	    		mHandler.removeCallbacks(mActivityRunnable);
	    	}

	        finish();
	    }


	    @Override
	    public void onClosedAd() {
	    	if(mHandler != null && mActivityRunnable != null)
	    	{
	    		GBLog.d(TAG, "Removing Callback in splash closed");
	    		mHandler.removeCallbacks(mActivityRunnable);
	    	}

	    	finish();
	    }

		@Override
		public void finish() {
			showPopupOrFinish();
		}

	   private void showPopupOrFinish()
	    {
	        // The popup shows only when it is enabled, the start count has reached the rate and it
	        // is not disabled; for example, with a rate of 5, a count of 4 closes at once and a
	        // count of 5 shows the dialog.
	        SharedPreferences appStartPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.APP_START_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	        int startCount = appStartPreferences.getInt("GB_START_COUNT", 0);
	        int popupLaunchingRate = Settings.getGbsettingsRatingpopupLaunchingrate();
	        boolean ratingPopupEnabled = Settings.getGbsettingsRatingpopupEnabled();
	        boolean popupDisabled = appStartPreferences.getBoolean("GB_DISABLE_POPUP", false);

	        // Only the local copy is cleared; the stored flag is left unchanged.
	        if (VersionUtils.wasAppUpdated(this))
	        {
	            // After an app update the popup may be shown again
	            popupDisabled = false;
	        }

	        if (ratingPopupEnabled && startCount >= popupLaunchingRate && !popupDisabled)
	        {
	        	displayLikeDialog();
	        }
	        else
	        {
	            super.finish();
	        }
	    }

	    private void displayLikeDialog()
	    {
	    	// If the activity is already finishing, no dialog is added.
	    	if (!isFinishing())
	    	{
		    	String title = Settings.getGbsettingsRatingpopupPopupliketitle();
				String text = Languages.getPopupLikeText();
				String buttonLike = Languages.getYes();
				String buttonNotLike = Languages.getNo();

				DefaultDialogFragment newFragment = DefaultDialogFragment.newInstance(title, text, buttonLike, buttonNotLike);

				// "Yes" leads to the rating dialog, while "No" offers a feedback mail when an
				// address is configured, then disables the popup and closes.
				newFragment.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						displayRateDialog();
					}
				});

	        	newFragment.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String mail = Settings.getGbsettingsRatingpopupEmail();
						if (mail != null && mail.length() > 0)
							IntentUtils.sendMail(AdInterstitialActivity.this, "App Feedback", "", mail);

						stopShowingPopup();
						// Calling super.finish bypasses the override, so the popup check does not
						// run again.
						AdInterstitialActivity.super.finish();
					}
				});


				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(newFragment, "");
				// Allowing state loss lets the dialog be added even after the activity state has
				// been saved.
				transaction.commitAllowingStateLoss();
	    	}
	    }

	    private void stopShowingPopup()
		{
			SharedPreferences appStartPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.APP_START_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			// Once this flag is stored, showPopupOrFinish closes directly unless the app was
			// updated.
			appStartPreferences.edit().putBoolean("GB_DISABLE_POPUP", true).apply();
		}

	    private void displayRateDialog()
	    {
	    	String title = Settings.getGbsettingsRatingpopupPopupratetitle();
			String text = Languages.getPopupRateText();
			String laterText = Languages.getPopupAskLaterText();
			String yesText = Languages.getYes();
			String noText = Languages.getNo();

			// Three buttons: rate opens the store URL and disables the popup; no disables it;
			// later closes without disabling, so the popup can appear on a later run.
			DefaultDialogFragment newFragment = DefaultDialogFragment.newInstance(title, text, yesText, noText, laterText);

			newFragment.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String url = Utils.getAppUrlInStore();

					IntentUtils.doActionView(AdInterstitialActivity.this, url);
					stopShowingPopup();
					AdInterstitialActivity.super.finish();
				}
			});


        	newFragment.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					stopShowingPopup();
					AdInterstitialActivity.super.finish();
				}
			});

			newFragment.setOnNeutralButtonClickListener(new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					AdInterstitialActivity.super.finish();
				}
			});

        	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(newFragment, "");
			transaction.commitAllowingStateLoss();
	    }

}
