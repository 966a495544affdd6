/*
 * Shows a swipeable series of events as EventDetailMapFragment pages, with a back button and a
 * MapsDetailClassicToolbar whose share item is handled in notifyToolbarButtonClicked. onCreate
 * builds the navbar, toolbar, background and page listener but leaves the pager without an
 * adapter. The adapter is attached only when the banner manager created in onResume reports
 * through onAdExists or onAdFailed, and mSelectedIndex holds the page to restore. Each page change
 * records the index, logs stats and refreshes the banner, and onStop stops the banner.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.events.EventDetailMapFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.MapsDetailClassicToolbar;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class EventDetailMapActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener {

        private Activity mActivity;
        private ViewGroup mAdView;
        /**
         * Set by the ad callbacks and handed to each page built in newFragment.
         */
        private boolean mHasAdView;
        private AdsBannerManager bannerManager;
        /**
         * Changed only in onPageSelected; starting at 0 makes the first adapter attachment show
         * the first event.
         */
        private int mSelectedIndex = 0;
        
        private ArrayList<GBEvent> mEvents;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                mActivity = this;
                mSectionId = getIntent().getExtras().getString("sectionIndex");
                // The events extra backs both the page count and every lookup by current item.
                mEvents = getIntent().getParcelableArrayListExtra("items");
                
                getLayoutInflater().inflate(R.layout.event_detail_activity, mRootContainer, true);
                
                //NAVBAR
                mNavbar = (CommonNavbar) findViewById(R.id.navbar);
                mNavbar.initUI(mSectionId, -1);

                //back button
                CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
                mNavbar.addLeftButton(backButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();      
                        }
                });


                MapsDetailClassicToolbar mTb = new MapsDetailClassicToolbar(this);
                // This activity is passed as the last argument, and as a CommonToolbarListener it
                // receives the toolbar's clicks in notifyToolbarButtonClicked.
                mTb.initUI(this, mSectionId, this);
                mNavbar.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));
                
                //BG
                ImageView background = (ImageView) findViewById(R.id.main_background);
                Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
                background.setImageDrawable(backgroundDrawable);
                
                //INIT PAGER
                mPager = (ViewPager) findViewById(R.id.viewpager);
                
                StatsManager.getInstance().trackPageView("EventDetail");
                // The pager has no adapter yet, so getCurrentItem() is 0 and these stats refer to
                // the first event.
                StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                
                final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
                
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                                if (needToReturnPageNumber) {
                                        // Page 0 is reported as -555 rather than 0, since 0 would
                                        // equal Activity.RESULT_CANCELED; other pages report their
                                        // index.
                                        setResult(position == 0 ? -555 : position);
                                }
                                // Remembered so the correct fragment is notified when a later ad
                                // result arrives.
                                mSelectedIndex = position;
                                
                                StatsManager.getInstance().trackPageView("EventDetail");
                                // Inside this callback the pager's current item already equals
                                // position, so stats follow the newly shown event.
                                StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

                                if (bannerManager != null) {
                                        bannerManager.refreshBanner(mActivity);
                                }
                        }
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                        
                        @Override
                        public void onPageScrollStateChanged(int state) {}
                });
                mAdView = (ViewGroup) findViewById(R.id.ad_view);
        }
        
        @Override
        public void onResume() {
                super.onResume();
                
                if (bannerManager == null) {
                        // The first resume creates the manager with this activity as listener;
                        // later resumes refresh the banner stopped in onStop.
                        bannerManager = new AdsBannerManager(this, this, true);
                } else {
                        bannerManager.refreshBanner(this);
                }
        }
        
        @Override
        protected Fragment newFragment(int position) {
                // mHasAdView has already been set, because the adapter is attached only from an ad
                // callback.
                return new EventDetailMapFragment(mSectionId, mEvents.get(position), mHasAdView);
        }

        @Override
        protected int nbFragments() {
                return mEvents.size();
        }

        @Override
        public void onAdExists(View v) {
                // Clearing first keeps a single banner in the container across repeated callbacks.
                mAdView.removeAllViews();
                mAdView.addView(v);
                mAdView.setVisibility(View.VISIBLE);
                
                mHasAdView = true;
                // The first ad result attaches the adapter and jumps to the remembered page; later
                // ones only call onAdRetrieved on the fragment at mSelectedIndex.
                if (mPager.getAdapter() == null) {
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(mSelectedIndex);
                } else {
                        EventDetailMapFragment f = ((EventDetailMapFragment) mPagerAdapter.getItem(mSelectedIndex));
                        f.onAdRetrieved();
                }
        }

        @Override
        public void onAdFailed() {
                // Same flow as onAdExists, but the container is hidden and pages get the no-banner
                // flag.
                mAdView.setVisibility(View.GONE);

                mHasAdView = false;
                if (mPager.getAdapter() == null) {
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(mSelectedIndex);
                } else {
                        EventDetailMapFragment f = ((EventDetailMapFragment) mPagerAdapter.getItem(mSelectedIndex));
                        f.onAdRetrieved();
                }
        }

        @Override
        public void onAdExists(NativeAd nativeAd) {}

        public void onCloseAd() {
                // Does nothing when onResume has not created the manager yet.
                if (bannerManager != null) {
                        bannerManager.stopBanner();
                }
        }

        @Override
        public void onStop() {
                super.onStop();

                onCloseAd();
        }

        @Override
        public void notifyToolbarButtonClicked(CommonToolbarItem i) {
                // The event comes from the visible page at click time; only SHARE items act, and
                // any other toolbar item type is ignored.
                GBEvent currentEvent = mEvents.get(mPager.getCurrentItem());
                
                switch (i.getType()) {

                case SHARE:
                        IntentUtils.share(this, currentEvent.getTitle(), currentEvent.getUrl(), currentEvent.getId(), mSectionId);
                        break;
                        
                default:
                        break;
                }
        }
}
