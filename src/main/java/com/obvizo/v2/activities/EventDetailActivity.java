/*
 * Shows a swipeable series of events, one EventDetailFragment per entry of the "items" extra,
 * under a navbar with back, share and add-to-calendar buttons. onCreate builds the navbar,
 * background and page listener but gives the pager no adapter. The adapter is attached only when
 * the banner manager created in onResume calls back through onAdExists or onAdFailed, so pages are
 * built knowing whether a banner is shown. mSelectedIndex carries the current page across that
 * delay and into later ad results, and onStop stops the banner again.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class EventDetailActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener {

        private Activity mActivity;
        private ViewGroup mAdView;
        /**
         * True after onAdExists has placed a banner and false after onAdFailed; newFragment passes
         * it to each page it builds.
         */
        private boolean mHasAdView;
        private AdsBannerManager bannerManager;
        private CommonNavbarButton mShareButton;
        /**
         * Page last chosen through setCurrentSelection; restores the pager position when the
         * adapter is attached late and picks the fragment to notify when an ad result arrives.
         */
        private int mSelectedIndex = 0;
        
        private ArrayList<GBEvent> mEvents;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                mActivity = this;
                // The intent must carry extras: the section id drives every Settings lookup below,
                // and the event list backs the pager.
                mSectionId = getIntent().getExtras().getString("sectionIndex");
                mEvents = getIntent().getParcelableArrayListExtra("items");
                
                // The content goes into the container supplied by DetailSwipeActivity, so that
                // container must exist before this call.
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

                //add to calendar button
                CommonNavbarButton addCalendarButton = CommonNavbarButton.createAddCalendarButton(this, mSectionId);
                
                //share button
                mShareButton = CommonNavbarButton.createShareButton(this, mSectionId);
                mNavbar.addRightButton(mShareButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The event is looked up at click time from the pager's current
                                // item, so sharing targets the page on screen.
                                GBEvent event = mEvents.get(mPager.getCurrentItem());
                                if (event != null) {
                                        IntentUtils.share(EventDetailActivity.this, event.getTitle(), event.getUrl(), event.getId(), mSectionId);
                                }
                        }
                });
                
                mNavbar.addRightButton(addCalendarButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                StatsManager.getInstance().trackEvent("Event add calendar", "Clicked", mEvents.get(mPager.getCurrentItem()).getTitle());
                                GBEvent currentEvent = mEvents.get(mPager.getCurrentItem());
                                        
                                // An ACTION_EDIT intent with the calendar event item type asks a
                                // calendar app to open a prefilled new event; the extras carry the
                                // start and end as getTime() values, the all-day flag, the title,
                                // the URL in the description and the address as location.
                                final Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra("beginTime", currentEvent.getDateObject(currentEvent.getDate()).getTime());
                                intent.putExtra("allDay", currentEvent.isAllDay());
                                intent.putExtra("endTime", currentEvent.getDateObject(currentEvent.getEndDate()).getTime());
                                intent.putExtra("title", currentEvent.getTitle());
                                intent.putExtra("description", "URL \n" + currentEvent.getUrl());
                                intent.putExtra("eventLocation", currentEvent.getAddress());
                                
                                // startActivity throws ActivityNotFoundException when no app
                                // handles the intent, so in that case a short toast with the
                                // localized error title is shown instead.
                                if (Utils.canResolveIntent(intent)) {
                                        startActivity(intent);
                                } else {
                                        Toast.makeText(v.getContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
                                }
                        }
                });

                //BG
                ImageView background = (ImageView) findViewById(R.id.main_background);
                Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
                background.setImageDrawable(backgroundDrawable);
                
                //INIT PAGER
                mPager = (ViewPager) findViewById(R.id.viewpager);
                
                // The pager has no adapter yet, so getCurrentItem() returns 0 and these stats
                // refer to the first event.
                StatsManager.getInstance().trackPageView("EventDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                
                // Read once and captured by the listener; false unless the caller asked for the
                // page number back.
                final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
                
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                                if (needToReturnPageNumber) {
                                        // The page index becomes the activity result code, except
                                        // that page 0 is sent as -555, since a code of 0 would
                                        // equal Activity.RESULT_CANCELED. Swiping to page 3 sets
                                        // 3; swiping back to page 0 sets -555.
                                        setResult(position == 0 ? -555 : position);
                                }
                                setCurrentSelection(position);
                        }
                        
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                        
                        @Override
                        public void onPageScrollStateChanged(int state) {}
                });
                mAdView = (ViewGroup) findViewById(R.id.ad_view);
                
                // Applies the stats, banner refresh and share button state for the first event
                // before any swipe; the pager still reports index 0.
                setCurrentSelection(0);
        }
        
        @Override
        public void onResume() {
                super.onResume();
                
                // The first resume creates the manager with this activity as its listener; later
                // resumes only refresh the existing banner, which onStop stopped.
                if (bannerManager == null) {
                        bannerManager = new AdsBannerManager(this, this, true);
                } else {
                        bannerManager.refreshBanner(this);
                }
        }

        @Override
        public void notifyToolbarButtonClicked(CommonToolbarItem i) {
                
        }
        
        /**
         * Called from onCreate and on every page change. It returns early for a missing or empty
         * list, otherwise stores the index, logs a page view and item stats, refreshes the banner
         * if the manager exists and updates the share button. It reads the pager's current item
         * rather than index; the two match inside onPageSelected.
         */
        private void setCurrentSelection(int index){
                if(mEvents == null || mEvents.size() == 0) return;

                mSelectedIndex = index;
                
                StatsManager.getInstance().trackPageView("EventDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                
                if (bannerManager != null) {
                        bannerManager.refreshBanner(mActivity);
                }
                
                // The share button shows only when sharing is enabled for the section and the
                // current event has a valid URL; GONE also frees its space in the navbar.
                if(Settings.getGbsettingsSectionDetailShareenabled(mSectionId) && Utils.isStringValid(mEvents.get(mPager.getCurrentItem()).getUrl())){
                        mShareButton.setVisibility(View.VISIBLE);
                }else{
                        mShareButton.setVisibility(View.GONE);
                }
        }
        
        @Override
        protected Fragment newFragment(int position) {
                // By the time this runs the adapter has been attached from an ad callback, so
                // mHasAdView already holds that callback's result.
                return new EventDetailFragment(mSectionId, mEvents.get(position), mHasAdView);
        }

        @Override
        protected int nbFragments() {
                return mEvents.size();
        }

        @Override
        public void onAdExists(View v) {
                // Old views are removed first, so repeated callbacks leave exactly one banner in
                // the container.
                mAdView.removeAllViews();
                mAdView.addView(v);
                mAdView.setVisibility(View.VISIBLE);
                
                mHasAdView = true;
                // The first ad result attaches the adapter and restores the remembered page; later
                // results only call onAdRetrieved on the fragment at mSelectedIndex.
                if (mPager.getAdapter() == null) {
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(mSelectedIndex);
                } else {
                        EventDetailFragment f = ((EventDetailFragment) mPagerAdapter.getItem(mSelectedIndex));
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
                        EventDetailFragment f = ((EventDetailFragment) mPagerAdapter.getItem(mSelectedIndex));
                        f.onAdRetrieved();
                }
        }

        @Override
        public void onAdExists(NativeAd nativeAd) {}

        /**
         * Does nothing when onResume has not created the manager yet.
         */
        public void onCloseAd() {
                if (bannerManager != null) {
                        bannerManager.stopBanner();
                }
        }

        @Override
        public void onStop() {
                super.onStop();

                onCloseAd();
        }
        
        /**
         * Moves the navbar and banner along with content scrolling, only when the navbar effect is
         * HIDE. maxValue is the toolbar height for the toolbar-up detail template and the navbar
         * height otherwise.
         */
        public void onScroll(float oldTrans, float trans) {
                if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
                        Resources res = getResources();
                        
                        float maxValue;
                        if (Settings.getGbsettingsSectionDetailTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                                maxValue = res.getDimension(R.dimen.toolbar_height);
                        } else {
                                maxValue = res.getDimension(R.dimen.navbar_height);
                        }

                        // The scale is the share of the bar still visible: with maxValue 100 and
                        // trans 40 it is 1 - 40/100 = 0.6, and Math.abs gives the same for -40.
                        float scale = 1 - Math.abs(trans)/maxValue;
                        float oldScale = 1 - Math.abs(oldTrans)/maxValue;

                        int width = res.getDisplayMetrics().widthPixels;
                        
                        // With the same numbers the container and background image span from -40
                        // to 60, leaving 60 pixels of the bar on screen.
                        mNavbar.getContainer().layout(0, (int)-trans, width, (int)(-trans + maxValue));
                        mNavbar.getBackgroundImage().layout(0, (int)-trans, width, (int)(-trans + maxValue));
                        mNavbar.checkNavBarLayout((int)(-trans + maxValue));
                        
                        mNavbar.setAspectScaleAnim(oldScale, scale);
                        
                        if(mAdView != null && mAdView.isShown()){
                                // The banner sits right below the moved bar: y = 100 - 40 = 60 in
                                // the example. With trans 150, y would be -50 and is clamped to 0,
                                // pinning the banner to the top; its height is always the toolbar
                                // height.
                                int y = (int) (maxValue - trans);
                                
                                if(y < 0)
                                        y = 0;
                                
                                mAdView.layout(0, y, width, y + res.getDimensionPixelSize(R.dimen.toolbar_height));
                        }
                }
        }
}
