/*
 * A list fragment that shows Facebook items under a cover banner, which stretches, blurs and
 * shrinks as the user pulls or scrolls the list. onCreateView sets up the pull-to-refresh layout
 * with this fragment as its header listener, lays the list out under the navbar, makes room for
 * the banner and requests the items. itemsRetrieved refills the shared item list, rebuilds the
 * type map, refreshes the adapter and then sets up the banner from the page info. The scroll and
 * pull callbacks resize and move the banner, set its blur alpha and scale its two cover
 * backgrounds. They depend on firstCellHeight, navbarHeight and screenWidth, which onCreateView
 * sets first.
 */
package com.obvizo.v2.fragments.facebook;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.adapters.FacebookListCoverAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FacebookListCover extends SimpleNavbarListFragment implements PullToRefreshLayout.HeaderListener {

	static final String TAG = FacebookListCover.class.getSimpleName();
	

	private FacebookListCoverAdapter mAdapter;
	private ArrayList<GBItem> mListItems = new ArrayList<GBItem>(0);
	/**
	 * Maps each item type string to a number from 1 upward, in the order the type first appears.
	 * It is cleared and refilled on every retrieval, and the same map instance is kept throughout.
	 */
	private Map<String, Integer> itemsTypes = new HashMap<String, Integer>(0);
	

	private GBFacebookPageinfo mPageInfos = null;
    private PullToRefreshLayout pullLayout;
    private ListView facebookListView;
	
    private int navbarHeight;
    private int firstCellHeight;
    /**
     * Multiplier for the blur alpha while pulling. At 5, the blur reaches full opacity once the
     * pull covers a fifth of firstCellHeight.
     */
    private float opacityIntensity = 5.0f;
    private int screenWidth;
    private FacebookListCoverPageInfosCell mBannerFirstCell;
    
	
	public FacebookListCover(){
		super();
	}
	
	public FacebookListCover(String pmSectionId, int pSubsectionIndex) {
		super(pmSectionId, pSubsectionIndex);
	}
	 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_facebook_separated_fragment, getContentView(), true);
		mBannerFirstCell = (FacebookListCoverPageInfosCell) v.findViewById(R.id.facebook_list_new_photo_banner_first_cell);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		View underNavBarRef = mFirstCell;
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		firstCellHeight = getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_cover_h);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.facebook_list_new_photo_pull_to_refresh);
		// The list view comes back from the pull layout, which is given the banner height, the
		// bottom margin and the navbar references so that it can place its header.
		facebookListView = (ListView) pullLayout.initUIwithHeader(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, firstCellHeight, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, this);

		pullLayout.setIsImageUnderNavBar(true);// the image background will go under the nav bar like a header
		pullLayout.setOnHeaderListener(this);
		//allow to change the background when refreshing on top or pulling
		
        facebookListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) facebookListView.getLayoutParams()); 
        // A negative top margin of one navbar height lets the list and its background start under
        // the navbar. The top padding below reserves firstCellHeight pixels above the first row
        // for the banner.
        lp.setMargins(0, -navbarHeight, 0, 0);
        //set right padding for the last row
		facebookListView.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), firstCellHeight, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);
        
		facebookListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		mAdapter = new FacebookListCoverAdapter(this, getActivity(), mSectionId);
		facebookListView.setAdapter(mAdapter);
		// This fragment is passed as the receiver, so the result is handled by itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex , true);		
		return v;
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View c = facebookListView.getChildAt(0);
		if(c != null){
			// At rest the first child's top equals the firstCellHeight top padding, so the offset
			// is 0. Each pixel scrolled adds one: for example, with a 300 px banner and the
			// child's top at 270, the offset is 30.
			int scrollListY =  -c.getTop() + firstCellHeight ;
			// if we scroll with the cover without moving the cover manualy
			if (firstVisibleItem != 0){
				// Once row 0 is no longer first, the first visible child's height is added to the
				// offset.
				scrollListY+= c.getHeight();
			}
			GBLog.i(TAG, "scrollListY " + scrollListY);			
			setAnimationScrollingList(scrollListY);
		}else{
			GBLog.i(TAG, " c NULL " );
		}
		 
	}
	

	/**
	 * Banner height applied last; it starts at 0. An unchanged height skips the relayout and the
	 * alpha update.
	 */
	private int mOldBottom =0;
	/**
	 * The banner height shrinks as the list scrolls and the banner is hidden once scrollY reaches
	 * firstCellHeight. Example with a 300 px banner and scrollY 60: the height is 240, the blur
	 * alpha is 2*60/300 = 0.4 and the info container alpha is 0.6. From scrollY 150 on, the blur
	 * is fully opaque and the info text is fully transparent.
	 */
	public void setAnimationScrollingList(int scrollY){
		if (scrollY >= firstCellHeight){
			mBannerFirstCell.setVisibility(View.INVISIBLE);	
		} else{			mBannerFirstCell.setVisibility(View.VISIBLE); 
			int bottom = -scrollY + firstCellHeight;
			if (bottom != mOldBottom){
				ViewGroup.LayoutParams params = mBannerFirstCell.getLayoutParams();
				params.height = bottom;
				mBannerFirstCell.setLayoutParams(params);
			
				float velocityOpacity = 2.0f;
				float opacity =  velocityOpacity * scrollY/ ((float)firstCellHeight);
				opacity = opacity > 1? 1: opacity;
				opacity = opacity < 0? 0: opacity;
				
				mBannerFirstCell.setAlphaBlurImage(opacity);
				Utils.setAlphaForAllApi(mBannerFirstCell.getInfoContainer(), 1-opacity);
				
				mOldBottom = bottom;
				} 
		}			
		
	}
	   

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		GBLog.i(TAG, "itemsRetrieved ");
		unlockFromGoneFishing (facebookListView, mAdapter);
		
		// After a pull-to-refresh the list is replaced. After load-more the new items are
		// appended, so nothing is cleared. Any other retrieval, such as the first load, also
		// replaces the list.
		if (pullLayout.isPtrRefreshed()){
			// We refresh the PullToRefresh
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();						
			
		}else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}
		else {
			getmListItems().clear();
		}
		
		nextPage = container.nextPage;
		// A null nextPage means there is no further page, so load-more is switched off.
		pullLayout.setNoMore(nextPage == null);
		
		getmListItems().addAll(container.items);

		// container.infos must be a GBFacebookPageinfo or null, or this cast throws.
		setmPageInfos((GBFacebookPageinfo)container.infos);				

		getItemsTypes().clear();//I keep one instance
		// Example: the types photo, link, photo, status map to photo=1, link=2 and status=3.
		int nbType = 1;
		for (GBItem i : getmListItems()){
		    String type = i.getType();
		    if (!getItemsTypes().containsKey(type)){
		    	getItemsTypes().put(type,nbType);
		    	nbType++;
		    }
		}
		
		// Keys are sorted only so that the debug log is in a stable order; the map itself is
		// unchanged.
		Set<String> sortedKeys = new TreeSet<String>();
		sortedKeys.addAll(getItemsTypes().keySet());
		for (String key : sortedKeys){
			GBLog.d(TAG, key + ":" + String.valueOf(getItemsTypes().get(key)));
		}
		((BaseAdapter) facebookListView.getAdapter()).notifyDataSetChanged();
		
		initFirstCell();

	}
	
	/**
	 * Reads the section's banner styling (fonts, colours with opacity, default thumbnail, border,
	 * separator and RTL) and passes it to the banner cell. With page info, the banner shows the
	 * thumbnail and cover and is set back to full height with no margins, which undoes any
	 * shrinking done while scrolling. Without page info, the banner-sized top padding is replaced
	 * by the section top margin plus the navbar height and the banner is hidden.
	 */
	private void initFirstCell(){
		GBLog.i(TAG, "initFirstCell ");
		Typeface mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerTextfontUrl(mSectionId));
        int mTitleSize = Settings.getGbsettingsSectionsBannerTextfontSize(mSectionId);
        int mTitleColor = Settings.getGbsettingsSectionsBannerTextfontColor(mSectionId); 
        Typeface categorieFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
        int mCellBackgroundColor = Settings.getGbsettingsSectionsBannerBackgroundcolor(mSectionId); 
        float opacity = Settings.getGbsettingsSectionsBannerBackgroundopacity(mSectionId); 
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        Bitmap mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
        int mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        SettingsConstants.SeparatorType mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
        int mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        boolean mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		mBannerFirstCell.initUI(getActivity(), mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, categorieFont, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mIsRtl);
		
		if (getmPageInfos() != null){
			
			String facebookThumbUrl = getmPageInfos().getThumbnail();
			String facebookCoverUrl = getmPageInfos().getCover();

			mBannerFirstCell.refresh(getmPageInfos(), facebookThumbUrl, facebookCoverUrl);          
			
			//force first item to be the good size;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBannerFirstCell.getLayoutParams();
			params.height = firstCellHeight;
			params.setMargins(0,0,0,0);
			mBannerFirstCell.setLayoutParams(params);

		}else{
			facebookListView.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), Settings.getGbsettingsSectionsMarginTop(mSectionId, true)+navbarHeight, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
			mBannerFirstCell.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Hides whichever indicator started the request. If the app is deactivated, load-more is
	 * stopped and the list is switched to the gone-fishing state.
	 */
	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed()){
			// We refresh the PullToRefresh
			pullLayout.hidePullToRefresh(false);
		}else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}

		if (DataManager.instance().isAppDeactivate())
		{
			pullLayout.setNoMore(true);
			processGoneFishing(facebookListView);
		}
		
	}

	/**
	 * Returns the live list that this fragment clears and refills, not a copy.
	 */
	public ArrayList<GBItem> getmListItems() {
		return mListItems;
	}


	public GBFacebookPageinfo getmPageInfos() {
		return mPageInfos;
	}

	public void setmPageInfos(GBFacebookPageinfo mPageInfos) {
		this.mPageInfos = mPageInfos;
	}


	/**
	 * Returns the live map that is rebuilt on every retrieval.
	 */
	public Map<String, Integer> getItemsTypes() {
		return itemsTypes;
	}

	/**
	 * Called when a refresh ends. It puts the banner back at full height at the top and slides it
	 * from the pull-to-refresh height to 0 over 200 ms. On API 11 and later it uses a property
	 * animator; on older versions it uses a view animation. The blur is also cleared.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onFinishLoading() {
		int bottom = firstCellHeight;
		mBannerFirstCell.layout(0, 0 ,screenWidth, bottom);
		
		if (Utils.hasHoneycomb_API11()){
			mBannerFirstCell.clearAnimation();
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(mBannerFirstCell, "translationY", pullLayout.getPullToRefreshHeight(), 0f );
			transAnimation.setDuration(200);
			transAnimation.start();
		}
		else{
			TranslateAnimation animList = new TranslateAnimation(0, 0, pullLayout.getPullToRefreshHeight() , 0);
			setAnim(animList, 200, mBannerFirstCell);
		}
		
		mBannerFirstCell.setAlphaBlurImage(0);
 		
		AnimationSet setChild = new AnimationSet(true);				
		float oldY = pullLayout.getPullToRefreshHeight();
		float newY = 1f;
		// Example: with a 150 px refresh height and a 300 px banner, the scale goes from 1.5 to 1
		// + 1/300. Both values are floored at 1, so the covers never shrink below their natural
		// size.
		float from = 1+(oldY/firstCellHeight);
		float to = 1 + (newY/firstCellHeight);
		from = from < 1 ? 1 : from;
		to = to < 1 ? 1 : to;
		GBLog.i(TAG, "from " + from);
		GBLog.i(TAG, "to " + to);

		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		setChild.addAnimation(anim);
		// A zero duration with fill-after makes the covers jump straight to the end scale and stay
		// there.
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCover());
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCoverBlur());
	}

	@Override
	public void onPullMoveExpand(float currentY, float moveDelta) {
		GBLog.i(TAG, "currentY " + currentY);
		int bottom = (int)(firstCellHeight + currentY + 0);
		float velocityOpacity = opacityIntensity ;
		float opacity =  velocityOpacity * currentY/ ((float)firstCellHeight);
		opacity = opacity > 1? 1: opacity;
		opacity = opacity < 0? 0: opacity;
		
		mBannerFirstCell.setAlphaBlurImage(opacity);

		mBannerFirstCell.layout(0,(int)(currentY - 0), screenWidth, bottom);
		
		AnimationSet setChild = new AnimationSet(true);				
		float oldY = currentY;
		float newY = currentY + moveDelta;
		// The covers are scaled from the scale for the old pull position to the scale for the new
		// one (currentY + moveDelta). With zero duration each move snaps to the new zoom.
		float from = 1+(oldY/firstCellHeight);
		float to = 1 + (newY/firstCellHeight);
		from = from < 1 ? 1 : from;
		to = to < 1 ? 1 : to;
		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		setChild.addAnimation(anim);
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCover());
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCoverBlur());
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpand(float currentY) {
		GBLog.i(TAG, "onPullUpExpand");
		int bottom = firstCellHeight;
		mBannerFirstCell.layout(0, 0 ,screenWidth, bottom);

		
		if (Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(mBannerFirstCell, "translationY", currentY, 0f );
			transAnimation.setDuration(200);
			transAnimation.start();
		}
		else{
			TranslateAnimation animList = new TranslateAnimation(1,1, currentY, 0);
			setAnim(animList, 200, mBannerFirstCell);
		}
		
		mBannerFirstCell.setAlphaBlurImage(0);
		AnimationSet setChild = new AnimationSet(true);				
		float oldY = currentY;
		float newY = 1;
		float from = 1+(oldY/firstCellHeight);
		float to = 1 + (newY/firstCellHeight);
		from = from < 1 ? 1 : from;
		to = to < 1 ? 1 : to;
		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		setChild.addAnimation(anim);
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCover());
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCoverBlur());
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpandWithRefreshing(float currentY) {
		int bottom = firstCellHeight + navbarHeight;

		mBannerFirstCell.layout(0, navbarHeight,screenWidth, bottom);

		
		if (Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(mBannerFirstCell, "translationY", currentY, pullLayout.getPullToRefreshHeight() );
			transAnimation.setDuration(200);
			transAnimation.start();
		}
		else{
			TranslateAnimation animList = new TranslateAnimation(0,0, currentY, pullLayout.getPullToRefreshHeight());
			setAnim(animList, 200, mBannerFirstCell);
		}
		float velocityOpacity = opacityIntensity ;
		float opacity =  velocityOpacity * currentY/ ((float)firstCellHeight);
		opacity = opacity > 1? 1: opacity;
		opacity = opacity < 0? 0: opacity;
		
		mBannerFirstCell.setAlphaBlurImage(opacity);
		
		AnimationSet setChild = new AnimationSet(true);				
		float oldY = currentY;
		float newY = 1;
		float from = 1+(oldY/firstCellHeight);
		float to = 1 + (newY/firstCellHeight);
		from = from < 1 ? 1 : from;
		to = to < 1 ? 1 : to;
		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		setChild.addAnimation(anim);
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCover());
		setAnim(setChild, 0, mBannerFirstCell.getBackgroundCoverBlur());
		
		
	}
	
	/**
	 * Applies the duration and fill-after so that the view keeps the animation's end state. A null
	 * view is skipped.
	 */
	private void setAnim(Animation anim, int animDuration, View view) {
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setDuration(animDuration);
		if (view != null)
			view.startAnimation(anim);
	}	
    
}
