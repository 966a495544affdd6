/*
 * Shows a section's tweets in a list with a profile banner cell drawn over the top of it, and
 * moves that banner as the list scrolls and as the user pulls. onCreateView works out where the
 * banner rests (below the navbar and any subsection tabs) and pads the list by the banner height.
 * It then wires the pull layout with this fragment as the header listener and asks DataManager for
 * items. itemsRetrieved fills mListTweets and then initFirstCell fills the banner from the page
 * infos, collapsing it when there are none. onListScroll feeds setAnimationScrollingList, the pull
 * callbacks drag and animate the banner, and they share isPulling, which blocks item clicks during
 * a gesture.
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
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.adapters.TwitterListBannerAdapter;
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
import com.obvizo.v2.views.cells.TwitterListBannerCoverCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Fragment displaying a twitter feed in a banner fashion.
 * The banner is below the navbar but above the twitter list.
 * 
 */
public class TwitterListBanner extends SimpleMulticatListFragment implements PullToRefreshLayout.HeaderListener{

	private static final String TAG = TwitterListPhoto.class.getSimpleName();
	
	/**
	 * Profile data for the banner; while null the banner is collapsed and click positions are not
	 * shifted by one.
	 */
	private GBTwitterPageInfos mPageInfos = null;
	
	private int navbarHeight;
	/**
	 * Distance from the fragment top to the banner's resting top edge: navbar height plus the tab
	 * control height when subsection tabs are shown.
	 */
	private int listTotalTopMargin;
	/**
	 * Banner height in pixels, also used as the list's top padding; initFirstCell sets it to 0
	 * when no page infos arrived, and every later banner layout then uses that 0.
	 */
	private int firstCellHeight;
	private int screenWidth;
	private TwitterListBannerCoverCell firstCell;
	private PullToRefreshLayout pullLayout;
	private ListView tweetsList;

	private TwitterListBannerAdapter adapter;
	/**
	 * Set by onPullMoveExpand and cleared by onFinishLoading or at the end of the release
	 * animation in onPullUpExpand.
	 */
	private boolean isPulling = false;

	/**
	 * Tweets shown by the list; the whole list is handed to the detail screen on click.
	 */
	private ArrayList<GBTwitter> mListTweets =  new ArrayList<GBTwitter>(0);

	public TwitterListBanner() {super();}

	public TwitterListBanner(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_banner_separated_fragment, getContentView(), true);

		firstCell = (TwitterListBannerCoverCell) rootView.findViewById(R.id.firstCell);
		
		int marginLeft = 0;
		int marginRight = 0;
		int marginBottom = 0;
		
		// Manage subsection tabs
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		listTotalTopMargin = navbarHeight;
		
		// Tab height is added only when subsections are enabled and there are at least two; each
		// template has its own height resource, and any other template adds nothing.
		if(Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) &&  Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1){
			if(mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND)
				listTotalTopMargin+= getResources().getDimensionPixelSize(R.dimen.circleband_height);
			else if(mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER)
				listTotalTopMargin+= getResources().getDimensionPixelSize(R.dimen.category_pager_height);
			else if(mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN)
				listTotalTopMargin+= getResources().getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		}
		
		firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_banner_h);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// Manage scroll with the image
		View underNavBarRef = mFirstCell;
		
		pullLayout = (PullToRefreshLayout) rootView.findViewById(R.id.items_list);
		// The banner height is passed as the header spacing, and the returned scrolling view is
		// used as a ListView.
		tweetsList = (ListView) pullLayout.initUIwithHeader(getActivity(), this,
				PullToRefreshLayout.AbsListViewType.LISTVIEW, firstCellHeight, marginBottom, mUnderNavbar,
				underNavBarRef, mCategoryTemplate, mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(),this);
		pullLayout.setOnHeaderListener(this);
		((RelativeLayout.LayoutParams) tweetsList.getLayoutParams()).setMargins(
				marginLeft, 0, marginRight, 0);
		// Top padding equal to the banner height keeps the first tweet clear of the banner at
		// rest, and onListScroll relies on it to read a zero offset at the top.
		tweetsList.setPadding(0,firstCellHeight, 0, marginBottom);
		
		adapter = new TwitterListBannerAdapter(this, getActivity(), mSectionId);

		tweetsList.setAdapter(adapter);

		tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				
				// A click that arrives while isPulling is set, during a pull or before its release
				// animation ends, is dropped.
				if(!isPulling){
					int itemIndex = 0;
					// With page infos the position is reduced by one, e.g. position 3 opens tweet
					// 2 and position 0 gives -1, which the check below skips; without infos the
					// position is used as is.
					if(mPageInfos!=null)
						itemIndex = position -1;
					else
						itemIndex = position +0;
										
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
					
					// Only the classic detail template opens a detail screen; with any other
					// template the click does nothing.
					if (type == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC) {
						if(itemIndex >= 0){
							Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
							// The whole loaded list goes along with the chosen index, not a single
							// tweet.
							intent.putParcelableArrayListExtra("items",getmListTweets());
							intent.putExtra("selectedItem", itemIndex);
							intent.putExtra("sectionIndex", mSectionId);
							Activity activity = getActivity();
							GBLog.w(TAG, activity.getClass().getName());
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
						}
					}
				}
			}
		});
		// Starts the load with this fragment, whose itemsRetrieved and itemsNotRetrieved overrides
		// handle the result.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return rootView;
	}
	
	/**
	 * Lays the banner out by hand for a scroll offset: its top rises by a quarter of the scroll
	 * and its bottom by the full scroll, so it shrinks as it drifts up. With height 200, margin
	 * 100 and scroll 80 it spans 80 to 220; from a scroll of 300 on it is hidden.
	 */
	public void setAnimationScrollingList(int scrollListY){
		
		if(scrollListY >= firstCellHeight + listTotalTopMargin ){
			
			firstCell.setVisibility(View.INVISIBLE);
		}
		else {
			
			firstCell.setVisibility(View.VISIBLE);
			int bottom = -scrollListY + firstCellHeight + listTotalTopMargin; 
			firstCell.layout(0, listTotalTopMargin-scrollListY/4, screenWidth, bottom);
		}
	}	

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Stored first because initFirstCell and the click handler's index shift both read it.
		setmPageInfos((GBTwitterPageInfos) container.infos);
		
		unlockFromGoneFishing(tweetsList, adapter);
		
		// A pull-to-refresh result replaces the list, a load-more result is appended, and any
		// other load also replaces it.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListTweets().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}else{
			getmListTweets().clear();
		}
		
		mNextPage = container.nextPage;
		// A null next page means there is nothing more to fetch, so load-more is switched off.
		pullLayout.setNoMore((mNextPage == null) ? true : false);
		
		getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);
		((BaseAdapter) tweetsList.getAdapter()).notifyDataSetChanged();
		
		// Runs after every successful load so the banner reflects the latest page infos.
		initFirstCell();
	}
	
	/**
	 * Builds the banner from the section's style settings and the page infos, then sizes it and
	 * places it below the navbar and tabs.
	 */
	private void initFirstCell(){
			
		int mUsernameColor = Settings.getGbsettingsSectionsProfiletitlefontColor(mSectionId);
		int mUsernameSize = Settings.getGbsettingsSectionsProfiletitlefontSize(mSectionId);
		Typeface mUsernameTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsProfiletitlefontUrl(mSectionId));
		
		int mBannerBackgroundColor = Settings.getGbsettingsSectionsBannerbackgroundcolor(mSectionId);
		Typeface mInfosTypeFace = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsProfilesubtitlefontUrl(mSectionId));
		int mInfosTextColor = Settings.getGbsettingsSectionsProfilesubtitlefontColor(mSectionId);
		int mInfosTextSize = Settings.getGbsettingsSectionsProfilesubtitlefontSize(mSectionId);
		
		// Zero is a fully transparent colour, so the unfollowed button has no fill; its text and
		// its border both use the follow button's off colour.
		int mFollowBackgroundColor = 0;
		int mFollowTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);	
		int mFollowingBackgroundColor = Settings.getGbsettingsSectionsFollowbuttonfillcolor(mSectionId);
		int mFollowingTextColor =  Settings.getGbsettingsSectionsFollowbuttoncoloron(mSectionId);
		int mFollowBorderColor =  Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
		float mProfileCornerRadius = Settings.getGbsettingsSectionsProfilepicradius(mSectionId);
		
		if(getmPageInfos()!=null)
			firstCell.initUI(getActivity(), mBannerBackgroundColor, getmPageInfos().getLargethumbnail(),
				mProfileCornerRadius, getmPageInfos().getFullName(), 
				mUsernameColor, mUsernameTypeface, mUsernameSize, 
				getmPageInfos().getNbTweets(), getmPageInfos().getNbFollowers(), getmPageInfos().getNbFollowing(),  
				mInfosTextColor, mInfosTypeFace, mInfosTextSize, 
				mFollowBorderColor, mFollowBackgroundColor, mFollowTextColor, 
				mFollowingBackgroundColor, mFollowingTextColor, getmPageInfos().getScreenName(), getmPageInfos().getUserId());
		else{
			// Without page infos the banner is blanked and collapsed: its height and the list's
			// top padding both drop to 0, so no space is reserved for it.
			firstCell.initUI(getActivity(), mBannerBackgroundColor, null,
					mProfileCornerRadius, null, 
					mUsernameColor, mUsernameTypeface, mUsernameSize, 
					null, null, null,  
					mInfosTextColor, mInfosTypeFace, mInfosTextSize, 
					mFollowBorderColor, mFollowBackgroundColor, mFollowTextColor, 
					mFollowingBackgroundColor, mFollowingTextColor, "", "");
			
			 firstCellHeight = 0;
			tweetsList.setPadding(0,firstCellHeight, 0, 0);
		}
		
		// This height and top margin set the banner's rest position; the manual layout calls in
		// the scroll and pull handlers move it from there.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstCell.getLayoutParams();
		params.height = firstCellHeight;
		params.setMargins(0, listTotalTopMargin, 0, 0);
		firstCell.setLayoutParams(params);
	}

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		if(DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(tweetsList);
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
	
	@SuppressLint("NewApi") @Override
	public void onFinishLoading() {
		int bottom = firstCellHeight + listTotalTopMargin; 
		firstCell.layout(0, listTotalTopMargin, screenWidth, bottom);
		
		// From API 11 a property animation moves the view's real translationY; older versions fall
		// back to a view animation held at its end by setAnim.
		if(Utils.hasHoneycomb_API11()){
			firstCell.clearAnimation();
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY",pullLayout.getPullToRefreshHeight(), 0);
			transAnimation.setDuration(200);
			transAnimation.start();
		}
		else{
			
			TranslateAnimation animList = new TranslateAnimation(0f, 0f, pullLayout.getPullToRefreshHeight(), 0f);
			setAnim(animList, 200, firstCell);
		}
		
		isPulling = false;
	}

	@Override
	public void onPullMoveExpand(float currentY, float moveDelta) {
		// Follows the finger: the banner moves down by currentY and keeps its height, e.g.
		// currentY 50 with margin 100 and height 200 lays it out from 150 to 350.
		isPulling = true;
		GBLog.i(TAG, "currentY " + currentY);
		
		int bottom = (int)(firstCellHeight + currentY + listTotalTopMargin); 
		firstCell.layout(0,(int) (listTotalTopMargin+currentY), screenWidth, bottom);
	}

	@SuppressLint("NewApi") @Override
	public void onPullUpExpand(final float currentY) {
		GBLog.i(TAG, "onPullUpExpand");
		int bottom = firstCellHeight + listTotalTopMargin; 
		firstCell.layout(0, listTotalTopMargin , screenWidth, bottom);
		
		if(Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", currentY, 0);
			transAnimation.setDuration(200);
			transAnimation.start();
			transAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {	
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					isPulling = false;	
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		}
		else{
			
			TranslateAnimation animList = new TranslateAnimation(1f, 1f, currentY, 0f);
			setAnim(animList, 200, firstCell);
		}
	}

	@SuppressLint("NewApi") @Override
	public void onPullUpExpandWithRefreshing(final float currentY) {
		int bottom = firstCellHeight + listTotalTopMargin; 
		firstCell.layout(0, listTotalTopMargin , screenWidth, bottom);
		
		if(Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", currentY, pullLayout.getPullToRefreshHeight());
			transAnimation.setDuration(200);
			transAnimation.start();
		}
		else{
			
			TranslateAnimation animList = new TranslateAnimation(0f, 0f, currentY, pullLayout.getPullToRefreshHeight());
			setAnim(animList, 200, firstCell);
		}
		
	}
	
	/**
	 * Fill-after keeps the view drawn at the animation's end position; without it the banner would
	 * jump back when the animation finishes.
	 */
	private void setAnim(Animation anim, int animDuration, View view){
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setDuration(animDuration);
		view.startAnimation(anim);
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		View c = tweetsList.getChildAt(0); //this is the first visible row
		
		if(c!=null){
			int scrollListY = 0;
			
			if(firstVisibleItem==0){     
				// At the top the first row starts at the padding, so its top equals
				// firstCellHeight and the offset reads 0 at rest.
				scrollListY = -c.getTop() + firstCellHeight;
			}else{
				// Rows above are assumed to be as tall as the visible one: first item 3, top -20,
				// row height 150, banner 200, margin 100 gives 20 + 200 + 100 + 300 = 620.
				scrollListY = -c.getTop() + firstCellHeight + listTotalTopMargin + (firstVisibleItem-1)*c.getHeight();
			}
			GBLog.v(TAG, "scrollListY " + scrollListY);
			setAnimationScrollingList(scrollListY);
		}else
			GBLog.i(TAG, " c NULL ");
	}
}
