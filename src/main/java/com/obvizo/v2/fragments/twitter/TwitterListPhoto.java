/*
 * Displays a list of tweets under a profile banner cell that shrinks, fades and scales as the list
 * is scrolled or pulled. onCreateView builds the pull-to-refresh list and requests the first page
 * from DataManager. The result comes back through itemsRetrieved or itemsNotRetrieved, which
 * update the shared tweet list and page infos and then fill the banner. PullToRefreshLayout drives
 * the banner through the onPull* and onFinishLoading callbacks. Those callbacks set the isPulling
 * flag, and item taps are ignored while it is set.
 */
package com.obvizo.v2.fragments.twitter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.adapters.TwitterListPhotoAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.TwitterListPhotoCoverCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListPhoto extends SimpleMulticatListFragment implements PullToRefreshLayout.HeaderListener {

	private static final String TAG = TwitterListPhoto.class.getSimpleName();
  
	/**
	 * Banner header (cover image, blurred cover, profile info) drawn behind the list's top padding
	 * and moved by hand with layout() calls.
	 */
	private TwitterListPhotoCoverCell mBannerFirstCell;
	private PullToRefreshLayout pullLayout;
	private ListView mTweetsListView;
	private TwitterListPhotoAdapter mAdapter;
	private int screenWidth;
	/**
	 * Cover height plus navbar height, set in onCreateView; every offset, scale and opacity
	 * formula below divides by it.
	 */
	private int firstCellHeight;
	private int navbarHeight;
	private GBTwitterPageInfos mPageInfos = null;
	private ArrayList<GBTwitter> mListTweets = new ArrayList<GBTwitter>(0) ;	

	/**
	 * Multiplier for the blur opacity during a pull: the blur becomes fully opaque after a pull of
	 * firstCellHeight / 5 pixels.
	 */
	private float opacityIntensity = 5;

	/**
	 * Set by onPullMoveExpand and cleared when the pull animation settles, so a drag that ends
	 * over a row does not open a tweet.
	 */
	private boolean isPulling = false;

	public TwitterListPhoto() {
		super();
	}

	public TwitterListPhoto(String pSectionId, int pSubsectionIndex){
		super(pSectionId,pSubsectionIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);		
		inflater.inflate(R.layout.common_list_separated_fragment, getContentView(),true);
		
		mBannerFirstCell = (TwitterListPhotoCoverCell) v.findViewById(R.id.twitter_list_photo_banner_first_cell);
		int paddingListTop = 0;
		int paddingListBottom = 0;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// The banner also covers the navbar area, because the list is shifted up by the navbar
		// height below.
		firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_photo_cover_h) + navbarHeight;
		
		View navbarRef = mFirstCell; // photo + username + metrics		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.twitter_list_photo_pull_to_refresh);
		mTweetsListView = (ListView) pullLayout.initUIwithHeader(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, firstCellHeight, paddingListBottom, mUnderNavbar, navbarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);		
		pullLayout.setIsImageUnderNavBar(true);
		pullLayout.setOnHeaderListener(this);
		
		RelativeLayout.LayoutParams firstCellLp = (RelativeLayout.LayoutParams) mTweetsListView.getLayoutParams();
		// A negative top margin pulls the list up under the navbar, and the top padding of
		// firstCellHeight makes the first row start right below the banner.
		firstCellLp.setMargins(paddingListTop, -navbarHeight, paddingListBottom, 0);
		mTweetsListView.setPadding(0, firstCellHeight, 0, paddingListBottom);
		
		mAdapter = new TwitterListPhotoAdapter(this, getActivity(), mSectionId);
		mTweetsListView.setAdapter(mAdapter);
		mTweetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header row or rows come before the tweets, so the adapter position is
				// shifted: with page infos, position 3 maps to tweet 2; without them it maps to
				// tweet 1. A negative result opens nothing.
				if(!isPulling) {
					int itemPosition = 0;
					if(mPageInfos != null){
						itemPosition =  position - 1;
					} else {
						itemPosition = position - 2;
					}
					SettingsConstants.TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(mSectionId); 
					GBLog.i(TAG, "itemPosition " + itemPosition);
					if(templateType == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC && itemPosition >= 0) {
						Intent detailIntent = new Intent(getActivity(), TweetDetailActivity.class);
						// The whole loaded list and the chosen index are passed so the detail
						// screen can page between tweets.
						detailIntent.putParcelableArrayListExtra("items", getmListTweets());
						detailIntent.putExtra("selectedItem", itemPosition);
						detailIntent.putExtra("sectionIndex", mSectionId);
						Activity a = getActivity();
						GBLog.w(TAG, a.getClass().getName());
						a.startActivity(detailIntent);
						a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
					}
				}
			}
			
		});
		
		// Asynchronous load of the first page; the answer arrives in itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		
		return v;
	}
	
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		GBLog.i(TAG, "itemsRetrieved");
		
		setmPageInfos((GBTwitterPageInfos) container.infos);
		unlockFromGoneFishing(mTweetsListView, mAdapter);
		// A pull-to-refresh replaces the list, a release-to-load-more appends to it, and any other
		// load (the first one) also replaces it.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListTweets().clear();
		} else if(pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListTweets().clear();
		}
		mNextPage = container.nextPage;
		// A null next page means the last page was reached, so load-more is turned off.
		pullLayout.setNoMore(mNextPage == null);
		// The items come as a raw collection and are cast to tweets; an element of another type
		// would only fail later, when it is read.
		getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);
		((BaseAdapter)mTweetsListView.getAdapter()).notifyDataSetChanged();
		
		// Runs after every load, so the banner shows the newest page infos.
		initFirstCell();
	}

	
	/**
	 * Reads the banner's fonts, colours and sizes from the section settings and passes them with
	 * the profile data to the banner cell. The cell is filled only when page infos exist, but its
	 * height and zero margins are reset every time.
	 */
	private void initFirstCell() {
		GBLog.i(TAG, "initFirstCell");
				
		//Banner personnal infos
		int mUsernameColor = Settings.getGbsettingsSectionsBannertitlefontColor(mSectionId);
		int mUsernameSize = Settings.getGbsettingsSectionsBannertitlefontSize(mSectionId);
		Typeface mUsernameTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannertitlefontUrl(mSectionId));
		int mDescriptionColor = Settings.getGbsettingsSectionsBannersubtitlefontColor(mSectionId);
		int mDescriptionSize = Settings.getGbsettingsSectionsBannersubtitlefontSize(mSectionId);
		Typeface mDescriptionTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannersubtitlefontUrl(mSectionId));
		int mProfileBackgroundColor = Settings.getGbsettingsSectionsBannerbackgroundcolor(mSectionId);
		
		//Metrics
		Typeface mInfosTypeFace = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerinfosfontUrl(mSectionId));
		int mInfosTextColor = Settings.getGbsettingsSectionsBannerinfosfontColor(mSectionId);
		int mInfosTextSize = Settings.getGbsettingsSectionsBannerinfosfontSize(mSectionId);
		// Zero, so the follow button has no fill in its off state; only its text and border use
		// the off colour.
		int mFollowBackgroundColor = 0;
		int mFollowTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
		int mFollowingBackgroundColor = Settings.getGbsettingsSectionsFollowbuttonfillcolor(mSectionId);
		int mFollowingTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloron(mSectionId);
		int mFollowBorderColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
		float mProfileCornerRadius = Settings.getGbsettingsSectionsProfilepicradius(mSectionId);
		if(getmPageInfos() != null){
			mBannerFirstCell.initUI(getActivity(), 
					getmPageInfos().getBannerImage(), 
					getmPageInfos().getLargethumbnail(), 
					getmPageInfos().getFullName(), mUsernameColor, mUsernameTypeface, mUsernameSize, 
					getmPageInfos().getBio(), mDescriptionColor, mDescriptionTypeface, mDescriptionSize, 
					getmPageInfos().getNbTweets(), getmPageInfos().getNbFollowers(), getmPageInfos().getNbFollowing(), 
					mInfosTextColor, mInfosTypeFace, mInfosTextSize, mFollowBorderColor, mFollowBackgroundColor, mFollowTextColor, mFollowingBackgroundColor, mFollowingTextColor, 
					mProfileCornerRadius, mProfileBackgroundColor, getmPageInfos().getScreenName(), getmPageInfos().getUserId());
		}
		
		RelativeLayout.LayoutParams firstCellLp = (RelativeLayout.LayoutParams) mBannerFirstCell.getLayoutParams();
		firstCellLp.height = firstCellHeight;
		firstCellLp.setMargins(0, 0, 0, 0);
		mBannerFirstCell.setLayoutParams(firstCellLp);
	}
	
	/**
	 * Hides whichever loading indicator is active without touching the list. When the app is
	 * deactivated it also stops load-more and switches the list to the deactivated view.
	 */
	@Override
	public void itemsNotRetrieved() {
		GBLog.i(TAG, "itemsNotRetrieved");
		
		if (pullLayout.isPtrRefreshed()) {
			// false here, against true on success, tells the layout the refresh failed.
			pullLayout.hidePullToRefresh(false);
		} else if(pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(mTweetsListView);
		}
	}
		
	public ArrayList<GBTwitter> getmListTweets() {
		return mListTweets;
	}

	public GBTwitterPageInfos getmPageInfos() {
		return mPageInfos;
	}

	public void setmPageInfos(GBTwitterPageInfos mPageInfos) {
		this.mPageInfos = mPageInfos;
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinishLoading() {
		GBLog.i(TAG, "onFinishLoading");
		mBannerFirstCell.layout(0, 0, screenWidth, firstCellHeight);
		if(Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation;
			mBannerFirstCell.clearAnimation();
			transAnimation = ObjectAnimator.ofFloat(mBannerFirstCell, "translationY", pullLayout.getPullToRefreshHeight(), 0);
			transAnimation.setDuration(400);
			transAnimation.start();
			mTweetsListView.clearAnimation();
			ObjectAnimator transAnimationList;
			transAnimationList = ObjectAnimator.ofFloat(mTweetsListView, "translationY", pullLayout.getPullToRefreshHeight(), 0);
			transAnimationList.setDuration(400);
			transAnimationList.start();
		} else {
			TranslateAnimation animList = new TranslateAnimation(0, 0, pullLayout.getPullToRefreshHeight(), 0);
			TranslateAnimation animListView = new TranslateAnimation(0, 0, pullLayout.getPullToRefreshHeight(), 0);
			
			setAnim(animList, 200, mBannerFirstCell);		
			setAnim(animListView, 200, mTweetsListView);		
		}
		onPullMoveExpand(0, 0);
		isPulling = false;
	}

	@Override
	public void onPullMoveExpand(float currentY, float moveDelta) {
		isPulling = true;
		GBLog.i(TAG, "currentY " + currentY);
		
		float opacity = (opacityIntensity * currentY / firstCellHeight);
		if(opacity > 1){
			opacity = 1;
		}
		if(opacity < 0){
			opacity = 0;
		}
		
		mBannerFirstCell.setAlphaBlurImage(opacity);
		
		int left = 0;
		int top = (int) (0 + currentY);
		int right = screenWidth;
		int bottom = (int) (firstCellHeight + currentY + 0);
		
		mBannerFirstCell.layout(left, top, right, bottom);
		
		//Blurred cover image
		AnimationSet setChild = new AnimationSet(true);
		// Scales the cover from its size at currentY to its size at currentY + moveDelta, never
		// below 1, about its centre. With firstCellHeight 400, currentY 100 and moveDelta 20 the
		// scale goes from 1.25 to 1.3.
		float newY = currentY + moveDelta;
		float scale = 1 + currentY / firstCellHeight;
		float newScale = 1 + newY / firstCellHeight;
		if(scale < 1){scale = 1;}
		if(newScale < 1){newScale = 1;}
		Animation anim = new ScaleAnimation(scale, newScale, scale, newScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		setChild.addAnimation(anim);
		// Zero duration with fill-after applies the scale at once and keeps it; the same set is
		// started on both the sharp cover and the blurred cover so they stay in step.
		setAnim(setChild,0, mBannerFirstCell.getBackgroundCover());
		setAnim(setChild,0, mBannerFirstCell.getBackgroundCoverBlur());
	}

	@SuppressLint("NewApi")

	@Override
	public void onPullUpExpand(float currentY) {
		GBLog.i(TAG, "onPullUpExpand");
		int left = 0;
		int top = 0;
		int right = screenWidth;
		int bottom = firstCellHeight;
		mBannerFirstCell.layout(left, top, right, bottom);
		if(Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation;
			mBannerFirstCell.clearAnimation();
			transAnimation = ObjectAnimator.ofFloat(mBannerFirstCell, "translationY", currentY, 0);
			transAnimation.setDuration(200);
			transAnimation.start();
			transAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					isPulling = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		} else {
			TranslateAnimation animList = new TranslateAnimation(0, 0, currentY, 0);
			setAnim(animList, 200, mBannerFirstCell);		
		}
		// newY is currentY - currentY, i.e. zero, so both scales clamp to 1 and the opacity drops
		// to 0, which resets the cover.
		onPullMoveExpand(0, -currentY);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpandWithRefreshing(float currentY) {
		GBLog.i(TAG, "onPullUpExpandWithRefreshing");
		int left = 0;
		// Laid out one navbar height lower than in the other states.
		int top = navbarHeight;
		int right = screenWidth;
		int bottom = firstCellHeight + navbarHeight;
		mBannerFirstCell.layout(left, top, right, bottom);
		if(Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation;
			transAnimation = ObjectAnimator.ofFloat(mBannerFirstCell, "translationY", currentY, pullLayout.getPullToRefreshHeight());
			transAnimation.setDuration(200);
			transAnimation.start();
		} else {
			TranslateAnimation animList = new TranslateAnimation(0, 0, currentY,  pullLayout.getPullToRefreshHeight());
			setAnim(animList, 200, mBannerFirstCell);		
		}
		
		float opacity = (opacityIntensity * currentY / firstCellHeight);
		if(opacity > 1){
			opacity = 1;
		}
		if(opacity < 0){
			opacity = 0;
		}
		
		mBannerFirstCell.setAlphaBlurImage(opacity);
	}

	/**
	 * Fill-after keeps the last frame of the animation applied after it ends. A null view is
	 * skipped because the banner's cover views can be null.
	 */
	private void setAnim(Animation anim, int animDuration, View view) {
    	anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setDuration(animDuration);
		if(view != null) {
			view.startAnimation(anim);
		}
	}

	/**
	 * Works out how far the list has scrolled from the first child's top. Unscrolled, that top
	 * equals the firstCellHeight padding, so the offset is 0; scrolled by 50 pixels the top is
	 * firstCellHeight - 50 and the offset is 50.
	 */
	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//animation
		View c = mTweetsListView.getChildAt(0);
        if (c != null) {
            int offset = -c.getTop() + firstCellHeight ;
            // Once row 0 has left the screen, the first child's height is added. This pushes the
            // offset past firstCellHeight at once, which hides the banner.
            if(firstVisibleItem != 0){
            	offset +=  c.getHeight();
            }
            GBLog.e(TAG, "scrollListY " + offset);
            setAnimationScrollingList(offset);
        } else {
        	GBLog.i(TAG, " c NULL ");
        }
	}
	
	/**
	 * Collapses the banner as the list scrolls by s = mScrollYListView. At s >= firstCellHeight
	 * the banner is hidden. Below that, its height becomes firstCellHeight - s, the main container
	 * moves up by s, and the covers are laid from s to firstCellHeight so they stay in place.
	 */
	public void setAnimationScrollingList(int mScrollYListView) {

        if(mScrollYListView >= firstCellHeight) {
        	mBannerFirstCell.setVisibility(View.INVISIBLE);
        } else {
	        mBannerFirstCell.setVisibility(View.VISIBLE);
	        mBannerFirstCell.layout(0, 0, screenWidth, -mScrollYListView + firstCellHeight);
	        if(mBannerFirstCell.getBackgroundCover() != null){
		        mBannerFirstCell.getMainContainer().layout(0, -mScrollYListView, screenWidth, -mScrollYListView + firstCellHeight + mScrollYListView);
		        mBannerFirstCell.getBackgroundCover().layout(0, mScrollYListView, screenWidth, -mScrollYListView + firstCellHeight + mScrollYListView) ;
		        mBannerFirstCell.getBackgroundCoverBlur().layout(0, mScrollYListView, screenWidth, -mScrollYListView + firstCellHeight + mScrollYListView) ;
		        // Profile info moves at two thirds of the scroll speed (s - s/3 with integer
		        // division) and stays below the navbar.
		        mBannerFirstCell.getPersonalInfoContainer().layout(0, mScrollYListView - mScrollYListView/3 + navbarHeight, screenWidth, -mScrollYListView + firstCellHeight + mScrollYListView) ;
	        }
	        
	        float velocityOpacity = 2;
	        // Fades twice as fast as the banner collapses: with firstCellHeight 400, a scroll of
	        // 100 gives opacity 0.5 and any scroll of 200 or more gives 0.
	        float opacity = (1-(velocityOpacity * mScrollYListView / firstCellHeight));
			if(opacity > 1){
				opacity = 1;
			}
			if(opacity < 0){
				opacity = 0;
			}
	        mBannerFirstCell.setOpacity(opacity);
        }
	}
			
}
