/*
 * Builds a swipeable screen of one section's subsections under a navbar, with a selector widget, a
 * navbar effect and a banner ad. onCreateView reads the section's category template and sets up
 * one selector widget: circle band, icon circle band, arrows, pager indicator or dropdown. A
 * subclass supplies mPager and then calls initPagerBehaviour. Swipes reach the widgets through
 * setSelection, and taps on a widget come back through notifyChangeSubsection, which moves the
 * pager. The banner manager is created on the first onResume, refreshed on later ones and stopped
 * in onStop.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.PhotoListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.utils.GBLog;

public abstract class SimpleNavbarPagerFragment extends SimpleNavbarFragment implements RootActivity.SubsectionChangeListener, AdsManagerListener {
	
	private static final String TAG = SimpleNavbarListFragment.class.getSimpleName();
	
	protected ViewPager mPager;
	/**
	 * Read from settings in onCreateView and forced to NONE when subsections are disabled or there
	 * is only one. It decides which widget setSelection drives and whether initPagerBehaviour adds
	 * the arrow touch listener.
	 */
	public CategoryTemplate mCategoryTemplate;
	public SettingsConstants.NavbarEffect mNavBarEffect;
	private AdsBannerManager bannerManager;
	
	/* arrow helper vars */
	AlphaAnimation mArrowsDisappearAnimation;
	/**
	 * Starts true, so runArrowAnimation does nothing unless the ARROW template cleared it. It is
	 * set true again on the first run, so the arrows fade only once, whether the 5-second timer or
	 * a touch comes first.
	 */
	private boolean mArrowHelperAlreadyDone= true;
	/**
	 * -1 until initPagerBehaviour has run; onViewStateRestored acts only after that.
	 */
	private int mSubsectionIndexInInitBehaviour = -1;
	
	public SimpleNavbarPagerFragment(){
	}
	
	public SimpleNavbarPagerFragment(String sectionId, int pSubsectionIndex) {
		super(sectionId, pSubsectionIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
	
		// Both tests must pass: with subsections enabled but a count of 1, the else branch sets
		// the template to NONE and no selector is shown.
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
			if (mCategoryTemplate == CategoryTemplate.CIRCLEBAND) {
				mCircleBand.setVisibility(View.VISIBLE);
				mCircleBand.initUI(getActivity(), mSectionId, this);
				// CIRCLEBAND, ICON_CIRCLEBAND, PAGER and DROPDOWN reset the index to 0, so they
				// always open on the first page. ARROW and any other template keep the
				// constructor's index, which initPagerBehaviour may scroll to.
				mSubsectionIndex = 0;
				mCircleBand.selectSubsection(mSubsectionIndex);
			}else if (mCategoryTemplate == CategoryTemplate.ICON_CIRCLEBAND) {
				mCategorieIconCircleBand.initUI(getActivity(), mSectionId, this);
				mSubsectionIndex = 0;
				mCategorieIconCircleBand.selectSubsection(mSubsectionIndex);
				// The navbar tap toggles the icon circle, using the shown flag kept by the
				// superclass.
				mNavbar.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mIsIconCircleShown){
							collapseIconCircle();
						}else {
							expandIconCircle();
						}
					}
				});
				mNavbar.showCircleBandArrow(true);	
			}else if (mCategoryTemplate == CategoryTemplate.ARROW) {
				mArrowHelperAlreadyDone = false;
				mLeftArrow.setVisibility(View.VISIBLE);
				mRightArrow.setVisibility(View.VISIBLE);
				// Fade from opaque to transparent over 500 ms, started 5000 ms later unless a
				// touch on the pager starts it first.
				mArrowsDisappearAnimation = new AlphaAnimation(1.0f, 0.0f);
				mArrowsDisappearAnimation.setDuration(500);
				final Handler h = new Handler();
				
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						runArrowAnimation();
					}
				}, 5000);
			}else if (mCategoryTemplate == CategoryTemplate.PAGER) {
				mCategoryPagerIndicator.setVisibility(View.VISIBLE);
				mCategoryPagerIndicator.refreshUI(getActivity(), mSectionId, Settings.getGbsettingsSectionsSubsectionsCount(mSectionId));
				mSubsectionIndex = 0;
				mCategoryPagerIndicator.setSelection(0);
			}
			else if (mCategoryTemplate == CategoryTemplate.DROPDOWN) {
				mCategorieDropdown.setVisibility(View.VISIBLE);
				mCategorieDropdown.initUI(getActivity(), mSectionId, this);
				mSubsectionIndex = 0;
				mCategorieDropdown.selectSubsection(mSubsectionIndex);
			}
		} else {
			mCategoryTemplate = CategoryTemplate.NONE;
		}
		
		// Applied for every template, including NONE.
		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);
		
		return v;
	}
	
	private void runArrowAnimation(){
        if(!mArrowHelperAlreadyDone){
                mArrowHelperAlreadyDone=true;
                mLeftArrow.startAnimation(mArrowsDisappearAnimation);
                mRightArrow.startAnimation(mArrowsDisappearAnimation);
	        	// Visibility is set to GONE right after the fade starts, and the flag set above
	        	// keeps a later timer or touch from repeating it.
	        	mLeftArrow.setVisibility(View.GONE);
	    	    mRightArrow.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume creates the manager with this fragment as its listener. Later resumes
		// reuse it and only refresh the banner, which onStop had stopped.
		if(bannerManager == null){
			bannerManager = new AdsBannerManager(getActivity(), this, false);
		}else{
			bannerManager.refreshBanner(getActivity());
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void notifyChangeSubsection(int pSubsectionIndex) {
		// Called back by the selector widgets, which receive this fragment in initUI. The smooth
		// scroll lets onPageSelected run setSelection, and the subsection title is sent as the
		// stats label.
		mSubsectionIndex = pSubsectionIndex;
		mPager.setCurrentItem(pSubsectionIndex, true);
		// Send the tracking label "Category"/"Did Appear"/"{category label}", with the corresponding value.
		StatsManager.getInstance().trackEvent("Category", "Did Appear", Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pSubsectionIndex));
	}

	/**
	 * Needs mPager to be set and onCreateView to have chosen mCategoryTemplate first, since both
	 * are read here.
	 */
	protected void initPagerBehaviour() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the selector and title in step with a swipe. If the adapter is a
				// PhotoListPagerAdapter whose item at this position is a PhotoListPinterest, that
				// page's navbar is reset too.
				setSelection(position);
				if(mPager.getAdapter()!=null && mPager.getAdapter() instanceof PhotoListPagerAdapter){
					if(((PhotoListPagerAdapter)mPager.getAdapter()).instantiateItem(mPager, position)!= null){
						if((((PhotoListPagerAdapter)mPager.getAdapter()).instantiateItem(mPager, position) instanceof PhotoListPinterest)){
							((PhotoListPinterest)((PhotoListPagerAdapter)mPager.getAdapter()).instantiateItem(mPager, position)).resetNavBar();
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		/* listener for pager arrow helpers */
		if (mCategoryTemplate == CategoryTemplate.ARROW) {
			mPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					runArrowAnimation();
					// Returning false leaves the event to the pager, so the first touch hides the
					// arrows and still swipes.
					return false;
				}
			});
		}
		
		// Page 0 is already current, so the pager moves only for a later index.
		if (mSubsectionIndex > 0) {
			mPager.setCurrentItem(mSubsectionIndex, true);
		}
		
		GBLog.i("onViewCreated initBehaviour", "subections index = " + mSubsectionIndex);
		
		// Applied directly so the widget and title match the start index even when no page change
		// fires.
		setSelection(mSubsectionIndex);
		mSubsectionIndexInInitBehaviour = mSubsectionIndex;
	}
	
	/**
	 * The first matching widget wins, in this order: a shown circle band, an initialised icon
	 * band, an initialised dropdown, EXPANDABLE inside a SwipeActivity, then the PAGER indicator.
	 * The navbar title is refreshed in every case.
	 */
	public void setSelection(int subsectionIndex) {
		mSubsectionIndex = subsectionIndex;
		if (mCircleBand.isShown()) {
			mCircleBand.selectSubsection(subsectionIndex);
		} else if (mCategorieIconCircleBand.hasBeenInitialized()) {
			mCategorieIconCircleBand.selectSubsection(subsectionIndex);
		} else if (mCategorieDropdown.hasBeenInitialized()) {
			mCategorieDropdown.selectSubsection(subsectionIndex);
		} else if(mCategoryTemplate == CategoryTemplate.EXPANDABLE && getActivity() instanceof SwipeActivity) {
			((SwipeActivity)getActivity()).setSelectedSubindex(subsectionIndex);
		}else if (mCategoryTemplate == CategoryTemplate.PAGER) {
			mCategoryPagerIndicator.setSelection(subsectionIndex);
		}
		mNavbar.refreshNavbarTitle(mSectionId, subsectionIndex);
	}
	
	//With the expandable category, set back the pager item chosen in initPagerBehaviour
	//but don't set the subsection index
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		GBLog.i("onViewStateRestored", "subections index = " + mSubsectionIndex + " and savedInstance = null ?" + String.valueOf(savedInstanceState == null) + " init subsection index = " + mSubsectionIndexInInitBehaviour + " pager current item " + mPager.getCurrentItem());
		if(getActivity() instanceof SwipeActivity){
			// Example: init index 2, then index 0 with the pager on page 0, moves the pager back
			// to page 2 while leaving mSubsectionIndex at 0.
			if(mCategoryTemplate == CategoryTemplate.EXPANDABLE && mSubsectionIndexInInitBehaviour != -1 && mSubsectionIndex != mSubsectionIndexInInitBehaviour && mPager.getCurrentItem() == mSubsectionIndex){
				mPager.setCurrentItem(mSubsectionIndexInInitBehaviour);
			}
		}
		// Called after the pager adjustment above.
		super.onViewStateRestored(savedInstanceState);
	}
	
	// Ads handling
	@Override
	public void onAdExists(View v) {
		// Clearing first keeps one banner in the container at a time.
		mAdView.removeAllViews();
		mAdView.addView(v);
		GBLog.w(TAG, "ad height = " + mAdView.getHeight());
		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailed() {
		mAdView.setVisibility(View.GONE);
	}
	
	@Override
	public void onAdExists(NativeAd ad) {
		//not used with banner 
	}
	
	/**
	 * Does nothing if no banner manager was ever created; onStop calls it so the banner stops
	 * while hidden.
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
}
