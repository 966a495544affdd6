/*
 * Shows a swipeable list of tweets passed in the launching intent, one detail fragment per tweet,
 * under a navbar and a section-specific background. The base swipe activity owns the pager and its
 * adapter, and this class supplies the page count and page fragments. Each page shown is recorded
 * in stats, both the first one and every later swipe. A banner ad manager is created on first
 * resume, refreshed on later resumes and page changes, and stopped in onStop. Its callbacks show
 * or hide the ad strip and move the pager's top padding to match.
 */
package com.obvizo.v2.activities;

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
import com.obvizo.v2.fragments.twitter.TweetDetailFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.List;

public class TweetDetailActivity extends DetailSwipeActivity implements AdsManagerListener {

    protected String mSectionId;
    protected List<GBTwitter> mTweets;
    private AdsBannerManager bannerManager;
    private ViewGroup mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get extras
        Bundle extras = getIntent().getExtras();
        // The section id arrives under the "sectionIndex" key and is reused for the navbar, back
        // button, background, fragments and stats.
        mSectionId = extras.getString("sectionIndex");
        int selectedTweet = extras.getInt("selectedItem");
        // The stats call below reads mTweets at the current pager index, so the list must be
        // non-empty and contain the selected item.
        mTweets = getIntent().getParcelableArrayListExtra("items");

        // add specific layout view
        getLayoutInflater().inflate(R.layout.article_detail_classic_activity, mRootContainer, true);

        // init navbar
        mNavbar = (CommonNavbar) findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, -1);

        // special back button
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        // The back button only calls finish(), so it gets the same exit animation as the finish()
        // override below.
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        // The background drawable is built from the section's configured image URL and background
        // color.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),Settings.getGbsettingsSectionsBackgroundcolor(mSectionId) );
        background.setImageDrawable(backgroundDrawable);

        // viewpager
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(selectedTweet);

        // Stats
        StatsManager.getInstance().checkListAndAddItemForStats(mTweets.get(mPager.getCurrentItem()),
                                                               mTweets.get(mPager.getCurrentItem()).getThumbnail(),
                                                               mSectionId);

        // page change listener
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Stats
                StatsManager.getInstance().trackPageView("TweetDetail");
                // Every page selection logs a "TweetDetail" page view, records the newly visible
                // tweet for the section, and refreshes the banner if one exists.
                StatsManager.getInstance().checkListAndAddItemForStats(mTweets.get(mPager.getCurrentItem()),
                                                                       mTweets.get(mPager.getCurrentItem()).getThumbnail(),
                                                                       mSectionId);
                if (bannerManager != null) {
                    bannerManager.refreshBanner(TweetDetailActivity.this);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

            @Override
            public void onPageScrollStateChanged(int state) {
			}
        });

        mPagerAdapter.notifyDataSetChanged();

        //padding top layout
        mPager.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, 0);

        mAdView = (ViewGroup) findViewById(R.id.ad_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the manager, which reports back through onAdExists or
        // onAdFailed; later resumes only refresh the existing banner.
        if (bannerManager == null) {
            bannerManager = new AdsBannerManager(this, this, true);
        } else {
            bannerManager.refreshBanner(this);
        }
    }

    @Override
    protected Fragment newFragment(int position) {
        // Page position maps directly to the tweet at the same index in mTweets.
        return new TweetDetailFragment(mSectionId, mTweets.get(position));
    }

    @Override
    protected int nbFragments() {
        return mTweets.size();
    }

    @Override
    public void onAdExists(View view) {
        // Old ad views are cleared so the strip holds only the newest banner, and the pager
        // padding grows to cover both navbar and ad strip.
        mAdView.removeAllViews();
        mAdView.addView(view);
        mAdView.setVisibility(View.VISIBLE);
        mPager.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_plus_ad_view_height), 0, 0);
    }

    @Override
    public void onAdExists(NativeAd ad) {

    }

    @Override
    public void onAdFailed() {
        // When no ad is available, the strip is hidden and the padding returns to the navbar-only
        // height set in onCreate.
        mAdView.setVisibility(View.GONE);
        mPager.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, 0);
    }

    public void onCloseAd() {
        if (bannerManager != null) {
            bannerManager.stopBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner is stopped while the activity is not visible; onResume refreshes it when the
        // user returns.
        onCloseAd();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the back button, plays the left-to-right swipe animation.
        overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
    }

}
