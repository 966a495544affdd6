/*
 * A RelativeLayout that hosts a scrolling list and draws a pull-to-refresh header above it and a
 * release-to-load-more footer below it. One of the initUI or initUIwithHeader methods must run
 * after construction: it works out the heights of the nav bar area, stores the listener and
 * reference views, and adds the list child that sends its drag events back here. The child reports
 * drags through onPullMove and onPullUp; these move the list and the header or footer with
 * fill-after animations and flip the arrow. On release past a threshold they fire RefreshListener.
 * The caller ends the loading state with hidePullToRefresh or hideReleaseToLoadMore. onMove also
 * repositions the nav bar and the strip under it as the list scrolls.
 */
package com.obvizo.v2.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.Date;

public class PullToRefreshLayout extends RelativeLayout implements PullToRefreshDelegate.OnPullListener {
	
	private static final String TAG = PullToRefreshLayout.class.getSimpleName();
	
	/**
	 * Set only when an initUI variant receives a non-null fragment; onMove reads its nav bar,
	 * bands and sorting tab whenever navBarDisparition is true.
	 */
	private SimpleNavbarFragment fragment;
	private SettingsConstants.NavbarEffect navbarEffect;
	
	/**
	 * The list child created by initUI; every drag animation and every setEnabled call in this
	 * class targets it.
	 */
	private View view;
    private RelativeLayout pullToRefresh;
    private RelativeLayout releaseToLoadMore;

    private ImageView ptr_img;
    private ProgressBar ptr_progress;
    private TextView ptr_pulldown;
    private TextView ptr_release;
    private TextView ptr_loading;
    private TextView ptr_update;

    private ImageView rtlm_img;
    private ProgressBar rtlm_progress;
    private TextView rtlm_pulldown;
    private TextView rtlm_release;
    private TextView rtlm_loading;

    private TranslateAnimation animList;
    private TranslateAnimation animPtr;
    private TranslateAnimation animRtlm;

    /**
     * Target offset of the list during the current drag: listY + deltaY when pulling down, and
     * -listY - deltaY when pulling up.
     */
    private float viewY;
    private String lastUpdate;
    private View underNavBar;
    private View underNavBarRef;
    private int underNavBarHeight;
    /**
     * Height of whatever sits under the nav bar (circle band, pager, dropdown, plus sorting tab),
     * without the nav bar itself; onMove subtracts it before scaling the nav bar.
     */
    private int circleHeight = 0;
    /**
     * Read from R.dimen.navbar_height only when a fragment is passed to initUI; otherwise it stays
     * 0 and the thresholds below use no nav bar offset.
     */
    private int navBarHeight;
	private int screenWidth;

    /**
     * True from a release past the header threshold until hidePullToRefresh; while either this or
     * rtlmRefreshed is set, all drag input is ignored.
     */
    private boolean ptrRefreshed;
    private boolean rtlmRefreshed;
    /**
     * Tracks whether the current arrow is in its flipped position; header and footer drags share
     * this one flag, and onPullUp resets it when loading starts.
     */
    private boolean imgAnimated;
    /**
     * When set, footer drags and releases return early, so no load-more is ever triggered.
     */
    private boolean noMore;
    private boolean noRefresh;
    /**
     * True only when the fragment's nav bar effect is HIDE; it turns on the nav bar sliding and
     * scaling in onMove and displayNavBar.
     */
    private boolean navBarDisparition = false;
    /**
     * Scale from the previous onMove, used as the start value of the next nav bar scale animation
     * so that consecutive animations join up.
     */
    private float previousUnderNavBarScaleY = 1f;

    private boolean isImageUnderNavBar = false;
    private boolean navBarIsShow = true;
    
    private RefreshListener listener;
    private PullToRefreshDelegate.OnPullListener onPullListener;
    private HeaderListener headerListener;
    private SimpleMulticatListFragment mSimpleMulticatListFragment;
    /**
     * Counts onMove calls made while the reference view is hidden; it is never reset here, so
     * after the fifth such call every later one pushes the nav bar off screen.
     */
    private int countFromInit = 0;

    public static enum AbsListViewType {LISTVIEW, GRIDVIEW_PHOTO_PINTEREST, EXPANDABLE_LISTVIEW}

    public PullToRefreshLayout(Context context) {
        super(context);
        initPullToRefresh(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullToRefresh(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPullToRefresh(context);
    }
    
    public void setOnPullListener(PullToRefreshDelegate.OnPullListener listener) {
    	this.onPullListener = listener;
    }
    
    public void setOnHeaderListener(HeaderListener listener) {
    	this.headerListener = listener;
    }

    /**
     * Called once per completed gesture: onRefreshPTR when the header is released past its
     * threshold, onRefreshRTLM when the footer is. initUI must set it before any release, because
     * both calls are made without a null check.
     */
    public static interface RefreshListener {
        public void onRefreshPTR();
        public void onRefreshRTLM();
    }
    
    /**
     * Optional observer of header drags: moves, releases without and with refreshing, end of
     * loading, and every list scroll passed to onMove.
     */
    public static interface HeaderListener {
    	public void onPullMoveExpand(float currentY, float moveDelta);
		public void onPullUpExpand(float currentY);
		public void onPullUpExpandWithRefreshing(float currentY);
		public void onFinishLoading();
		public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
    
    /**
     * Returns 0 until the header has been laid out, like any View height.
     */
    public int getPullToRefreshHeight() {
    	return this.pullToRefresh.getHeight();
    }

    public void setIsImageUnderNavBar(boolean isImageUnderNavBar) {
        this.isImageUnderNavBar = isImageUnderNavBar;
    }
    
    /**
     * Called by every constructor. It inflates the header and footer layouts straight into this
     * layout, so both are children before initUI adds the list. It applies the translated texts
     * and the configured colors, and tints the arrow bitmap with the text color.
     */
    public void initPullToRefresh(Context context) {

    	Resources res = this.getResources();
    	
    	screenWidth = res.getDisplayMetrics().widthPixels;
    	
        LayoutInflater.from(context).inflate(R.layout.common_pulltorefresh, this, true);

        pullToRefresh = (RelativeLayout)findViewById(R.id.pulltorefresh);
        ptr_img = (ImageView)pullToRefresh.findViewById(R.id.ptr_img);
        ptr_progress = (ProgressBar)pullToRefresh.findViewById(R.id.ptr_progress);
        ptr_pulldown = (TextView)pullToRefresh.findViewById(R.id.ptr_pulldown);
        ptr_release = (TextView)pullToRefresh.findViewById(R.id.ptr_release);
        ptr_loading = (TextView)pullToRefresh.findViewById(R.id.ptr_loading);
        ptr_update = (TextView)pullToRefresh.findViewById(R.id.ptr_update);

        ptr_pulldown.setText(Languages.getPullToRefreshPullDown());
        ptr_release.setText(Languages.getPullToRefreshRelease());
        ptr_loading.setText(Languages.getPullToRefreshLoading());
        lastUpdate = Languages.getPullToRefreshLastUpdate();
        // Starts the header with the "last update" label plus the current time; hidePullToRefresh
        // refreshes it after each update.
        ptr_update.setText(getUpdateDate());        
        
        int textColor = Settings.getGbsettingsNavbarPulltorefresh();
        
        ptr_pulldown.setTextColor(textColor);
        ptr_release.setTextColor(textColor);
        ptr_loading.setTextColor(textColor);
        ptr_update.setTextColor(textColor);
        ptr_img.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(BitmapFactory.decodeResource(res, R.drawable.pulltorefresharrowimage_retina), null, textColor));
        
        
        LayoutInflater.from(context).inflate(R.layout.common_releasetoloadmore, this, true);

        releaseToLoadMore = (RelativeLayout)findViewById(R.id.releasetoloadmore);
        rtlm_img = (ImageView)releaseToLoadMore.findViewById(R.id.rtlm_img);
        // A zero-duration 180 degree rotation with fill-after leaves the footer arrow flipped from
        // the start. Drags then rotate it between 0 and 180, and hideReleaseToLoadMore restores
        // this same flipped state.
        RotateAnimation animImg = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        setAnim(animImg, 0, rtlm_img);
        rtlm_progress = (ProgressBar)releaseToLoadMore.findViewById(R.id.rtlm_progress);
        rtlm_pulldown = (TextView)releaseToLoadMore.findViewById(R.id.rtlm_pulldown);
        rtlm_release = (TextView)releaseToLoadMore.findViewById(R.id.rtlm_release);
        rtlm_loading = (TextView)releaseToLoadMore.findViewById(R.id.rtlm_loading);

        rtlm_pulldown.setText(Languages.getReleaseToLoadMorePullUp());
        rtlm_release.setText(Languages.getReleaseToLoadMoreRelease());
        rtlm_loading.setText(Languages.getPullToRefreshLoading());
        lastUpdate = Languages.getPullToRefreshLastUpdate();
        
        textColor = Settings.getGbsettingsLoadmoreTextcolor();
        
        rtlm_pulldown.setTextColor(textColor);
        rtlm_release.setTextColor(textColor);
        rtlm_loading.setTextColor(textColor);
        rtlm_img.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(BitmapFactory.decodeResource(res, R.drawable.pulltorefresharrowimage_retina), null, textColor));

    }

    /**
     * Sets up the layout for a plain nav bar fragment and returns the list child it adds. The
     * child type comes from layoutType: EXPANDABLE_LISTVIEW, GRIDVIEW_PHOTO_PINTEREST for the
     * staggered grid, anything else for a plain list. With a null fragment the heights keep their
     * earlier values (0 on a fresh layout) and the nav bar effect stays NONE.
     */
    public View initUI(Context context, PullToRefreshLayout.RefreshListener listener, PullToRefreshLayout.AbsListViewType layoutType, int listPaddingTop, int listPaddingBottom, View underNavBar, View underNavBarRef, SettingsConstants.CategoryTemplate templateId, String sectionId, SimpleNavbarFragment fragment) {
    	
    	navbarEffect = SettingsConstants.NavbarEffect.NONE;
    	
    	if(fragment != null){
    		navBarDisparition = (fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE);
    		navbarEffect = fragment.mNavBarEffect;
    		this.fragment = fragment;
    		
    		Resources res = this.getResources();
    		navBarHeight = res.getDimensionPixelOffset(R.dimen.navbar_height);
        	
        	// underNavBarHeight is the nav bar plus the template's band. Example: navbar 50 px and
        	// circle band 40 px give circleHeight 40 and underNavBarHeight 90.
        	if(templateId == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
        		circleHeight = res.getDimensionPixelOffset(R.dimen.circleband_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.PAGER){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.category_pager_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.DROPDOWN){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else {
        		underNavBarHeight = navBarHeight;
        	}

			// More than one enabled sorting target adds the sorting tab to both heights. With a 30
			// px tab, the example above becomes circleHeight 70 and underNavBarHeight 120.
			if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1) {
				underNavBarHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
        		circleHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
			}
    	}
    	
    	this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        // Needs underNavBar set just before, since the resize writes that view's layout params.
        setUnderNavbarHeight(sectionId);

        if(layoutType == AbsListViewType.EXPANDABLE_LISTVIEW){
	        PullToRefreshExpandableListView list = new PullToRefreshExpandableListView(context);
	        // The child gets this layout as its pull listener, so its drag and scroll events come
	        // back to onPullMove, onPullUp and onMove.
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else if(layoutType == AbsListViewType.GRIDVIEW_PHOTO_PINTEREST){
	        PullToRefreshStaggeredGridView list = new PullToRefreshStaggeredGridView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else{
	        PullToRefreshListView list = new PullToRefreshListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }
        // The list is added after the header and footer, so it is the last child of this layout.
        addView(view);

        return view;
    }

	/**
	 * Only sections with more than one subsection or more than one enabled sorting target resize
	 * the strip to underNavBarHeight; other sections keep its layout height. The cast requires
	 * underNavBar to sit in a RelativeLayout.
	 */
	private void setUnderNavbarHeight(String sectionId) {
		if(Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1 || Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1){
        	LayoutParams layoutParams = (LayoutParams) underNavBar.getLayoutParams();
			layoutParams.height = underNavBarHeight;
			underNavBar.setLayoutParams(layoutParams);
		}
	}
    
    /**
     * Same setup as the plain-fragment initUI, with the same three child types.
     */
    public View initUIwithHeader(Context context, PullToRefreshLayout.RefreshListener listener, PullToRefreshLayout.AbsListViewType layoutType, int listPaddingTop, int listPaddingBottom, View underNavBar, View underNavBarRef, SettingsConstants.CategoryTemplate templateId, String sectionId, SimpleNavbarFragment fragment) {
    	
    	navbarEffect = SettingsConstants.NavbarEffect.NONE;
    	
    	if(fragment != null){
    		navBarDisparition = (fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE);
    		navbarEffect = fragment.mNavBarEffect;
    		this.fragment = fragment;
    		
    		Resources res = this.getResources();
    		navBarHeight = res.getDimensionPixelOffset(R.dimen.navbar_height);
        	
        	if(templateId == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
        		circleHeight = res.getDimensionPixelOffset(R.dimen.circleband_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.PAGER){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.category_pager_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.DROPDOWN){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else {
        		underNavBarHeight = navBarHeight;
        	}

			if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1) {
				underNavBarHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
        		circleHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
			}
    	}
    	
    	this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        setUnderNavbarHeight(sectionId);

        if(layoutType == AbsListViewType.EXPANDABLE_LISTVIEW){
	        PullToRefreshExpandableListView list = new PullToRefreshExpandableListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else if(layoutType == AbsListViewType.GRIDVIEW_PHOTO_PINTEREST){
	        PullToRefreshStaggeredGridView list = new PullToRefreshStaggeredGridView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else{
	        PullToRefreshListView list = new PullToRefreshListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }
        addView(view);

        return view;
    }
    
    /**
     * Pager variant. It also keeps the multicat list fragment that onMove checks when the
     * reference view is hidden; that fragment is stored only when the pager fragment is non-null.
     */
    public View initUI(Context context, PullToRefreshLayout.RefreshListener listener, PullToRefreshLayout.AbsListViewType layoutType, int listPaddingTop, int listPaddingBottom, View underNavBar, View underNavBarRef, SettingsConstants.CategoryTemplate templateId, String sectionId, SimpleNavbarPagerFragment fragment, SimpleMulticatListFragment multicatListFragment) {
    	
    	navbarEffect = SettingsConstants.NavbarEffect.NONE;
    	
    	if(fragment != null){
    		navBarDisparition = (fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE);
    		navbarEffect = fragment.mNavBarEffect;
    		this.mSimpleMulticatListFragment = multicatListFragment;
    		this.fragment = fragment;
    		
    		Resources res = this.getResources();
    		navBarHeight = res.getDimensionPixelOffset(R.dimen.navbar_height);
        	
        	if(templateId == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
        		circleHeight = res.getDimensionPixelOffset(R.dimen.circleband_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.PAGER){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.category_pager_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.DROPDOWN){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else {
        		underNavBarHeight = navBarHeight;
        	}

			if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1) {
				underNavBarHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
        		circleHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
			}
    	}
    	
    	this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        setUnderNavbarHeight(sectionId);

        // layoutType is dereferenced here, so a null type throws before any child is created.
        GBLog.i(TAG, "initUI type "+layoutType.toString());
        
        if(layoutType == AbsListViewType.EXPANDABLE_LISTVIEW){
	        PullToRefreshExpandableListView list = new PullToRefreshExpandableListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else if(layoutType == AbsListViewType.GRIDVIEW_PHOTO_PINTEREST){
	        PullToRefreshStaggeredGridView list = new PullToRefreshStaggeredGridView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else{
	        PullToRefreshListView list = new PullToRefreshListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }
        addView(view);

        return view;
    }
    
    /**
     * Pager variant with a header. Only two child types exist here: GRIDVIEW_PHOTO_PINTEREST falls
     * into the else branch and gets a plain PullToRefreshListView.
     */
    public View initUIwithHeader(Context context, PullToRefreshLayout.RefreshListener listener, PullToRefreshLayout.AbsListViewType layoutType, int listPaddingTop, int listPaddingBottom, View underNavBar, View underNavBarRef, SettingsConstants.CategoryTemplate templateId, String sectionId, SimpleNavbarPagerFragment fragment, SimpleMulticatListFragment multicatListFragment) {
    	
    	navbarEffect = SettingsConstants.NavbarEffect.NONE;
    	
    	if(fragment != null){
    		navBarDisparition = (fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE);
    		navbarEffect = fragment.mNavBarEffect;
    		this.mSimpleMulticatListFragment = multicatListFragment;
    		this.fragment = fragment;
    		
    		Resources res = this.getResources();
    		navBarHeight = res.getDimensionPixelOffset(R.dimen.navbar_height);
        	
        	if(templateId == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
        		circleHeight = res.getDimensionPixelOffset(R.dimen.circleband_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.PAGER){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.category_pager_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else if(templateId == SettingsConstants.CategoryTemplate.DROPDOWN){
        		circleHeight = res.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
        		underNavBarHeight = navBarHeight + circleHeight;
        	}
        	else {
        		underNavBarHeight = navBarHeight;
        	}

			if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1) {
				underNavBarHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
        		circleHeight += res.getDimensionPixelOffset(R.dimen.sorting_tab_height);
			}
    	}
    	
    	this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        setUnderNavbarHeight(sectionId);

        GBLog.i(TAG, "initUIwithHeader type "+layoutType.toString());
        
        if(layoutType == AbsListViewType.EXPANDABLE_LISTVIEW){
	        PullToRefreshExpandableListView list = new PullToRefreshExpandableListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }else{
	        PullToRefreshListView list = new PullToRefreshListView(context);
	        list.initUI(this, listPaddingTop, listPaddingBottom);
	        list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        view = list;
        }
        addView(view);

        return view;
    }

    /**
     * Ends the header loading state. It does nothing unless a header refresh is in progress. It
     * slides the list from the header height back to 0, slides the header up out of view,
     * re-enables the list and restores the arrow and texts. Pass isUpdate true to put the current
     * time in the "last update" label.
     */
    @SuppressLint("NewApi")
    public void hidePullToRefresh(boolean isUpdate) {

        if(ptrRefreshed) {

            if(Utils.hasHoneycomb_API11()) {
                // Clearing first removes the fill-after TranslateAnimation left by the drag, so
                // the property animation starts from the given values and not on top of the old
                // offset.
                view.clearAnimation();
                ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", pullToRefresh.getHeight(), 0);
                transAnimation.setDuration(200);
                transAnimation.start();
            }
            else {
                // Before API 11 there is no translationY property, so a fill-after
                // TranslateAnimation does the same 200 ms slide.
                animList = new TranslateAnimation(0, 0, pullToRefresh.getHeight(), 0);
                setAnim(animList, 200, view);
            }

            animPtr = new TranslateAnimation(0, 0, 0, -pullToRefresh.getHeight());
            setAnim(animPtr, 200, pullToRefresh);

            view.setEnabled(true);

            ptr_img.setVisibility(View.VISIBLE);
            ptr_progress.setVisibility(View.INVISIBLE);
            ptr_loading.setVisibility(View.INVISIBLE);
            ptr_pulldown.setVisibility(View.VISIBLE);
            if(isUpdate) ptr_update.setText(getUpdateDate());
            ptrRefreshed = false;
            
            if(headerListener != null){
            	// Called only after the state has been reset, so the observer sees a finished
            	// header.
            	headerListener.onFinishLoading();
            }
            
        }

    }

    /**
     * Footer counterpart of hidePullToRefresh. It does nothing unless a load-more is in progress.
     * It slides the list from -footerHeight back to 0 and moves the footer from just inside the
     * bottom edge to just below it.
     */
    @SuppressLint("NewApi")
    public void hideReleaseToLoadMore() {
    	GBLog.d(TAG, "hideReleaseToLoadMore");
        if(rtlmRefreshed) {

            if(Utils.hasHoneycomb_API11()) {
                view.clearAnimation();
                ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", -releaseToLoadMore.getHeight(), 0);
                transAnimation.setDuration(200);
                transAnimation.start();
            }
            else {
                animList = new TranslateAnimation(0, 0, -releaseToLoadMore.getHeight(), 0);
                setAnim(animList, 200, view);
            }

            // Footer positions are offsets from the top of this layout: getHeight() - footerHeight
            // shows the footer fully at the bottom, and getHeight() puts it just out of view.
            animRtlm = new TranslateAnimation(0, 0, getHeight() - releaseToLoadMore.getHeight(), getHeight());
            setAnim(animRtlm, 200, releaseToLoadMore);

            view.setEnabled(true);

            rtlm_img.setVisibility(View.VISIBLE);
            // Restores the flipped arrow set up at init, ready for the next upward drag.
            RotateAnimation animImg = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            setAnim(animImg, 0, rtlm_img);
            rtlm_progress.setVisibility(View.INVISIBLE);
            rtlm_loading.setVisibility(View.INVISIBLE);
            rtlm_pulldown.setVisibility(View.VISIBLE);
            rtlmRefreshed = false;

        }

    }

    /**
     * Builds the "last update" label. Japanese ("jp") gets a year-first format; every other
     * language gets the day-first one. Both formats include the current hour and minute.
     */
    private String getUpdateDate() {
    	return "jp".contentEquals(Settings.getLang()) ? lastUpdate + " " + CommonConstants.DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm.getDateFormat().format(new Date()) :
    		lastUpdate + " " + CommonConstants.DATE_OUTPUT_FORMATTER_ddMMyy_HHmm.getDateFormat().format(new Date());
    }

    @Override
    @SuppressLint("NewApi")
    public void onPullMove(float listY, float deltaY, boolean isPtr) {
    	GBLog.i(TAG, "onPullMove ");
    	
    	if(onPullListener != null){
    		onPullListener.onPullMove(listY, deltaY, isPtr);
    	}

        if(!ptrRefreshed && !rtlmRefreshed && listY != 0) {

            if(isPtr) {

            	if(noRefresh) return;
            	
                // The header threshold is the header height, plus the nav bar height when the
                // image sits under the nav bar. Example: header 60 px, nav bar 50 px, image under
                // nav bar: threshold 110. A viewY of 120 flips the arrow to "release", and
                // dropping back to 100 flips it back.
                viewY = listY + deltaY;

                if(viewY > pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0) && !imgAnimated) {
                    imgAnimated = true;
                    RotateAnimation animImg = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    setAnim(animImg, 200, ptr_img);
                    ptr_pulldown.setVisibility(View.INVISIBLE);
                    ptr_release.setVisibility(View.VISIBLE);
                }
                else if(viewY < pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0) && imgAnimated) {
                    imgAnimated = false;
                    RotateAnimation animImg = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    setAnim(animImg, 200, ptr_img);
                    ptr_release.setVisibility(View.INVISIBLE);
                    ptr_pulldown.setVisibility(View.VISIBLE);
                }

                // Each step starts a new 1000 ms fill-after animation from the reported position
                // to the target. The next step replaces it, so during a drag the list mostly stays
                // at the latest fill position.
                animList = new TranslateAnimation(0, 0, listY, viewY);
                setAnim(animList, 1000, view);
                // Disabled while dragged so item clicks don't fire; onPullUp or the hide methods
                // enable it again.
                view.setEnabled(false);

                // Keeps the header's bottom edge just above the list top and below the nav bar
                // area: it is offset by -headerHeight + underNavBarHeight, minus the nav bar
                // height when the image is under the nav bar.
                animPtr = new TranslateAnimation(0, 0, listY - pullToRefresh.getHeight() + underNavBarHeight - (isImageUnderNavBar ? navBarHeight : 0), viewY - pullToRefresh.getHeight() + underNavBarHeight - (isImageUnderNavBar ? navBarHeight : 0));
                setAnim(animPtr, 1000, pullToRefresh);
                
                if(headerListener != null && listY >= 0){
                	headerListener.onPullMoveExpand(listY, deltaY);
                }

                // With the image under the nav bar, the strip is laid out directly: full
                // underNavBarHeight once listY is past the nav bar height, otherwise exactly listY
                // pixels tall, so it grows with the pull.
                if(isImageUnderNavBar) {
                    if(listY > navBarHeight){
                    	underNavBar.setVisibility(View.VISIBLE);
                        underNavBar.layout(0, 0, screenWidth, underNavBarHeight);
                    }else{
                    	underNavBar.setVisibility(View.VISIBLE);
                    	underNavBar.layout(0, 0, screenWidth, (int) listY);
                    }
                }
                

            }
            else {

                if(noMore) return;

                releaseToLoadMore.setVisibility(View.VISIBLE);
                // The footer works in negative offsets. Example: listY 40 and deltaY 30 give viewY
                // -70; with a 60 px footer that is past -60, so the arrow flips to "release".
                viewY = -listY - deltaY;

                if(viewY < -releaseToLoadMore.getHeight() && !imgAnimated) {
                    imgAnimated = true;
                    RotateAnimation animImg = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    setAnim(animImg, 200, rtlm_img);
                    rtlm_pulldown.setVisibility(View.INVISIBLE);
                    rtlm_release.setVisibility(View.VISIBLE);
                }
                else if(viewY > -releaseToLoadMore.getHeight() && imgAnimated) {
                    imgAnimated = false;
                    RotateAnimation animImg = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    setAnim(animImg, 200, rtlm_img);
                    rtlm_release.setVisibility(View.INVISIBLE);
                    rtlm_pulldown.setVisibility(View.VISIBLE);
                }

                animList = new TranslateAnimation(0, 0, -listY, viewY);
                setAnim(animList, 1000, view);
                view.setEnabled(false);

                // Adding getHeight() turns the list offset into a position near the bottom edge,
                // so the footer follows the list's bottom as it rises.
                animRtlm = new TranslateAnimation(0, 0, -listY + getHeight(), viewY + getHeight());
                setAnim(animRtlm, 1000, releaseToLoadMore);

            }

        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onPullUp(float listY, boolean isPtr) {

        if(!ptrRefreshed && !rtlmRefreshed && listY != 0) {

            if(isPtr) {
            	
            	if(noRefresh) return;

                // Same threshold as onPullMove. Example: header 60 px with no nav bar offset; a
                // release at listY 75 starts a refresh, a release at 50 springs back.
                if(listY > pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0)) {

                    this.view.setEnabled(false);
                    ptr_release.setVisibility(View.INVISIBLE);
                    ptr_loading.setVisibility(View.VISIBLE);
                    imgAnimated = false;
                    ptr_img.clearAnimation();
                    ptr_img.setVisibility(View.INVISIBLE);
                    ptr_progress.setVisibility(View.VISIBLE);
                    // The flag is set before the callback, so a listener that calls
                    // hidePullToRefresh at once sees the refresh in progress and can end it.
                    ptrRefreshed = true;
                    listener.onRefreshPTR();

                    if(Utils.hasHoneycomb_API11()) {
                        this.view.clearAnimation();
                        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(this.view, "translationY", listY, pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0));
                        transAnimation.setDuration(200);
                        transAnimation.start();
                    }
                    else {
                        animList = new TranslateAnimation(0, 0, listY, pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0));
                        setAnim(animList, 200, this.view);
                    }

                    // The resting header position during loading is underNavBarHeight, i.e. just
                    // below the nav bar area.
                    animPtr = new TranslateAnimation(0, 0, listY - pullToRefresh.getHeight() + underNavBarHeight, 0 + underNavBarHeight);
                    setAnim(animPtr, 200, pullToRefresh);
                    
                    if(headerListener != null){
                    	headerListener.onPullUpExpandWithRefreshing(listY);
                    }
                }
                else {

                    this.view.setEnabled(true);

                    if(Utils.hasHoneycomb_API11()) {
                        this.view.clearAnimation();
                        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(this.view, "translationY", listY, 0);
                        transAnimation.setDuration(200);
                        transAnimation.start();
                    }
                    else {
                        animList = new TranslateAnimation(0, 0, listY, 0);
                        setAnim(animList, 200, this.view);
                    }

                    animPtr = new TranslateAnimation(0, 0, listY - pullToRefresh.getHeight(), -pullToRefresh.getHeight());
                    setAnim(animPtr, 200, pullToRefresh);
                    
                    if(headerListener != null && listY >= 0){
                    	headerListener.onPullUpExpand(listY);
                    }
                }
                // The strip that onPullMove laid out by hand is hidden again after every header
                // release, whether or not a refresh started.
                if(isImageUnderNavBar) {
                	underNavBar.setVisibility(View.INVISIBLE);
                }

            }
            else {
            	
            	if(noMore) return;

                // After negation the footer checks use negative offsets. This negated value is
                // also what the outer listener receives at the end.
                listY = -listY;

                // Example: footer 60 px and listY 80 become -80, which is below -60, so load-more
                // starts. A listY of 40 becomes -40 and springs back.
                if(listY < -releaseToLoadMore.getHeight()) {

                    this.view.setEnabled(false);
                    rtlm_release.setVisibility(View.INVISIBLE);
                    rtlm_loading.setVisibility(View.VISIBLE);
                    imgAnimated = false;
                    rtlm_img.clearAnimation();
                    rtlm_img.setVisibility(View.INVISIBLE);
                    rtlm_progress.setVisibility(View.VISIBLE);
                    rtlmRefreshed = true;
                    listener.onRefreshRTLM();

                    if(Utils.hasHoneycomb_API11()) {
                        this.view.clearAnimation();
                        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(this.view, "translationY", listY, -releaseToLoadMore.getHeight());
                        transAnimation.setDuration(200);
                        transAnimation.start();
                    }
                    else {
                        animList = new TranslateAnimation(0, 0, listY, -releaseToLoadMore.getHeight());
                        setAnim(animList, 200, this.view);
                    }

                    // Parks the footer fully visible above the bottom edge while loading, matching
                    // the list parked at -footerHeight.
                    animRtlm = new TranslateAnimation(0, 0, listY + getHeight(), -releaseToLoadMore.getHeight() + getHeight());
                    setAnim(animRtlm, 200, releaseToLoadMore);

                }
                else {

                    this.view.setEnabled(true);

                    if(Utils.hasHoneycomb_API11()) {
                        this.view.clearAnimation();
                        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(this.view, "translationY", listY, 0);
                        transAnimation.setDuration(200);
                        transAnimation.start();
                    }
                    else {
                        animList = new TranslateAnimation(0, 0, listY, 0);
                        setAnim(animList, 200, this.view);
                    }

                    animRtlm = new TranslateAnimation(0, 0, listY + getHeight(), 0 + getHeight());
                    setAnim(animRtlm, 200, releaseToLoadMore);

                }

            }
            if(onPullListener != null){
        		onPullListener.onPullUp(listY, isPtr);
        	}
        }
    }

    /**
     * Fill-after keeps each view at the animation's end position once it finishes. A duration of 0
     * applies the end state at once, as the arrow resets do.
     */
    private void setAnim(Animation anim, int duration, View v) {
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(duration);
        v.startAnimation(anim);
    }

    public boolean isPtrRefreshed() {
        return ptrRefreshed;
    }

    public boolean isRtlmRefreshed() {
        return rtlmRefreshed;
    }

	/**
	 * Returns the list's resting offset for the current state: the header height while refreshing,
	 * minus the footer height while loading more, otherwise 0. The outer listener is called, but
	 * its result is not part of the returned value.
	 */
	@Override
	public float getListY() {

		if(onPullListener != null){
    		onPullListener.getListY();
    	}
		
		return ptrRefreshed ? pullToRefresh.getHeight() : rtlmRefreshed ? -releaseToLoadMore.getHeight() : 0;

	}

	/**
	 * Always returns 0; the outer listener is called but does not affect the result.
	 */
	@Override
	public float getFirstChildY() {

		if(onPullListener != null){
    		onPullListener.getFirstChildY();
    	}
		
		return 0;
		
		
	}

    /**
     * Turns the footer gesture off or on; onPullMove and onPullUp check it on each event.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Turns the header gesture off or on, in the same way as setNoMore for the footer.
     */
    public void setNoRefresh(boolean noRefresh) {
        this.noRefresh = noRefresh;
    }
    
    @Override
    public void onMove(final int scrollState, final AbsListView absView, final RecyclerView rv, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount){
    	
    	if(onPullListener != null){
    		onPullListener.onMove(scrollState, absView, rv, firstVisibleItem, visibleItemCount, totalItemCount);
    	}
    	
    	if(headerListener != null){
    		headerListener.onListScroll(absView, firstVisibleItem, visibleItemCount, totalItemCount);
    	}

    	// With the image under the nav bar, the reference bottom is measured without the nav bar
    	// height.
    	int navbarBottom = isImageUnderNavBar? underNavBarRef.getBottom() - navBarHeight : underNavBarRef.getBottom();
    	
    	// With at most one child on screen, the bottom is treated as exactly the nav bar height,
    	// so a nearly empty list keeps the nav bar fully shown.
    	if(absView != null) if(absView.getChildCount() <= 1) navbarBottom = navBarHeight;
    	if(rv != null) if(rv.getChildCount() <= 1) navbarBottom = navBarHeight;
    	
    	GBLog.d(TAG, "onMove TOP = "+navbarBottom);
    	
    	// Once the reference view is no longer shown, the strip moves fully above the top. Its
    	// margin becomes -2 × underNavBarHeight, and the method stops here.
    	if (!underNavBarRef.isShown()) {
    		GBLog.d(TAG, "!underNavBarRef.isShown()");
			setUnderNavbarMargin(underNavBar, -underNavBarHeight);
			if(mSimpleMulticatListFragment != null)	{
				if (mSimpleMulticatListFragment.getmItemsList() != null && fragment != null && navBarDisparition && !navBarIsShow) {
					
					if ((mSimpleMulticatListFragment.getmItemsList() != null &&
							mSimpleMulticatListFragment.getmItemsList().size() != 0)
						|| (fragment instanceof SimpleNavbarListFragment &&
							((SimpleNavbarListFragment) fragment).getmItemsList() != null &&
							((SimpleNavbarListFragment) fragment).getmItemsList().size() != 0)) {
						setViewMargin(fragment.mNavbar, 0);
						GBLog.d(TAG, "mNavbar CACHEE / " + fragment.mNavbar.getBottom());
					}
				}
			}
			if(navBarDisparition) forceNavBarLayoutInvisible();
			GBLog.e(TAG, "return ");
			return;
        }
    	
    	// Clamped to [0, underNavBarHeight]. Example: underNavBarHeight 120 and a reference bottom
    	// of 150 give 120, the strip fully visible; -10 gives 0, the strip fully above the top.
    	int underNavBarBottom = navbarBottom;
    	if(underNavBarBottom > underNavBarHeight) underNavBarBottom = underNavBarHeight;
    	if(underNavBarBottom < 0) underNavBarBottom = 0;
    	
    	setUnderNavbarMargin(underNavBar, underNavBarBottom);
        
    	if(navBarDisparition)	{
    		
    		// The nav bar's own offset excludes the band under it when any band or sorting tab is
    		// visible. Example: nav bar 50, circleHeight 40, bottom 70 give 30.
    		int navbarTransBottom = navbarBottom;

    		if(fragment.mCircleBand.isShown() || fragment.mCategoryPagerIndicator.isShown() || fragment.mCategorieDropdown.isShown()
    				|| (fragment.mSortingTab != null && fragment.mSortingTab.isShown())){
    			navbarTransBottom -= circleHeight;
    		}

    		if(navbarTransBottom < 0) navbarTransBottom = 0;
    		if(navbarTransBottom > navBarHeight) navbarTransBottom = navBarHeight;

    		// The scale is the visible fraction of the nav bar. Continuing the example, 30 / 50
    		// gives 0.6; after clamping it stays in [0, 1].
    		float underNavBarScaleY = Math.abs((float)navbarTransBottom) / (navBarHeight);
    		GBLog.d(TAG, "navBarBottom = " + navbarTransBottom);

    		setViewMargin(fragment.mNavbar, navbarTransBottom);
    		if(underNavBarScaleY > 1) underNavBarScaleY = 1;
    		GBLog.i(TAG, "mNavbar previousUnderNavBarScaleY "+previousUnderNavBarScaleY);
    		GBLog.i(TAG, "mNavbar scaleY "+underNavBarScaleY);
    		// Animates from the scale of the previous call to this one. The previous scale is then
    		// saved for the next call.
    		fragment.mNavbar.setAspectScaleAnim(previousUnderNavBarScaleY, underNavBarScaleY);
    		previousUnderNavBarScaleY = underNavBarScaleY;
    		fragment.mNavbar.checkNavBarLayout(navbarBottom);

    	}
    	
    	// With the image under the nav bar, the strip's visibility is handled by the drag code and
    	// is not forced here.
    	if(!isImageUnderNavBar) underNavBar.setVisibility(View.VISIBLE);
    	if(fragment != null){
    		fragment.mNavbar.setVisibility(View.VISIBLE);
    		GBLog.d(TAG, "mNavbar VISIBLE / " + fragment.mNavbar.getBottom());
    	}
		
    }
    
	// After a few moves with the reference view hidden, the navbar is pushed out of sight
	private void forceNavBarLayoutInvisible() {
		
		countFromInit++;
		
		GBLog.i(TAG, "countFromInit "+countFromInit);
		if(countFromInit >= 5){
			GBLog.i(TAG, "forceNavBarLayoutInvisible ");
			setViewMargin(fragment.mNavbar, 0);
		}
	}

	/**
	 * The margin is measured from the nav bar's bottom edge. Example: nav bar 50 px and topMargin
	 * 20 give a top margin of -30, so 20 px show. A value of 0 hides it fully; 50 shows it fully.
	 */
	private void setViewMargin(View v, int topMargin) {
		final LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
    	layoutParams.topMargin = topMargin - navBarHeight;
    	v.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same as setViewMargin, but using underNavBarHeight. A value of underNavBarHeight gives
	 * margin 0, fully visible.
	 */
	private void setUnderNavbarMargin(View v, int topMargin) {
		final LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
    	layoutParams.topMargin = topMargin - underNavBarHeight;
    	v.setLayoutParams(layoutParams);
	}

	/**
	 * Only acts with the HIDE nav bar effect. It first places the nav bar at toValue, then runs
	 * onMove with no list view, so the recycler's child count and the reference view decide the
	 * final position.
	 */
	public void displayNavBar(int toValue, int scrollState, RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		if(navBarDisparition){
			setViewMargin(fragment.mNavbar, toValue);
			onMove(scrollState, null, recyclerView, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	

}
