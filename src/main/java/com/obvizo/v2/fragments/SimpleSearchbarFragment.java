/*
 * Provides a base screen layout for a section: a search bar, a strip under it showing the
 * section's background image, a full background, a content container for subclasses and an ad
 * container. It also looks up the subsection selector widgets for subclasses to use. The section
 * id travels in the "sectionId" argument: the constructor stores it, onCreate reads it back from
 * the saved state or the arguments, and onSaveInstanceState writes it again. onCreateView adds
 * back, menu and home buttons, all hidden, then shows at most one of them based on stored flags,
 * the host activity and the root type.
 */
package com.obvizo.v2.fragments;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvizo.v2.views.CategorieDropdown;
import com.obvizo.v2.views.CategorieIconCircleBand;
import com.obvizo.v2.views.CategoryPagerIndicator;
import com.obvizo.v2.views.CircleBand;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.Searchbar;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SimpleSearchbarFragment extends Fragment {
	private final static String TAG = SimpleSearchbarFragment.class.getSimpleName();
	
	/* rootView */
	protected View mRootView;
	/* Views */
	public Searchbar mSearchbar;
	private ViewGroup mContent;
	public ImageView mUnderSeachbar;
	public CircleBand mCircleBand;
	public ImageView mFirstCell;
	protected ImageView mLeftArrow;
	protected ImageView mRightArrow;
	public CategoryPagerIndicator mCategoryPagerIndicator;
	public CategorieIconCircleBand mCategorieIconCircleBand;
	public CategorieDropdown mCategorieDropdown;
	
	private CommonNavbarButton mBackButton;
	protected CommonNavbarButton mHomeButton;
	protected CommonNavbarButton mMenuButton;
	
	protected boolean mProfileIconAlreadySet;
	protected ViewGroup mAdView;
	protected String mSectionId;
	
	protected boolean mShowBackButton;
	protected boolean mShowHomeButton;
	protected boolean mShowMenuButton;
	
	/**
	 * A null bundle leaves mSectionId as it was.
	 */
	protected void recoverBundle(Bundle bundle){
		if (bundle != null) {
			mSectionId = bundle.getString("sectionId");
		}
	}
	
	/**
	 * Reuses any existing arguments so their other keys are kept. A new Bundle is not attached
	 * until setArguments is called.
	 */
	public Bundle createOrGetBundle() {
		Bundle currentBundle = getArguments();
		
		if (currentBundle != null) {
			return currentBundle;
		} else {
			return new Bundle();
		}
	}
	
	public SimpleSearchbarFragment(){
		recoverBundle(getArguments());
	}
	
	/**
	 * Stored as an argument so that a copy re-created through the no-argument constructor still
	 * finds its section in onCreate.
	 */
	public SimpleSearchbarFragment(String sectionId) {
		Bundle bundle = createOrGetBundle();
		bundle.putString("sectionId", sectionId);
		setArguments(bundle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state takes priority over the arguments; both use the "sectionId" key.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
		recoverBundle(bundle);
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one recoverBundle reads.
		outState.putString("sectionId", mSectionId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBLog.i(TAG, "onCreateView");
		mRootView = inflater.inflate(R.layout.simple_searchbar_fragment, null, false);
		
		mSearchbar = (Searchbar) mRootView.findViewById(R.id.searchbar);
		mSearchbar.initUI(mSectionId);
		
		/* Set the under navbar image*/
		mUnderSeachbar = (ImageView) mRootView.findViewById(R.id.under_searchbar);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderSeachbar.getLayoutParams();
	    // Gives the strip under the bar the same height as the navbar.
	    params.height = mSearchbar.getNavBarHeight();
	    mUnderSeachbar.setLayoutParams(params);
		String bgURL = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId);
		mUnderSeachbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor()));
		
		// With a background URL, the image is scaled evenly so its width fills the screen. For
		// example, a 540 px wide image on a 1080 px screen gets a ratio of 2.0, so its height also
		// doubles and the strip shows only its top part.
		if(bgURL != null){
			mUnderSeachbar.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = mUnderSeachbar.getImageMatrix();
	    	float imageWidth = mUnderSeachbar.getDrawable().getIntrinsicWidth();
	    	
	    	int screenWidth = getResources().getDisplayMetrics().widthPixels;
	    	float scaleRatio = screenWidth / imageWidth;

	    	matrix.setScale(scaleRatio, scaleRatio);
	    	mUnderSeachbar.setImageMatrix(matrix);
		}
		
		/*Configure the first cell (not the default pictogram)*/
		mFirstCell = new ImageView(getActivity());		
		
		/*Configure the back button*/
		mBackButton = CommonNavbarButton.createBackButton(getActivity(), mSectionId);
		mSearchbar.addLeftButton(mBackButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GBLog.d(TAG,"Back button clicked in fragment!");
				// These two activities are closed outright; any other host is cast to RootActivity
				// and pops a fragment.
				if((getActivity() instanceof HomeRootActivity) || (getActivity() instanceof DetailSwipeActivity)){
					getActivity().finish();
				} else {
					((RootActivity)getActivity()).popFragments();
				}		
			}
		});
		mBackButton.setVisibility(View.GONE);
		
		/*Configure the menu button*/
		mMenuButton = CommonNavbarButton.createMenuButton(getActivity());
		mSearchbar.addLeftButton(mMenuButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any host that is not a LittleSwipeActivity is cast to SwipeActivity.
				if(getActivity() instanceof LittleSwipeActivity){
					((LittleSwipeActivity)getActivity()).toggleMenu();
				} else {
					((SwipeActivity)getActivity()).toggleMenu();
				}
			}
		});
		mMenuButton.setVisibility(View.GONE);
		
		/*Congiguration de Home button pour le littleswipe*/
		mHomeButton = CommonNavbarButton.createMenuButton(getActivity());
		mSearchbar.addLeftButton(mHomeButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mHomeButton.setVisibility(View.GONE);
		
		// Order of choice: a requested back button comes first. In a HomeRootActivity, back is
		// shown when the navigation depth is above 1 and the section does not use the back-button
		// menu, and home otherwise. Elsewhere the menu button is shown for SWIPE or LITTLE_SWIPE
		// roots, or when it was requested.
		if(mShowBackButton)
			showBackButton(true);
		else if(getActivity() instanceof HomeRootActivity) {
			if(GBApplication.getNavigationDepth() > 1 && !Settings.getGbsettingsSectionsUsebackbuttonmenu(mSectionId)){
				showBackButton(true);
				mShowBackButton = true;
			}else{
				showHomeButton(true);
			}
		} else if(Settings.getGbsettingsRootType() == SettingsConstants.RootType.SWIPE || mShowMenuButton || Settings.getGbsettingsRootType() == SettingsConstants.RootType.LITTLE_SWIPE) {
			showMenuButton(true);
		}
		
		mCircleBand = (CircleBand) mRootView.findViewById(R.id.circleband);
		mLeftArrow = (ImageView) mRootView.findViewById(R.id.arrow_helper_left);
		mRightArrow = (ImageView) mRootView.findViewById(R.id.arrow_helper_right);
		mCategoryPagerIndicator = (CategoryPagerIndicator) mRootView.findViewById(R.id.category_pager_indicator);
		mCategorieIconCircleBand = (CategorieIconCircleBand) mRootView.findViewById(R.id.categorie_iconcircleband);
		mCategorieDropdown = (CategorieDropdown) mRootView.findViewById(R.id.categorie_icondropdown);
		ImageView background = (ImageView) mRootView.findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);
		mContent = (ViewGroup) mRootView.findViewById(R.id.main_content);
		mAdView = (ViewGroup) mRootView.findViewById(R.id.ad_view);
		// Reset on every view creation, so subclasses set the profile icon again for each new
		// view.
		mProfileIconAlreadySet = false;
		return mRootView;
	}

	/**
	 * Subclasses inflate their own layout into this container.
	 */
	public ViewGroup getContentView() {
		return mContent;
	}

	/**
	 * Before onCreateView the button is null, so only the flag is stored, and onCreateView reads
	 * it. After that the visibility changes at once. The menu and home variants below follow the
	 * same rule.
	 */
	public void showBackButton(boolean state) {
		if(mBackButton!= null){
			mBackButton.setVisibility(state ? View.VISIBLE : View.GONE);
		} else {
			this.mShowBackButton = state;
		}
	}
	
	public void showMenuButton(boolean state) {
		if(mMenuButton!= null){
			mMenuButton.setVisibility(state ? View.VISIBLE : View.GONE);
		} else {
			this.mShowMenuButton = state;
		}
	}
	
	public void showHomeButton(boolean state) {
		if(mHomeButton!= null){
			mHomeButton.setVisibility(state ? View.VISIBLE : View.GONE);
		} else {
			this.mShowHomeButton = state;
		}
	}		
}
