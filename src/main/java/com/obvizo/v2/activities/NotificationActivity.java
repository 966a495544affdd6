package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

/**
 * Definition of the method to create activity to load item/section from
 * notification Create it from general Activity
 * 
 */

public class NotificationActivity extends Activity implements IDataManager.ItemsListener {

    public static final String TAG = NotificationActivity.class.getSimpleName();

    private String mUrl;
    private String mSectionId;

    private ArrayList<GBItem> mItemsList;

    /**
     * Opens the target of a notification. With both a URL and a section, items are fetched. With
     * only a URL, the browser opens. With neither, the app restarts at the splashscreen.
     */
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        mItemsList = new ArrayList<GBItem>();

        Bundle localBundle = getIntent().getExtras();
        setContentView(R.layout.notification_activity);
        
        mUrl = localBundle.getString("url");
        mSectionId = getIntent().getStringExtra("sectionId");

        if (mSectionId != null && mUrl != null) {
            // The result comes back through itemsRetrieved or itemsNotRetrieved on this activity.
            DataManager.instance().getItems(this, mUrl, mSectionId, -1, null, false, false, false, false);
        } else if (mUrl != null) {
        	// URL redirection
        	Intent intent = new Intent(this, CustomBrowserActivity.class);
            intent.putExtra("url", mUrl);
            intent.putExtra("isNotification", true);
            startActivity(intent);
        } else {
        	// No url, restart from the splashscreen
        	GBLog.important(TAG, "Should not happened... NotificationActivity with url ==null");
         	Intent intent = new Intent(this, SplashscreenActivity.class);
         	startActivity(intent);
        }
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
    	GBLog.d(TAG, "item retrieved");
        mItemsList.clear();
        mItemsList.addAll(container.items);
        // Index 0 opens the first retrieved item.
        Intent intent = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(this, 
        		mSectionId, 
        		mItemsList, 
        		0);
        // A null intent or an empty result falls back to the section's navigation screen.
        if (intent != null && mItemsList.size() > 0) {
            intent.putExtra("isNotification", true);
            intent.putExtra("sectionId", mSectionId);
            startActivity(intent);
        	 
        } else {
            itemsNotRetrieved();
        }
    }

    @Override
    public void itemsNotRetrieved() {
    	GBLog.important(TAG, "item for notification not retrieved");
    	// mSectionId is non-null here, since only the fetch path, which requires a section,
    	// reaches this callback.
    	Intent intent = new Intent(NavigationAndDetailsFactory.getNavigationIntent(this, mSectionId));
    	startActivity(intent);
    }
}
