package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * One instance is pushed per section by goToSection. It must be started with a "sectionId" extra.
 */
public class HomeRootActivity extends RootActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Inflate the activity's content view

        setContentView(R.layout.home_root_activity);

        // The content view and mContent are set before super.onCreate, so they already exist while
        // the parent's onCreate runs.
        mContent = (ViewGroup) findViewById(R.id.root_home_content);

        super.onCreate(savedInstanceState);

        /** Increase the amount of open root activities */
        GBApplication.incrementNavigationDepth();

        // Get the section `id` through the intent and switch entry
        String sectionId = getIntent().getExtras().getString("sectionId");
        // getExtras() returns null when the intent carries no extras, and this line would then
        // throw.
        switchMenuEntry(sectionId);
    }

    @Override
    public void onBackPressed()
    {
        /** When using finish, you  can specify your own transition (see finish() method below) */
        finish();
    }

    /** When finishing the current activity, we want to
     * smoothly slide back to the parent activity */
    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the slide-back animation mirrors the one used on entry.
        overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
    }

    @Override
    public void onDestroy()
    {
        /** Decrease the amount of open root activities */
        GBApplication.decrementNavigationDepth();
        // Pairs with the increment in onCreate.
        super.onDestroy();
    }
}
