/*
 * Builds the video detail screen whose action toolbar is shown or hidden with an animation by the
 * navbar's overflow button, and whose main pager is paired with an indicator pager. onCreate sets
 * up the navbar, toolbar, background and main ViewPager with its listener, then the indicator, and
 * attaches the adapter last. setCurrentSelection keeps the indicator, the toolbar's favourite and
 * comment state and the statistics in line with the current page. The listener can also report
 * that page back as the activity result.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.ArticleDetailToolbarAndroid;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoDetailToolbarAndroidActivity extends VideoDetailActivity {

	/*                Graphical elements                */
	
	private ArticleDetailToolbarAndroid mTb;
	private ArticleDetailToolbarUpViewPager mToolbarPager;
	
	/*                Lifecycle                         */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// UI init
		getLayoutInflater().inflate(R.layout.article_detail_toolbar_android_activity, mRootContainer, true);
		
		// init navbar
		mNavbar = (CommonNavbar) findViewById(R.id.navbar);
		mNavbar.initUI(mSectionId, -1);
		mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId); 
		
		mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
		
		//Navbar buttons
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
		mNavbar.addLeftButton(backButton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
		mNavbar.addRightButton(more, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isShown() checks this view and its ancestors, so the toggle follows what is
				// actually on screen; clearAnimation() cancels an animation still running from a
				// quick earlier tap.
				if (mTb.isShown()){
					Animation animation = AnimationUtils.loadAnimation(VideoDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
    				animation.reset();
    				mTb.clearAnimation();
    				mTb.startAnimation(animation);
    				mTb.setVisibility(View.GONE);
    			}
    			else {
    				// VISIBLE is set before the in animation starts, the reverse of the hiding
    				// branch, where the out animation starts before GONE.
    				Animation animation = AnimationUtils.loadAnimation(VideoDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
    				animation.reset();
    				mTb.clearAnimation();
    				mTb.setVisibility(View.VISIBLE);
    				mTb.startAnimation(animation);
    			}
			}
		});
				
		// Toolbar
		mTb = (ArticleDetailToolbarAndroid) findViewById(R.id.toolbar_android);
		mTb.initUI(this, mSectionId, this);		
		// Raises the navbar above its sibling views, including the toolbar.
		mNavbar.bringToFront();
		
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), 
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);
		//Viewpager init
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// The launching intent must carry extras, as getExtras() is not null-checked; the flag
		// defaults to false.
		final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(needToReturnPageNumber){
					// -555 stands for the first item, since 0 cannot be used as a result
					setResult(position == 0 ? -555 : position);
				}
				
				mSelectedIndex = position;
				// The index drives only the indicator; the video shown in the toolbar is looked up
				// from the pager's current item.
				setCurrentSelection(mSelectedIndex);  
				
				onScroll(0, 0);
				if(bannerManager != null)
					bannerManager.refreshBanner(VideoDetailToolbarAndroidActivity.this);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
		// mVideos must be non-null here, since its size is read before the null check in
		// setCurrentSelection.
		mToolbarPager.initUI(this, mSectionId, mVideos.size());
		// Runs before the adapter is attached, so the pager's current item is still 0 and the
		// first video's state is shown. With mSelectedIndex 4, setCurrentItem below moves the
		// pager to 4, and the listener then updates the indicator and toolbar.
		setCurrentSelection(mPager.getCurrentItem());
		
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();
		
		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

    // VISUAL
    // ******************************************************************************************** //
	private void setCurrentSelection(int index) {
		// A null or empty list returns before the indicator or toolbar is touched.
		if (mVideos == null || mVideos.size() == 0)
    		return;
		
		mToolbarPager.setSelection(index);
		
		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
		
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentVideo));
		mTb.showCommentButtonUsingVisibilityGone(currentVideo.isCommentsEnabled(), currentVideo.getNbComments());
		
		//Stats
		StatsManager.getInstance().trackPageView("VideoDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(currentVideo, currentVideo.getThumbnail(), mSectionId);
	}
    // ******************************************************************************************** //
}
