/*
 * Shows the splash screen while DataManager initializes, then sends the user to the configured
 * home screen. onCreate registers the activity as the init listener. onInitProgress reveals and
 * advances the progress bar. onInitDone then runs the post-init work in a set order: formatters,
 * the rating-popup launch counter, navigation paths, stats, ads, and finally the choice of home
 * activity from the root type. A launch from a notification or from a custom-scheme deep link
 * replaces or extends that intent before it is started, and a notification id also fires a
 * background push-link request.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsStrategy;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.HashMap;
import java.util.Map;

public class SplashscreenActivity extends Activity implements IDataManager.InitListener {
    private static final String TAG = SplashscreenActivity.class.getSimpleName();
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashcreen_activity);

        // Sandbox builds swap the layout's static splash image for a bitmap supplied by the
        // application.
        if (GBApplication.isSandboxApp()) {
            ((ImageView)findViewById(R.id.splashcreen_image)).setImageBitmap(GBApplication.getAppSplashscreen());
        }

        mProgress = (ProgressBar) findViewById(R.id.progress);
        // Initialization reports back through onInitProgress and onInitDone, and those callbacks
        // use mProgress, so mProgress has to be assigned before this call.
        DataManager.instance().init(this);
    }

    /**
     * Keeps a launch counter that cycles from 0 to the configured launching rate, so the stored
     * value returns to 0 once every rate+1 launches; nothing is written while the rating popup is
     * disabled.
     */
    private void updateRateDialogPreferences() {
        if (Settings.getGbsettingsRatingpopupEnabled()) {
            SharedPreferences preferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.APP_START_SHARED_PREFERENCES, MODE_PRIVATE);
            int startCount = preferences.getInt("GB_START_COUNT", 0);
            startCount++;
            int popupInterval = Settings.getGbsettingsRatingpopupLaunchingrate();
            // popup interval is a number of launch, we have to set mod 0 when the launch count matches LaunchingRate, that's why we add 1
            int updatedStartCount = startCount % (popupInterval+1);
            // commit() writes synchronously, so the new count is on disk before the next activity
            // starts.
            preferences.edit().putInt("GB_START_COUNT", updatedStartCount).commit();

        }
    }

    @Override
    public void onInitDone(boolean initOk) {
        if (initOk) {

            //Reinit formatters with currentLocale
            Utils.reinitFormatters();

            // The counter only advances after a successful init, so failed launches are not
            // counted.
            updateRateDialogPreferences();

            NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();

            // The flag defaults to true when the key is absent, so stats are initialized on a
            // first launch as well as whenever the flag is left true.
            boolean appWasKilled = 
                   getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, MODE_PRIVATE)
                   .getBoolean("AppWasKilled", true);
            if (appWasKilled) {
                StatsManager.getInstance().initStats(this);
            }

            // Now that we have the settings, we can parse the ad section infos
            AdsStrategy.getInstance();

            SettingsConstants.RootType t = Settings.getGbsettingsRootType();
            Intent intent = null;
            GBLog.i(TAG, "RootType " + t.toString());
            // TABBAR and TABBAR_CLASSIC share TabBarRootActivity. An unmatched root type leaves
            // intent null, so nothing is started and the splash stays on screen.
            switch (t) {
            case SWIPE:
                intent = new Intent(this, SwipeActivity.class);
                break;
            case TABBAR:
                intent = new Intent(this, TabBarRootActivity.class);
                break;
            case TABBAR_CLASSIC:
                intent = new Intent(this, TabBarRootActivity.class);
                break;
            case SLATE:
                intent = new Intent(this, SlateHomeActivity.class);
                break;
            case TYPO:
                intent = new Intent(this, TypoHomeActivity.class);
                break;
            case LARGE_TYPO:
                intent = new Intent(this, LargeTypoHomeActivity.class);
                break;
            case GRID:
                intent = new Intent(this, GridHomeActivity.class);
                break;
            case FROM_SCRATCH:
                intent = new Intent(this, FromScratchHomeActivity.class);
                break;
            case LITTLE_SWIPE:
                intent = new Intent(this, LittleSwipeActivity.class);
                break;
            default:
                GBLog.w(TAG, "No activity for root type " + t);
                break;
            }

            if (intent != null) {
                
                String dataFromExternalIntent = getIntent().getDataString();
                String id_notif = getIntent().getStringExtra("notif_id");

                
                // A notification id takes precedence, so a launch carrying both notif_id and
                // deep-link data is handled as a notification.
                if (id_notif != null) {
                    // The request runs in the background and is not awaited, so navigation
                    // continues whether or not it succeeds.
                    doGetPushLink(id_notif);
                    
                    String url = getIntent().getStringExtra("url");
                    if (url != null) {
                        // A url extra replaces the root-type intent entirely. The sectionId below
                        // is then copied onto whichever intent is current.
                        intent = new Intent(this, NotificationActivity.class);
                        intent.putExtra("url", url);
                    }

                    String sectionIdToGo = getIntent().getStringExtra("sectionId");
                    if (sectionIdToGo != null) {
                        intent.putExtra("sectionId", sectionIdToGo);
                    }
                    
                } else if (dataFromExternalIntent != null && dataFromExternalIntent.startsWith(getString(R.string.deep_link_custom_scheme))) {
                    // Only data strings that begin with the app's custom scheme are forwarded,
                    // unchanged, to DeepLinkActivity; any other data string falls through to the
                    // root-type intent.
                    intent = new Intent(this, DeepLinkActivity.class);
                    intent.putExtra("externalLinkIntentData", dataFromExternalIntent);
                }
                
                startActivity(intent);

            }

        }
        else {
            // The application context is used for the toast because this activity finishes right
            // after showing it.
            Toast.makeText(GBApplication.getAppContext(), "A problem occured on the first launch. Please retry.", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override 
    public void onInitProgress(final int percentage) {
        // The progress update is posted to the UI thread, so this callback works from whichever
        // thread reports progress.
        this.runOnUiThread (new Runnable() {
            @Override 
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(percentage);
            }
        });
    }
    
    private void doGetPushLink(String idNotif) {
        new GetPushLinkAsync().execute(idNotif);
    }
    
    private class GetPushLinkAsync extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... params) {
            GBLog.i(TAG, "getting push link");
            
            // appel api notification pushlink...
            try {
                GBNetworkManager.instance().post("http://api.wmaker.net/api/", getWmApiHttpParamsForgetPushLink(params[0]));
            } catch (Exception e) {
                GBLog.e(TAG, "Error while doing getPushlink", e);
            }
            
            return null;
        }
        
        /**
         * Builds the form fields for the getPushLink API method: the platform, the application's
         * API key, a signature derived from the method name, JSON format, and the notification id.
         */
        private Map<String, String> getWmApiHttpParamsForgetPushLink(String id_notif) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", "android");
            params.put("api_key", GBApplication.getApiKey());
            params.put("format", "json");
            params.put("api_sig", Utils.getApiSigWithMethodName("obvizo.getPushLink"));
            params.put("format", "json");
            params.put("method", "obvizo.getPushLink");
            params.put("id_notif", id_notif);
            return params;
        }
        
    }

}
