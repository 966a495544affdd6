/*
 * Builds the side menu from Settings values: background and header images or colours, a header
 * title shown as an image or as styled text, and an ExpandableListView backed by a
 * SwipeListMenuAdapter over the given targets. Each constructor only inflates the layout, and
 * initUI must be called afterward to fill it; until then mAdapter and mMenuList are null.
 * Depending on settings, the header is replaced by a "my account" cell, hidden, or kept. When the
 * menu is centred and its rows fit the screen height, the list is centred vertically.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.adapters.SwipeListMenuAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.SwipeMenuCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * View displayed when the user opens the menu
 * Contains an ExpandableListView with the menu entries
 *
 */

public class SwipeMenuLayout extends RelativeLayout {

	private ExpandableListView mMenuList;

	public SwipeListMenuAdapter mAdapter = null;
	
	/**
	 * Created only in the two account-cell branches of initUI; it stays null otherwise.
	 */
	public SwipeMenuCell mCellView;

	public SwipeMenuLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
	}

	/**
	 * listener receives group clicks on the menu list, and myAccountListener receives clicks on
	 * the account cell when one is built.
	 */
	public void initUI(final Context context, String[] targets,ExpandableListView.OnGroupClickListener listener, OnClickListener myAccountListener) {
		ImageView mHeaderBanner = (ImageView) findViewById(R.id.swipe_menu_header_banner);
		TextView mHeaderTitle = (TextView) findViewById(R.id.swipe_menu_header_title);
		ImageView mBackground = (ImageView) findViewById(R.id.swipe_menu_background);

		mMenuList = (ExpandableListView) findViewById(R.id.swipe_menu_list);
		RelativeLayout swipeListContainer = (RelativeLayout) findViewById(R.id.swipe_list_container);
		RelativeLayout headerContainer = (RelativeLayout) findViewById(R.id.swipe_menu_header);
		
		Point size = UiUtils.getScreenDimensions(context);
		int totalHeight = size.y;
		// Estimated height of one row, padding plus icon height, used below to judge whether every
		// row fits on screen.
		int cellMinHeight = getResources().getDimensionPixelSize(R.dimen.swipe_menu_row_icon_padding) + getResources().getDimensionPixelSize(R.dimen.swipe_menu_image_view_height);

		// Background
		String backgroundImageUrl = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
		// An image URL takes precedence over the plain colour, for the background here and for the
		// header banner below.
		if (backgroundImageUrl != null) {
			Drawable b = DataManager.instance().getSettingsDrawable(backgroundImageUrl);
			mBackground.setImageDrawable(b);
		} else {
			mBackground.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
		}

		// Header Background
		String headerImageUrl = Settings.getGbsettingsRootHeaderBackgroundimageImageurl();
		if (headerImageUrl != null) {
			Bitmap b = DataManager.instance().getSettingsBitmap(headerImageUrl);
			mHeaderBanner.setImageBitmap(b);
		} else {
			mHeaderBanner.setBackgroundColor(Settings.getGbsettingsRootHeaderBackgroundcolor());
		}

		// Header Title
		String headerTitleImage = Settings.getGbsettingsRootHeaderTitleimageImageurl();
		String title = Settings.getGbsettingsRootHeaderTitle();

		// Menu
		mAdapter = new SwipeListMenuAdapter(context, targets);

		mMenuList.setAdapter(mAdapter);
		mMenuList.setGroupIndicator(null);
		mMenuList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		mMenuList.setOnGroupClickListener(listener);

		
		// A title image wins over a text title; if neither is set, the title view keeps its layout
		// defaults.
		if (headerTitleImage != null) {
			Bitmap b = DataManager.instance().getSettingsBitmap(headerTitleImage);
			mHeaderTitle.setBackgroundDrawable(new BitmapDrawable(b));

		} else if (title != null) {
			mHeaderTitle.setText(title);
			mHeaderTitle.setTextColor(Settings.getGbsettingsRootHeaderTitlefontColor());
			mHeaderTitle.setTextSize(Settings.getGbsettingsRootHeaderTitlefontSize());
			mHeaderTitle.setShadowLayer(Settings.getGbsettingsRootHeaderTitlefontShadowSize(), 
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationleft(), 
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationtop(), 
					Settings.getGbsettingsRootHeaderTitlefontShadowColor());
			mHeaderTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootHeaderTitlefontUrl()));
			if (Settings.getGbsettingsIsrtl())
				mHeaderTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		
		// Both account-cell branches need the no-header and centred settings. This first one shows
		// the user's profile picture with a placeholder, while the second uses plain icons. Both
		// style the cell like adapter row 0 at text size 14, shrink the header container to one
		// cell height, and hide the title and banner.
		if (mAdapter.showProfilePicture(0)
				 && Settings.getGbsettingsRootMenuNoheader()
				 && Settings.getGbsettingsRootMenuIscentered()){
		
			mCellView = new SwipeMenuCell(getContext());
			mCellView.initUI(getContext(),
					mAdapter.mIconsOn[0],
					mAdapter.mIconsOff[0],
					Languages.getMyAccount(),
					mAdapter.mTitleOnColor[0],
					mAdapter.mTitleOffColor[0],
					14,
					mAdapter.mTitleTypeface[0],
					mAdapter.mBackgroundMaskOn[0],
					mAdapter.mBackgroundMaskOff[0],
					mAdapter.mDividerColor,
					mAdapter.mDividerType,
					mAdapter.mSubsectionsSelectedBackgroundColor[0],
					true);
			
			mCellView.showBottomDivider(true);
			mCellView.showTopDivider(false);
			
			mCellView.refreshWithCustomImage(Languages.getMyAccount(),
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder),
					GBAppApiUser.instance().getProfilePictureUrl(),
					mAdapter.mIconsOn[0],
					mAdapter.mIconsOff[0]);
			
			mCellView.setStillSelectedWithCustomImage(false);
			
			mCellView.setOnClickListener(myAccountListener);

			headerContainer.addView(mCellView);
			
			ViewGroup.LayoutParams paramsCell = headerContainer.getLayoutParams();
			paramsCell.height = getResources().getDimensionPixelSize(R.dimen.swipe_menu_cell_height);

			headerContainer.setLayoutParams(paramsCell);
			
			mHeaderTitle.setVisibility(View.GONE);
			mHeaderBanner.setVisibility(View.GONE);
		}
		
		else if(Settings.getGbsettingsLoginHookuserprofile()
				&& Settings.getGbsettingsRootMenuNoheader()
				&& Settings.getGbsettingsRootMenuIscentered()){
			
			mCellView = new SwipeMenuCell(getContext());
			mCellView.initUI(getContext(),
					mAdapter.mIconsOn[0],
					mAdapter.mIconsOff[0],
					Languages.getMyAccount(),
					mAdapter.mTitleOnColor[0],
					mAdapter.mTitleOffColor[0],
					14,
					mAdapter.mTitleTypeface[0],
					mAdapter.mBackgroundMaskOn[0],
					mAdapter.mBackgroundMaskOff[0],
					mAdapter.mDividerColor,
					mAdapter.mDividerType,
					mAdapter.mSubsectionsSelectedBackgroundColor[0],
					true);
			
			mCellView.showBottomDivider(true);
			mCellView.showTopDivider(false);
			
			mCellView.refresh(Languages.getMyAccount(),
					mAdapter.mIconsOn[0],
					mAdapter.mIconsOff[0]);
			
			mCellView.setStillSelected(false);
			
			mCellView.setOnClickListener(myAccountListener);

			headerContainer.addView(mCellView);
			
			ViewGroup.LayoutParams paramsCell = headerContainer.getLayoutParams();
			paramsCell.height = getResources().getDimensionPixelSize(R.dimen.swipe_menu_cell_height);

			headerContainer.setLayoutParams(paramsCell);
			
			mHeaderTitle.setVisibility(View.GONE);
			mHeaderBanner.setVisibility(View.GONE);
			
		}
		else if(Settings.getGbsettingsRootMenuNoheader()){
			headerContainer.setVisibility(View.GONE);
		}
		
		// Counts rows to fit: for example, 8 targets give 8.3, and a visible header makes it 9.3.
		// With a 100 px row estimate that needs 930 px, which fits a 1000 px screen; 10 targets
		// would need 1130 px and would not be centred.
		double nBCell = mAdapter.mTargets.length + 0.3; //Extra const to allow a 'slight' overflow
		
		// The account cell does not add a row here, because it only exists when the no-header
		// setting is on.
		if (!Settings.getGbsettingsRootMenuNoheader()){
			nBCell++;
		}
		
		if (Settings.getGbsettingsRootMenuIscentered()){
			if(cellMinHeight * nBCell < totalHeight){
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
						mMenuList.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mMenuList.setLayoutParams(layoutParams);
				
				// The container is stretched to fill its parent, so centring the list applies
				// across the full height.
				RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				swipeListContainer.setLayoutParams(listParams);
			}
		}
	}

	/**
	 * Collapses each group the adapter reports; initUI must have run first, or mAdapter is null.
	 */
	public void closeAllGroups(){
		for (int i=0; i < mAdapter.getGroupCount();i++){
			mMenuList.collapseGroup(i);
		}       
	}
	
	
	public SwipeListMenuAdapter getSwipeMenuAdapter() {
		return mAdapter;
	}

	public ExpandableListView getSwipeMenuExpandableListView() {
		return mMenuList;
	}
}
