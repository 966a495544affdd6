/*
 * Builds the shared screen frame for section fragments: a navbar with back, menu and home buttons,
 * a background image scaled to the screen width under the navbar, category selector views, a
 * content container and an ad container. The section id and subsection index travel in the
 * fragment arguments; recoverBundle reads them in onCreate, and onSaveInstanceState copies them
 * into the saved state so they survive re-creation. onCreateView creates the navbar buttons
 * hidden, then shows at most one of them based on the show flags, the hosting activity and the
 * root type. On each onResume a profile button may be added to the navbar's right side once per
 * view.
 */
package com.obvizo.v2.fragments;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.DetailSwipeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CategorieDropdown;
import com.obvizo.v2.views.CategorieIconCircleBand;
import com.obvizo.v2.views.CategoryPagerIndicator;
import com.obvizo.v2.views.CircleBand;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SearchFilter;
import com.obvizo.v2.views.sorting.SortingTab;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public abstract class SimpleNavbarFragment extends Fragment
{
    private static final String TAG = SimpleNavbarFragment.class.getSimpleName();

    /**
     * Created in onCreateView; null before that, which is what the show...Button methods test for.
     */
    protected CommonNavbarButton mMenuButton;
    protected CommonNavbarButton mHomeButton;
    private CommonNavbarButton mBackButton;
    /**
     * Read only when the profile button is about to be added, so it must be set before the first
     * onResume that adds it.
     */
    protected boolean mShowProfileButton = true;
    protected boolean mIsSearchFilterShown;
	protected boolean mShowMenuButton;
	protected boolean mShowHomeButton;
	protected boolean mShowBackButton;
    protected String mSectionId;
    protected int mSubsectionIndex;
    protected String mSortingName;
    
    public CommonNavbar mNavbar;
    protected View mRootView;
    protected ViewGroup mAdView;
    private ViewGroup mContent;
    
    protected ImageView mLeftArrow, mRightArrow;
    public ImageView mUnderNavbar, mFirstCell;

    public CircleBand mCircleBand;
    public CategorieDropdown mCategorieDropdown;
    public CategoryPagerIndicator mCategoryPagerIndicator;
    public SearchFilter mSearchFilter;
    public SortingTab mSortingTab;
    
    protected boolean mIsIconCircleShown = false;
    public CategorieIconCircleBand mCategorieIconCircleBand;
    
    /**
     * Guards refreshFragment so the profile button is added once per navbar; onCreateView resets
     * it because each new view has a new navbar.
     */
    protected boolean mProfileIconAlreadySet = false;

    
    public SettingsConstants.NavbarEffect mNavBarEffect;
    
    public SimpleNavbarFragment() {
		super();
		// Fragment arguments are normally still unset while the constructor runs, so the section
		// fields are really filled later by onCreate.
		recoverBundle(getArguments());
    }
    
	public SimpleNavbarFragment(String pSectionId, int pSubsectionIndex) {
		super();
		// Reuses any arguments already attached, so other keys already in them are kept next to
		// the two written here.
		Bundle arg = createOrGetBundle();
		arg.putString("sectionId", pSectionId);
		arg.putInt("subsection_index", pSubsectionIndex);
		setArguments(arg);
	}

	protected void recoverBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mSectionId = savedInstanceState.getString("sectionId");
			// Falls back to -1 when the bundle has no subsection index.
			mSubsectionIndex = savedInstanceState.getInt("subsection_index", -1);
		}
	}

	public Bundle createOrGetBundle() {
		Bundle arg = getArguments();
		if (arg == null) {
			arg = new Bundle();
		}
		return arg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state wins over arguments; the two hold the same keys because onSaveInstanceState
		// copies the arguments into it.
		recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getArguments() != null) {
			outState.putAll(getArguments());
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
	    GBLog.i(TAG, "onCreateView");
    	
    	// Inflated with no parent, so the root view gets no layout params from the container.
    	mRootView = inflater.inflate(R.layout.simple_navbar_fragment, null, false);
    	
        mNavbar = (CommonNavbar) mRootView.findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, mSubsectionIndex);
        
        mUnderNavbar = (ImageView) mRootView.findViewById(R.id.under_navbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
        // Makes the strip under the navbar exactly as tall as the navbar.
        params.height = mNavbar.getNavBarHeight();
        mUnderNavbar.setLayoutParams(params);
        
        String bgURL = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId);
        Drawable underNavbarDrawable = DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor());
        mUnderNavbar.setImageDrawable(underNavbarDrawable);
        
        // scale the navbar background image to the screen width
        if(bgURL!=null)
        {
            // MATRIX scale type is needed for the custom matrix below to be used; it scales from
            // the top-left corner.
            mUnderNavbar.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = mUnderNavbar.getImageMatrix();

    	    DisplayMetrics metrics = getResources().getDisplayMetrics();
            float scalei = metrics.widthPixels;
            float scaled = mUnderNavbar.getDrawable().getIntrinsicWidth();

            // Same factor on both axes keeps the aspect ratio; for example a 1080 px wide screen
            // and a 540 px wide image give 2.0, so a 100 px tall image is drawn 200 px tall.
            float scale = scalei / scaled;
            matrix.setScale(scale, scale);
            mUnderNavbar.setImageMatrix(matrix);
        }
        
        mFirstCell = new ImageView(getActivity());

        // All three left buttons start GONE; the block after them decides which one, if any,
        // becomes visible.
        mBackButton = CommonNavbarButton.createBackButton(getActivity(), mSectionId);
        mNavbar.addLeftButton(mBackButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                GBLog.d(TAG, "Back button clicked in fragment!");
                // Home and detail activities are closed outright; any other host must be a
                // RootActivity, since the cast would fail otherwise, and only pops its fragment
                // stack.
                if (!(getActivity() instanceof HomeRootActivity) && !(getActivity() instanceof DetailSwipeActivity)) {
	                RootActivity root = (RootActivity) getActivity();
	                root.popFragments();
	            } else
	            	getActivity().finish();
            }
        });
        mBackButton.setVisibility(View.GONE);
        
        mMenuButton = CommonNavbarButton.createMenuButton(getActivity());
        mNavbar.addLeftButton(mMenuButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Any host that is not a LittleSwipeActivity is cast to SwipeActivity, so the menu
            	// button must only be shown in those two kinds of activity.
            	if (getActivity() instanceof LittleSwipeActivity)
            		((LittleSwipeActivity) getActivity()).toggleMenu();
            	else
            		((SwipeActivity) getActivity()).toggleMenu();
            }
        });
        mMenuButton.setVisibility(View.GONE);

        mHomeButton = CommonNavbarButton.createMenuButton(getActivity());
        mNavbar.addLeftButton(mHomeButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	getActivity().finish();
            }
        });
        mHomeButton.setVisibility(View.GONE);
        
        // An explicit back flag wins; in HomeRootActivity the back button appears only when
        // navigation is deeper than one level and the section does not use the back-button menu,
        // otherwise the home button; other hosts get the menu button for SWIPE or LITTLE_SWIPE
        // roots or when the menu flag is set.
        if (mShowBackButton)
        	showBackButton(true);
        else if (getActivity() instanceof HomeRootActivity) {
        	if (GBApplication.getNavigationDepth() > 1 && !Settings.getGbsettingsSectionsUsebackbuttonmenu(mSectionId)) {
        		showBackButton(true);
        		// Records the choice so the flag matches what is shown on screen.
        		mShowBackButton = true;
        	} else
        		showHomeButton(true);
        }  else if (Settings.getGbsettingsRootType() == SettingsConstants.RootType.SWIPE || mShowMenuButton || Settings.getGbsettingsRootType() == SettingsConstants.RootType.LITTLE_SWIPE)
				showMenuButton(true);

        mCircleBand = (CircleBand) mRootView.findViewById(R.id.circleband);
        
        mLeftArrow = (ImageView)mRootView.findViewById(R.id.arrow_helper_left);
        mRightArrow = (ImageView)mRootView.findViewById(R.id.arrow_helper_right);
 
        mCategoryPagerIndicator =  (CategoryPagerIndicator) mRootView.findViewById(R.id.category_pager_indicator);

        mCategorieIconCircleBand = (CategorieIconCircleBand) mRootView.findViewById(R.id.categorie_iconcircleband);
        mCategorieDropdown = (CategorieDropdown) mRootView.findViewById(R.id.categorie_dropdown);
        mSearchFilter = (SearchFilter) mRootView.findViewById(R.id.search_filter);
        
        ImageView background = (ImageView) mRootView.findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        mContent = (ViewGroup) mRootView.findViewById(R.id.main_content);
        mAdView = (ViewGroup) mRootView.findViewById(R.id.ad_view);

        // A fresh view has a navbar with no profile button, so the next onResume must add it
        // again.
        mProfileIconAlreadySet = false;
        
        return mRootView;
    }
    
    public ViewGroup getContentView() {
    	return mContent;
    }
    
	/**
	 * Before onCreateView the button does not exist, so the request is stored and applied when the
	 * view is built; afterwards only visibility changes and the flag is left as it was.
	 */
	public void showBackButton(boolean show) {
        if (mBackButton != null)
        	mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
        else 
        	mShowBackButton = show;
	}
	
	public void showMenuButton(boolean show) {
		if (mMenuButton != null)
			mMenuButton.setVisibility(show ? View.VISIBLE : View.GONE);
		else 
        	mShowMenuButton = show;
	}
	
	public void showHomeButton(boolean show) {
		if (mHomeButton != null)
			mHomeButton.setVisibility(show ? View.VISIBLE : View.GONE);
		else 
        	mShowHomeButton = show;
	}
    
    public void showProfileButton(boolean show) {
        mShowProfileButton = show;
    }
    
    /**
     * Flips the navbar arrow and unfolds the icon band downward from its top edge in 300 ms.
     */
    protected void expandIconCircle(){
    	mIsIconCircleShown = true;
    	mCategorieIconCircleBand.setVisibility(View.VISIBLE);
    	
    	// Rotates about the arrow's centre; fillAfter keeps it at -180 degrees once the animation
    	// ends.
    	RotateAnimation anim = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        mNavbar.getCircleBandArrow().startAnimation(anim);
        
        // Y scale 0 to 1 with pivot (0, 0) in absolute pixels, so the band grows from its top
        // edge.
        ScaleAnimation pScale = new ScaleAnimation(1, 1, 0 , 1, 0, 0  );
        pScale.setDuration(300);
        mCategorieIconCircleBand.startAnimation(pScale);
        
    }
    protected void collapseIconCircle(){
    	// Reverses expandIconCircle: arrow back to 0 degrees and band shrinks toward its top edge.
    	mIsIconCircleShown = false;
    	RotateAnimation anim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	anim.setDuration(300);
        anim.setFillAfter(true);
        mNavbar.getCircleBandArrow().startAnimation(anim);
        
        ScaleAnimation pCollapseScale = new ScaleAnimation(1, 1, 1 , 0, 0, 0  );
        pCollapseScale.setDuration(300);
        mCategorieIconCircleBand.startAnimation(pCollapseScale);
        // Set right after starting the animation, not when it ends.
        mCategorieIconCircleBand.setVisibility(View.GONE);
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        refreshFragment();
    }

    private void refreshFragment() {
        SettingsConstants.RootType rootType = Settings.getGbsettingsRootType();
        
        // A profile button is added only when the settings hook the user profile, the root type is
        // a typo or tabbar style, and no button was added to this navbar yet.
        if ((Settings.getGbsettingsLoginHookuserprofile())         
                && (rootType == SettingsConstants.RootType.TYPO || rootType == SettingsConstants.RootType.LARGE_TYPO || rootType == SettingsConstants.RootType.TABBAR || rootType == SettingsConstants.RootType.TABBAR_CLASSIC)
                && (!mProfileIconAlreadySet)) 
        {
        	String profileSectionId = Settings.getProfileSectionId();
        	
        	if (Utils.isStringValid(profileSectionId)) {
	        	addProfileIcon(profileSectionId);
                // Marked only on success, so an invalid profile section id lets every later
                // onResume try again.
                mProfileIconAlreadySet = true;
        	}
        }
    	
    }
    
    private void addProfileIcon(final String sectionId) {
        if (mShowProfileButton) {
            // The button is built for this fragment's section, while the click opens the profile
            // section passed in.
            CommonNavbarButton profileButton = CommonNavbarButton.createAddProfileButton(getActivity(), mSectionId);
            mNavbar.addRightButton(profileButton, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), HomeRootActivity.class);
                
                    intent.putExtra("sectionId", sectionId);
                    startActivity(intent);
                    // Slide animations replace the default activity transition for the profile
                    // screen.
                    getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
                }
            });
        }
    }
    
}
