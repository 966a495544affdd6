/*
 * Builds the slate-style home screen: page and menu backgrounds, an optional title image and title
 * text, a paged menu from SlateMenuPagerAdapter with a row of indicator dots, and an optional "my
 * account" link. The pager's height is computed from how many items the adapter places per page,
 * and each page change recolors the dots through setSelection. The menu background is resized
 * after layout to match the menu container. If the launching intent carries a "sectionId" extra,
 * the screen immediately goes to that section.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.adapters.SlateMenuPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The home activity for the slate template.
 */
public class SlateHomeActivity extends HomeBaseActivity {
	private static final String TAG = SlateHomeActivity.class.getSimpleName();

    /** Parameters for the Pager when no custom number of menu items is set. */
	private final int NB_ITEMS_PER_PAGE_BIG_SCREEN = 6;
	/**
	 * With these defaults a full page of 6 items gets 350 dp and each item fewer removes 60 dp; 4
	 * items per page give 350 - 2 * 60 = 230 dp.
	 */
	private final int PAGER_HEIGHT_BIG_SCREEN_IN_DP = 350;
	private final int HEIGHT_TO_DECREMENT_IN_DP = 60;
	
	/** Parameters for the Pager when a custom number of menu items is set. */
	private final int CUSTOM_NB_ITEMS_PER_PAGE_BIG_SCREEN = 10;
	/**
	 * Same rule for custom counts: 10 items get 410 dp and each item fewer removes 40 dp; 8 items
	 * give 410 - 2 * 40 = 330 dp.
	 */
	private final int CUSTOM_PAGER_HEIGHT_BIG_SCREEN_IN_DP = 410;
	private final int CUSTOM_HEIGHT_TO_DECREMENT_IN_DP = 40;

	/** Views. */
	private CustomViewPager mPager;
	private LinearLayout mDotsContainer;
	private RelativeLayout slateMenuContainer;
	private ImageView menubackground;

	/** Adapter for the pager. */
	private SlateMenuPagerAdapter mPagerAdapter;

	/** Dots setup. */
	private int mDotDiameter;
	private int mDotSpacing;

	/**
	 * Builds the view.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.slate_home_activity, mMainContainer, true);
		
		mDotsContainer = (LinearLayout)findViewById(R.id.slate_menu_dots_container);
		TextView menuTitle = (TextView)findViewById(R.id.slate_menu_title);
		ImageView menuImage = (ImageView)findViewById(R.id.slate_menu_title_image);
		mPager = (CustomViewPager)findViewById(R.id.slate_menu_pager);
		slateMenuContainer = (RelativeLayout)findViewById(R.id.slate_menu_container);

        // Main background drawable
        ImageView background = (ImageView)findViewById(R.id.main_background);
        // The page background passes 0 as the fallback color argument, while the menu background
        // below passes the menu color setting.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsRootSlatePagebackgroundimageImageUrl() , 0);
        background.setBackgroundColor(Settings.getGbsettingsRootSlatePagebackgroundcolor());
        background.setImageDrawable(backgroundDrawable);

        // Menu Background drawable
        menubackground = (ImageView)findViewById(R.id.slate_menu_container_background);
        backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsRootSlateMenubackgroundimageImageUrl() , Settings.getGbsettingsRootSlateMenubackgroundcolor());
        menubackground.setImageDrawable(backgroundDrawable);

        // Title (image)
        String titleImageUrl = Settings.getGbsettingsRootSlateTitleimageImageurl();
        // Image and text titles are handled independently, and each is hidden with INVISIBLE, so
        // it keeps its layout space.
        if(titleImageUrl != null && !"".equals(titleImageUrl))
        {
            menuImage.setVisibility(View.VISIBLE);
            menuImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImageUrl));
        }
        else{
            menuImage.setVisibility(View.INVISIBLE);
        }

        // Title (text)
        String titleString = Settings.getGbsettingsRootSlateTitle();
        if(titleString != null && titleString.length() > 0)
        {
            menuTitle.setVisibility(View.VISIBLE);

            menuTitle.setText(titleString);
            menuTitle.setTextColor(Settings.getGbsettingsRootSlateTitlefontColor());
            menuTitle.setTextSize(Settings.getGbsettingsRootSlateTitlefontSize());
            menuTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootSlateTitlefontUrl()));
        }
        else{
            menuTitle.setVisibility(View.INVISIBLE);
        }


		// Init the pager adapter
		mPagerAdapter = new SlateMenuPagerAdapter(this);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// onPageSelected is the only callback used; it keeps the highlighted dot in step with the
		// visible page.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Set the correct height for the pager
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		// calculatePagerHeight works in dp, so the result is converted to pixels for the layout
		// params.
		params.height = UiUtils.convertDpToPixel(calculatePagerHeight(), this);
		mPager.setLayoutParams(params);

		// Init views- Add as much dots as there are pages
		if (mPagerAdapter.getCount() > 1) {
			mDotSpacing = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_spacing);
			mDotDiameter = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_diameter);
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotDiameter, mDotDiameter);
				// Only a right margin is set, so the spacing sits after each dot, the last one
				// included.
				lp.setMargins(0, 0, mDotSpacing, 0);

				ImageView iv = new ImageView(this);
				
				iv.setLayoutParams(lp);
				
                ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
                dotDrawable.setIntrinsicHeight(mDotDiameter);
                dotDrawable.setIntrinsicWidth(mDotDiameter);
                
				iv.setImageDrawable(dotDrawable);
				mDotsContainer.addView(iv);
			}

            mDotsContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Colors the dots for page 0 directly, because setting item 0 earlier does not fire
			// onPageSelected.
			setSelection(0);
		} else {
			mDotsContainer.setVisibility(View.GONE);
		}

		// Posted so it runs after a layout pass, when the menu container's measured height is
		// known; before that it would read 0.
		slateMenuContainer.post(new Runnable() {
			
			@Override
			public void run() {

				RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menubackground.getLayoutParams();
		        menuParams.height = slateMenuContainer.getMeasuredHeight();
		        
		        menubackground.setLayoutParams(menuParams);
				
			}
		});
		
		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		if (notificationIdToGo != null) {
            goToSection(notificationIdToGo);
        }

        initMyAccountButton();
	}
	
	/**
	 * Walks every page index, painting the dot at newIndex with the on color and all others with
	 * the off color; invalidate is needed because changing the Paint alone does not redraw the
	 * view.
	 */
	public void setSelection(int newIndex) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ImageView iv = (ImageView)mDotsContainer.getChildAt(i);
            ShapeDrawable circle = (ShapeDrawable)iv.getDrawable();

            int dotColor;
            if (i != newIndex) {
                dotColor = Settings.getGbsettingsRootSlateOffcolor();
            } else {
                dotColor = Settings.getGbsettingsRootSlateOncolor();
            }

            circle.getPaint().setColor(dotColor);
            iv.invalidate();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		GBLog.d(TAG, "pager measured height = " + UiUtils.convertPixelsToDp(mPager.getMeasuredHeight(), this));
	}
	
	/**
	 * A setting of -1 selects the default parameters, any other value the custom ones; the
	 * adapter's items per page then shrinks the height by a fixed step per missing item.
	 */
	public int calculatePagerHeight() {
		int result;
        if (Settings.getGbsettingsRootHomemenunbitems() == -1) {
        	result = PAGER_HEIGHT_BIG_SCREEN_IN_DP - (NB_ITEMS_PER_PAGE_BIG_SCREEN - mPagerAdapter.getNbItemsPerPage()) * HEIGHT_TO_DECREMENT_IN_DP;
        } else {
        	result = CUSTOM_PAGER_HEIGHT_BIG_SCREEN_IN_DP - (CUSTOM_NB_ITEMS_PER_PAGE_BIG_SCREEN - mPagerAdapter.getNbItemsPerPage()) * CUSTOM_HEIGHT_TO_DECREMENT_IN_DP;
        }
		return result;
	}

    /**
     * Init the my account button only if enabled.
     */
    private void initMyAccountButton() {
        // The link appears only when the profile hook is enabled and the profile section id is
        // valid; otherwise the container is left as the layout defines it.
        boolean isMyAccountHookEnabled = Settings.getGbsettingsLoginHookuserprofile();
        if (isMyAccountHookEnabled) {
            final String profileSectionId = Settings.getProfileSectionId();
            if (Utils.isStringValid(profileSectionId)) {
                // Set up the container to be visible
                LinearLayout myAccountContainer = (LinearLayout) findViewById(R.id.my_account_container);
                myAccountContainer.setVisibility(View.VISIBLE);
                myAccountContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSection(profileSectionId);
                    }
                });

                // Setup the text content
                TextView myAccountText = (TextView) findViewById(R.id.my_account_text);
                // The same link color tints both the text and the icon so they always match.
                myAccountText.setTextColor(Settings.getGbsettingsRootSlateMyaccountlinkcolor());
                myAccountText.setText(Languages.getMyAccount());

                // Setup drawable color
                ImageView myAccountIcon = (ImageView) findViewById(R.id.my_account_icon);
                myAccountIcon.setColorFilter(Settings.getGbsettingsRootSlateMyaccountlinkcolor());
            }
        }
    }
}
