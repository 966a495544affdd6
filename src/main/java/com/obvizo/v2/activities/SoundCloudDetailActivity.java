/*
 * Shows a swipeable pager of SoundCloud items above a shared player bar, and keeps the pager
 * position and the player's current track in step. The launching screen passes the list, the start
 * index and the section id as extras. onCreate builds the navbar, player, pager and optional
 * equalizer from per-section settings. Page changes from swipes, from the player's previous and
 * next buttons and from the "auto_next" broadcast all reach setCurrentSound. The player is asked
 * to autoplay only when clickOnPrevious or clickOnNext set shouldAutoplay just before moving the
 * pager.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundCloudDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SoundCloudPlayer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class SoundCloudDetailActivity extends DetailSwipeActivity implements SoundCloudPlayer.SoundCloudPlayerListener {

    protected String mSectionId;
    protected int mSelectedIndex;
    protected List<GBSoundCloud> mSounds;
    private SoundCloudPlayer mPlayer;
    private int currentPosition;
    private boolean shouldAutoplay;
    private LinearLayout llMainContainerEqualizator;
    private EqualizatorLayout equalizatorLayout;
    private boolean shouldStart;

    /**
     * Only the "auto_next" action is handled, and the pager moves one page only when two
     * conditions hold. The player must report the item after the shown page as its current item,
     * and a next page must exist. For example, at position 2 of 5 it moves to page 3, but at
     * position 4 it stays put.
     */
    private BroadcastReceiver mMusicChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = (String) bundle.get("action");
            GBLog.e("Activity received : ", action);

            switch (action) {
                case "auto_next":
                    if (mPlayer.isCurrentItem(mPager.getCurrentItem() + 1) && (currentPosition + 1 < mPagerAdapter.getCount())) {
                        mPager.setCurrentItem(currentPosition + 1);
                    }
                    break;
            }
        }
    };

    /**
     * The extras are written under "items", "selectedItem" and "sectionIndex", and onCreate reads
     * back the same three keys, so renaming a key on one side breaks the other.
     */
    public static void startActivity(Activity from, ArrayList<GBSoundCloud> sounds, int selectedSound, String sectionId) {
        Intent intent = new Intent(from, SoundCloudDetailActivity.class);
        intent.putParcelableArrayListExtra("items", sounds);
        intent.putExtra("selectedItem", selectedSound);
        intent.putExtra("sectionIndex", sectionId);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recovering info from the extra keys
        Bundle intentExtras = getIntent().getExtras();
        mSectionId = intentExtras.getString("sectionIndex");
        mSelectedIndex = intentExtras.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");

        // The layout is inflated into the base class's root container and attached immediately, so
        // the findViewById calls below can find its views.
        getLayoutInflater().inflate(R.layout.sound_cloud_detail_classic_activity, mRootContainer, true);

        mNavbar = (CommonNavbar) findViewById(R.id.souncloud_navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton backBt = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(backBt, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        CommonNavbarButton shareBt = CommonNavbarButton.createShareButton(this, mSectionId);
        mNavbar.addRightButton(shareBt, new View.OnClickListener() {
            public void onClick(View v) {

                GBSoundCloud current = mSounds.get(mPager.getCurrentItem());
                clickOnShare();
            }
        });

        // The player UI
        mPlayer = (SoundCloudPlayer) findViewById(R.id.souncloud_player);
        mPlayer.setListener(this);

        // The player gets the same list as the pager, so a pager index and a playlist index name
        // the same sound.
        mPlayer.initUI(this, Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId));
        mPlayer.setPlayList(mSounds);

        mPager = (ViewPager) findViewById(R.id.souncloud_viewpager); // Will be used directly in the base activity class
        // The adapter is set before setCurrentItem so the requested index exists. setCurrentSound
        // is then called directly with shouldAutoplay false, so the first track loads without
        // starting.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);

        mPagerAdapter.notifyDataSetChanged();
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);

        // Records the first shown item for stats. onPageSelected does the same for each later page
        // and also logs a page view.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("SoundCloudDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The equalizer view is always created, but it is added to the container only when enabled
        // in the section settings. Its color is the section color with the section opacity applied
        // through UiUtils.addOpacity.
        llMainContainerEqualizator = (LinearLayout) findViewById(R.id.llMainContainerEqualizator);
        equalizatorLayout = new EqualizatorLayout(this);
        int colorEqualiztor = Settings.getGbsettingsSectionDetailEqualizerColor(mSectionId);
        float opacityEqualiztor = Settings.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);

        equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(colorEqualiztor, opacityEqualiztor));
        boolean enableEqualiztor = Settings.getGbsettingsSectionDetailEqualizerEnabled(mSectionId);
        if (enableEqualiztor) {
            llMainContainerEqualizator.addView(equalizatorLayout);
        }

        if (shouldStart && equalizatorLayout != null) {
            equalizatorLayout.start();
        }
    }

    /**
     * Stores the position, hands that sound to the player with the pending autoplay flag, then
     * clears the flag so later swipes do not autoplay. Rewind is disabled on the first page and
     * forward on the last. For example, with 4 sounds, position 3 disables forward only.
     */
    public void setCurrentSound(int position) {
        currentPosition = position;
        if (mSounds != null) {
            GBSoundCloud sound = mSounds.get(position);
            if (sound != null) {
                mPlayer.songChanged(sound, shouldAutoplay);
            }
        }
        shouldAutoplay = false;
        mPlayer.setRewindEnabled(position != 0);
        mPlayer.setForwardEnabled(!(position == (mSounds.size() - 1)));
    }

    @Override
    protected Fragment newFragment(int position) {
        // The base pager adapter calls this once per page index, and nbFragments supplies the page
        // count, which is the list size.
        return new SoundCloudDetailFragment(mSectionId, mSounds.get(position));
    }

    @Override
    protected int nbFragments() {
        return mSounds.size();
    }

    @Override
    public void clickOnPrevious() {
        // The flag is set before the smooth scroll so that the resulting setCurrentSound call
        // passes true and the new track starts playing.
        if (currentPosition > 0) {
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition - 1, true);
        }
    }

    @Override
    public void clickOnNext() {

        if (currentPosition <= (mSounds.size() - 1)) {
            // Like clickOnPrevious, this marks the next page change as button-driven so its track
            // autoplays.
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition + 1, true);
        }
    }

    public void clickOnShare() {

        // Shares the item the pager shows, not the one stored in currentPosition.
        GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());
        IntentUtils.share(this, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId(), mSectionId);
    }

    @Override
    public void clickOnStart() {
        // The equalizer animation follows playback start and stop. shouldStart remembers the last
        // state the player reported.
        if (equalizatorLayout != null) {
            equalizatorLayout.start();
        }
        shouldStart = true;
    }

    @Override
    public void clickOnStop() {
        if (equalizatorLayout != null) {
            equalizatorLayout.stop();
        }
        shouldStart = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both registration and unregistration use the application context, so the receiver only
        // moves the pager while this activity is resumed.
        getApplicationContext().unregisterReceiver(mMusicChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getApplicationContext().registerReceiver(mMusicChangeReceiver, new IntentFilter("com.obvizo.v2.utils.media.soundmanager.action"));
        // Redraws the player bar each time the activity returns to the foreground.
        mPlayer.refreshUI();
    }
}
