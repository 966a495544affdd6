/*
 * Shows a swipeable pager of podcast sounds with a mini player and a toolbar that the navbar's
 * overflow button shows or hides. It builds on fields inherited from SoundPodcastDetailActivity,
 * such as mSounds, mSelectedIndex, mSectionId, mPagerAdapter and mRootContainer. startActivity
 * packs the list, the selected index and the section id into an Intent. onCreate inflates the
 * layout, wires the navbar, toolbar, background, mini player and pager, then selects the starting
 * sound. Each page selection runs setCurrentSound, which matches the mini player and the toolbar
 * buttons to the visible sound, and then records stats.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastDetailToolbarAndroid;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

/**
 * Activity representing a full screen podcast sound contained into a section, in "Toolbar Android" mode.
 */
public class SoundPodcastDetailToolbarAndroidActivity extends SoundPodcastDetailActivity {

	/**
	 * Found in the inflated layout; the overflow button toggles its visibility, and
	 * setCurrentSound refreshes its buttons for each sound.
	 */
	private SoundPodcastDetailToolbarAndroid mTb;

    /**
     * Puts the sound list under "items", the index under "selectedItem" and the section id under
     * "sectionIndex", then replaces the default transition with a right-to-left swipe;
     * overridePendingTransition has to follow startActivity to apply to it.
     */
    public static void startActivity(Activity from, ArrayList<GBItem> sounds, int selectedSound, String sectionId){
        Intent i = new Intent(from, SoundPodcastDetailToolbarAndroidActivity.class);
        i.putParcelableArrayListExtra("items", sounds);
        i.putExtra("selectedItem", selectedSound);
        i.putExtra("sectionIndex", sectionId);
        from.startActivity(i);
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is attached to mRootContainer, so every findViewById below depends on this
        // inflation having happened first.
        getLayoutInflater().inflate(R.layout.sound_podcast_detail_toolbar_android_activity, mRootContainer,true);

        // Initialize the navbar of the activity
        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);
        CommonNavbarButton b = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(b, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        // mTb is only assigned further down in onCreate; this works because the listener reads it
        // only when tapped, after onCreate has finished.
        mNavbar.addRightButton(more, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switch to toolbar
                if(mTb.isShown()){
                    // Hide
                    Animation animation = AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
                    // reset and clearAnimation drop any running animation, so a quick second tap
                    // starts over. Visibility becomes GONE right after the out animation starts; a
                    // parent still draws a child while an animation is attached, so the slide-out
                    // stays visible until it ends.
                    animation.reset();
                    mTb.clearAnimation();
                    mTb.startAnimation(animation);
                    mTb.setVisibility(View.GONE);

                }
                else{
                    // Show
                    Animation animation = AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
                    animation.reset();
                    mTb.clearAnimation();
                    // Visibility is set before the in animation starts, so the view is laid out
                    // and drawn for the whole animation.
                    mTb.setVisibility(View.VISIBLE);
                    mTb.startAnimation(animation);
                }
            }
        });

        // Must be assigned before setCurrentSound runs below, because that method calls
        // setFavoriteSelected and the visibility methods on mTb.
        mTb = (SoundPodcastDetailToolbarAndroid) findViewById(R.id.toolbar_android);
        mTb.initUI(this, mSectionId, this);


		// Bring the navbar to front, to be in front of the everything else
		mNavbar.bringToFront();

        ImageView background = (ImageView) findViewById(R.id.main_background);
        // Built by DataManager.getDefaultDrawable from the section's background image URL and
        // background color.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);

        mPodcastUnderNavbar = findViewById(R.id.podcast_undernavbar);
        // The strip under the navbar uses the same miniplayer background color that the mini
        // player receives below.
        mPodcastUnderNavbar.setBackgroundColor(Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));

        mMiniPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
        mMiniPlayer.initUI(this, Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));
        mMiniPlayer.setListener(this);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);

        // Notify current position
        mPager.setCurrentItem(mSelectedIndex);
        // The pager is moved to mSelectedIndex before the adapter is notified, so the stats call
        // below, which reads mPager.getCurrentItem(), reports the opening sound.
        mPagerAdapter.notifyDataSetChanged();

        // Cleared so that opening the screen passes false to songChanged.
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);

        // Records the opening sound for stats; unlike a page change, this makes no trackPageView
        // call.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("PodcastDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                simulateScroll();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Updates the mini player and the toolbar for the sound at the given position.
     */
	public void setCurrentSound(int position){
        // The null check only guards songChanged; the favorite, comment and purchase calls below
        // still read sound.
        currentPosition = position;
        GBSound sound = mSounds.get(position);
        if(sound != null){
            mMiniPlayer.songChanged(sound, shouldAutoplay);
        }
        // Reset after each use, so a true value set elsewhere affects only the next sound change.
        shouldAutoplay = false;
        // Skip buttons follow the ends of the list. With 3 sounds, position 0 disables rewind
        // only, position 2 disables forward only and position 1 enables both. A list of one sound
        // disables both.
        mMiniPlayer.setRewindEnabled(position != 0);
        mMiniPlayer.setForwardEnabled(position != mSounds.size()-1);
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(sound));

        // Disable comments (or not) according to the item data
        mTb.showCommentButtonUsingVisibilityGone(sound.isCommentsEnabled(),0);

        // Disable purchase button if no purchase url is set
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(sound.getPurchaseUrl()));
	}
}
