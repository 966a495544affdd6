/*
 * Draws one row of a swipe-out menu: an icon or a rounded custom image, a title, a background
 * image, and top and bottom separators. Each constructor only inflates the row layout, so initUI
 * must run next: it looks up every child view and stores the selected and unselected colours and
 * backgrounds. refresh or refreshWithCustomImage then supplies the title and the on and off icons,
 * and setStillSelected or setStillSelectedWithCustomImage applies the matching set. Global menu
 * settings control RTL alignment, icon hiding, row height and title padding throughout.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SwipeMenuCell extends RelativeLayout {

	private ImageView mBackground;
	private TextView mTitle;
	private ImageView mIcon;
	private ImageView mDivider;
	private ImageView mTopDivider;
	private RoundedImageView mRoundedIcon;
	
	/**
	 * Background images and title colours are stored by initUI so that both selection methods can
	 * switch between them on every call.
	 */
	private Drawable mBackgroundOn;
	private Drawable mBackgroundOff;
	
	/**
	 * Icons are not taken from initUI; they arrive through refresh or refreshWithCustomImage and
	 * stay null until one of those runs.
	 */
	private Drawable mIconOn;
	private Drawable mIconOff;
	
	private int mSelectedBackgroundColor;
	private int mTitleColorOn;
	private int mTitleColorOff;
	
	/**
	 * Set by initUI; refresh reads it when choosing the padding for rows without icons.
	 */
	private boolean mIsMyAccount = false;
	
	// MARK: -
	// MARK: Init
	
	public SwipeMenuCell(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.root_swipe_menu_cell, this, true);
	}
	

	
	public SwipeMenuCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.root_swipe_menu_cell, this, true);
	}

	public SwipeMenuCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.root_swipe_menu_cell, this, true);
	}

	@TargetApi(11)
	public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title,
					   int titleColorOn, int titleColorOff, int fontSize, Typeface typeface,
					   Drawable backgroundOn, Drawable backgroundOff,
					   int dividerColor, SettingsConstants.SeparatorType dividerType, int selectedBackgroundColor,
					   boolean isMyAccount) {
		mBackground = (ImageView)findViewById(R.id.root_swipe_swipemenucell_background);
		mIcon = (ImageView)findViewById(R.id.root_swipe_swipemenucell_icon);
		mTitle = (TextView)findViewById(R.id.root_swipe_swipemenucell_title);
		mDivider = (ImageView)findViewById(R.id.root_swipe_swipemenucell_bottom_divider);
		mTopDivider = (ImageView)findViewById(R.id.root_swipe_swipemenucell_top_divider);
		mRoundedIcon = (RoundedImageView)findViewById(R.id.root_swipe_swipemenucell_icon_rounded);
		
		RelativeLayout container = (RelativeLayout)findViewById(R.id.root_swipe_swipemenucell_container);
		
		mSelectedBackgroundColor = selectedBackgroundColor;
		mTitleColorOn = titleColorOn;
		mTitleColorOff = titleColorOff;
		mBackgroundOn = backgroundOn;
		mBackgroundOff = backgroundOff;
		
		mTitle.setTypeface(typeface);
		mTitle.setTextSize(fontSize);
		mTitle.setText(title);
		mIsMyAccount = isMyAccount;
		
		if (Settings.getGbsettingsIsrtl())
		{
			// Right-align the title and keep it clear of the area outside the menu
			mTitle.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			
			int swipeMenuWidth = Settings.getGbsettingsRootMenuWidth();
			
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			// A configured width of -1 means no width is set, so the menu is taken as 80% of the
			// screen. On a 1080 px screen that is 864 px, and the title's right padding becomes
			// 216 px plus common_padding, which keeps the text inside the visible menu.
			if (swipeMenuWidth == -1)
			{
				swipeMenuWidth = (int)(screenWidth*0.80);
			}
			mTitle.setPadding(0, 0, screenWidth - swipeMenuWidth + getContext().getResources().getDimensionPixelOffset(R.dimen.common_padding), 0);
		}
		
		if (Settings.getGbsettingsRootMenuNoicon())
		{
			mIcon.setVisibility(GONE);
		}

		// Starts the row unselected: off title colour, off background image and a transparent cell
		// background. The icon drawable is whatever mIconOff holds at this point.
		setStillSelected(false);
		
		// specific configuration from Gbsettings
		int swipeCellHeight = Settings.getGbsettingsRootMenuCellheight();
		// -1 keeps the layout's own height. Otherwise the dp value is converted to pixels, and
		// FIT_XY stretches the background image to fill it.
		if (swipeCellHeight != -1) {
			swipeCellHeight = UiUtils.convertDpToPixel(swipeCellHeight, context);
			mBackground.getLayoutParams().height = swipeCellHeight;
			mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		mRoundedIcon.setImageRadius(1f);
		
		Drawable separatorDrawable = UiUtils.getListSeparator(context, dividerType, dividerColor);
		
		// setLayerType exists only from API 11, so this check keeps older devices from calling it;
		// on newer devices both separators are drawn in software.
		if (Utils.hasHoneycomb_API11())
		{
			mTopDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// One separator drawable instance is shared by the top and bottom dividers.
		mTopDivider.setImageDrawable(separatorDrawable);
		mDivider.setImageDrawable(separatorDrawable);
	}

	// MARK: -
	// MARK: Refresh
	
	public void refresh(String title, Drawable iconOn, Drawable iconOff) {
		mTitle.setText(title);
		mIconOn = iconOn;
		mIconOff = iconOff;
		
		// With icons hidden, the title's left padding becomes twice swipe_menu_row_icon_padding.
		// Its right padding, which may be the RTL inset from initUI, is kept.
		if (!mIsMyAccount && Settings.getGbsettingsRootMenuNoicon())
		{
			// Icons are hidden: pad the title instead
			mTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.swipe_menu_row_icon_padding) + getResources().getDimensionPixelSize(R.dimen.swipe_menu_row_icon_padding), 0, mTitle.getPaddingRight(), 0);
		}
		else if (mIsMyAccount && Settings.getGbsettingsRootMenuNoicon())
		{
			// Icons are hidden: pad the title instead
			mTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.swipe_menu_row_icon_padding) + getResources().getDimensionPixelSize(R.dimen.swipe_menu_row_icon_padding), 0, mTitle.getPaddingRight(), 0);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE, so a hidden divider keeps its space and the row height does not
	 * change.
	 */
	public void showBottomDivider(boolean visible) {
		mDivider.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
	}
	
	public void showTopDivider(boolean visible) {
		mTopDivider.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
	}


	public void setStillSelected(boolean stillSelected) {
		
		// Icon visibility is recomputed from the setting on every call, and the rounded
		// custom-image view is hidden, so this also switches a row back from custom-image mode.
		if (!Settings.getGbsettingsRootMenuNoicon()) {
			mIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			mIcon.setVisibility(View.GONE);
		}

		mRoundedIcon.setVisibility(View.GONE);
		
		// Selected uses the on icon, on title colour and on background image, and fills the whole
		// cell with mSelectedBackgroundColor; otherwise the off set is used with a transparent
		// fill.
		if (stillSelected) {
			mIcon.setImageDrawable(mIconOn);
			mTitle.setTextColor(mTitleColorOn);
			mBackground.setImageDrawable(mBackgroundOn);

			// Selected background
			setBackgroundColor(mSelectedBackgroundColor);
		} else {
			mIcon.setImageDrawable(mIconOff);
			mTitle.setTextColor(mTitleColorOff);
			mBackground.setImageDrawable(mBackgroundOff);

			// Not selected background
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void refreshWithCustomImage(String title, Bitmap bitmap, String url, Drawable iconOn, Drawable iconOff) {
		mTitle.setText(title);

		mIconOn = iconOn;
		mIconOff = iconOff;

		// The image at url is loaded into the rounded view, with bitmap passed to the loader. The
		// view becomes visible only when setStillSelectedWithCustomImage runs.
		DataManager.instance().loadItemImage(url, mRoundedIcon, bitmap);
		
		// When icons are hidden, the left padding is cleared and the current right padding is
		// kept.
		if (Settings.getGbsettingsRootMenuNoicon())
		{
			mTitle.setPadding(0, 0, mTitle.getPaddingRight(), 0);
		}
	}
	public void setStillSelectedWithCustomImage(boolean stillSelected){
		if(stillSelected){
			mBackground.setImageDrawable(mBackgroundOn);
			mIcon.setImageDrawable(mIconOn);
			mTitle.setTextColor(mTitleColorOn);

			// Selected background

			
			setBackgroundColor(mSelectedBackgroundColor);

		} else {
			mBackground.setImageDrawable(mBackgroundOff);
			mIcon.setImageDrawable(mIconOff);
			mTitle.setTextColor(mTitleColorOff);

			// Not selected background
			setBackgroundColor(Color.TRANSPARENT);
		}

		// The plain icon is made INVISIBLE, not GONE, so it still holds its space while the
		// rounded image is shown in its place.
		mIcon.setVisibility(View.INVISIBLE);
		mRoundedIcon.setVisibility(View.VISIBLE);
	}
	
}
