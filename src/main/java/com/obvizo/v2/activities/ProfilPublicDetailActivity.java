/*
 * Shows a swipeable pager of the public user profiles passed in the launching intent, opened at
 * the selected index. The pager sits under a navbar with a back button and over the section's
 * default background. onCreate reads the list, index and section id from the extras, then wires
 * the pager. newFragment and nbFragments build and count the pages from that same list. The
 * page-change callbacks are registered but do nothing.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.profile.ProfilPublicDetailFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class ProfilPublicDetailActivity extends DetailSwipeActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = ProfilPublicDetailActivity.class.getSimpleName();

    /**
     * Users from the "items" extra. Their indices are the pager positions used by newFragment.
     */
    private ArrayList<GBUser> mUsers;
    private int mUserIndex;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        mUsers = getIntent().getParcelableArrayListExtra("items");
        // Defaults to 0 when the extra is absent, which opens the first profile.
        mUserIndex = bundle.getInt("selectedItem");

        mSectionId = bundle.getString("sectionIndex");

        getLayoutInflater().inflate(R.layout.profil_public_detail_activity, mRootContainer, true);

        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);

        mNavbar.addLeftButton(backButton, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        ImageView background = (ImageView) findViewById(R.id.main_background);
        // We load the default image and set the default color
        Drawable drawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        background.setImageDrawable(drawable);

        mPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter is set and refreshed before setCurrentItem, so the starting index falls
        // inside the adapter's count.
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);

        mPagerAdapter.notifyDataSetChanged();

        mPager.setCurrentItem(mUserIndex);
    }

    @Override
    protected Fragment newFragment(int position) {
        // Each page gets the section id, the user at that index and the index itself. A position
        // past the end of mUsers would throw here.
        return new ProfilPublicDetailFragment(mSectionId, mUsers.get(position), position);
    }

    @Override
    protected int nbFragments() {
        return mUsers.size();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

    }

}
