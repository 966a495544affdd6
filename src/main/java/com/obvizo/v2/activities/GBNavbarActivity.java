/*
 * Base screen that gives each section a top navigation bar and a background taken from that
 * section's settings, then leaves mContent for subclasses to fill with their own views.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.CommonNavbar;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Wraps GBActivities in top level Obvizo activities
 */
public class GBNavbarActivity extends Activity {
    /** The mandatory navigation bar on top of the screen */
    protected CommonNavbar mNavBar;

    /** GBActivities are injected in this container*/
    protected ViewGroup mContent;

    /** The Obvizo section id */
    protected String mSectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_navbar_activity_base);

        // The launching intent must carry extras with a sectionId; without extras this line
        // throws. The id drives both the navbar and the background lookup below.
        mSectionId = getIntent().getExtras().getString("sectionId");
        mNavBar = (CommonNavbar) findViewById(R.id.navbar);
        mNavBar.initUI(mSectionId, -1);
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);

        mContent = (ViewGroup) findViewById(R.id.main_content);
    }

}
