/*
 * A swipe menu entry with a background image, an icon, a title and a divider, switchable between
 * an "on" and an "off" look. Constructors inflate the layout into the view itself. `initUI` looks
 * up the views, stores the on/off colors and backgrounds, sizes the icon, and applies the off
 * state. `refresh` or `refreshWithCustomImage` then store the title and icons, and the caller
 * applies them with `setStillSelected` or `setStillSelectedWithCustomImage`. The two setters pick
 * the display mode: a plain icon, or a `RoundedImageView` loaded from a URL.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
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

public class LittleSwipeMenuCell extends RelativeLayout 
{
    private ImageView mBackground;
    private TextView mTitle;
    private ImageView mIcon;
    private RoundedImageView mRoundedIcon;
    /**
     * Background images swapped by the selection setters; stored once in `initUI`.
     */
    private Drawable mBackgroundOff, mBackgroundOn;
    /**
     * `mIconOn` and `mIconOff` are set only by the refresh methods, so the state applied at the
     * end of `initUI` shows whatever they hold at that moment.
     */
    private Drawable mIconOn;
    private Drawable mIconOff;
    private ImageView mDivider;
    /**
     * Title colors and a row background color used by the selected state; the unselected state
     * uses a transparent background instead.
     */
    private int mTitleColorOn, mTitleColorOff, mSelectedBackgroundColor;

    @SuppressLint("NewApi")
    public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title, int colorOnTint, int colorOffTint, int fontSize, Typeface typeface, Drawable backgroundOn, Drawable backgroundOff, int borderColor, int dividerColour, SettingsConstants.SeparatorType dividerType, int selectedBackgroundColor, boolean showLabels)
    {
        mBackground = (ImageView) findViewById(R.id.background);
        mIcon = (ImageView) findViewById(R.id.icon);
        mIcon.setAdjustViewBounds(true);
        mRoundedIcon = (RoundedImageView) findViewById(R.id.icon_rounded);
        mRoundedIcon.setAdjustViewBounds(true);
        mTitle = (TextView) findViewById(R.id.title);

        mDivider = (ImageView) findViewById(R.id.cell_divider);
        Drawable divider = UiUtils.getListSeparator(context, dividerType, dividerColour);
        // Render the divider with a software layer
        if (Utils.hasHoneycomb_API11()) {
            mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mDivider.setImageDrawable(divider);
        
        mTitleColorOn = colorOnTint;
        mTitleColorOff = colorOffTint;
        mBackgroundOn = backgroundOn;
        mBackgroundOff = backgroundOff;
        mSelectedBackgroundColor = selectedBackgroundColor;

        mTitle.setTypeface(typeface);
        mTitle.setTextSize(fontSize);
        mTitle.setText(title);

        int cellHeight = Settings.getGbsettingsRootLittlemenuCellheight();
        // A value of -1 keeps the layout's background height. Any other value is treated as dp,
        // converted to pixels, and the background image is stretched with `FIT_XY` to fill that
        // height.
        if (cellHeight != -1) {
            cellHeight = UiUtils.convertDpToPixel(cellHeight, context);
            mBackground.getLayoutParams().height = cellHeight;
            mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        
        // The icon's size limit depends on whether labels are shown; the label is hidden with
        // `GONE`, so it takes no space.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.little_menu_icon_heigth_with_text);
        if (showLabels) {
            mTitle.setVisibility(VISIBLE);
        }
        else {
            iconSize = getResources().getDimensionPixelSize(R.dimen.little_menu_icon_heigth_without_text);
            mTitle.setVisibility(GONE);
        }
        // The maximum width and height take effect only because adjust-view-bounds was enabled on
        // the icon above.
        mIcon.setMaxHeight(iconSize);
        mIcon.setMaxWidth(iconSize);
        
        mRoundedIcon.setImageRadius(1f);

        // The entry starts unselected; it shows the plain icon and hides the rounded one.
        setStillSelected(false);
    }
    
    /**
     * Only stores the icons; nothing changes on screen until a selection setter runs.
     */
    public void refresh(String title, Drawable iconOn, Drawable iconOff) {
        mTitle.setText(title);
        mIconOn = iconOn;
        mIconOff = iconOff;
    }
    
    public void refreshWithCustomImage(String title, Bitmap defaultDrawable, String pictureUrl, Drawable iconOn, Drawable iconOff) {
        mTitle.setText(title);
        mIconOn = iconOn;
        mIconOff = iconOff;
        
        // `defaultDrawable` is passed along with the URL and the rounded image view to
        // `DataManager.loadItemImage`.
        DataManager.instance().loadItemImage(pictureUrl, mRoundedIcon, defaultDrawable);
    }
    
    /**
     * Custom-image mode shows the rounded image and makes the plain icon `INVISIBLE`, so it still
     * reserves its space. The plain icon's drawable is still updated for the chosen state.
     */
    public void setStillSelectedWithCustomImage(boolean isStillSelected) {
        mRoundedIcon.setVisibility(VISIBLE);
        
        if (isStillSelected) {
            mBackground.setImageDrawable(mBackgroundOn);
            mIcon.setImageDrawable(mIconOn);
            mTitle.setTextColor(mTitleColorOn);
            setBackgroundColor(mSelectedBackgroundColor);
        } else {
            mBackground.setImageDrawable(mBackgroundOff);
            mIcon.setImageDrawable(mIconOff);
            mTitle.setTextColor(mTitleColorOff);
            setBackgroundColor(Color.TRANSPARENT);
        }
        
        mIcon.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Plain-icon mode hides the rounded image with `GONE` and shows the on or off drawable in the
     * regular icon.
     */
    public void setStillSelected(boolean isStillSelected)
    {
        mIcon.setVisibility(VISIBLE);
        mRoundedIcon.setVisibility(GONE);

        if (isStillSelected) 
        {
            mIcon.setImageDrawable(mIconOn);
            mTitle.setTextColor(mTitleColorOn);
            mBackground.setImageDrawable(mBackgroundOn);
            setBackgroundColor(mSelectedBackgroundColor);
        } 
        else 
        {
            mIcon.setImageDrawable(mIconOff);
            mTitle.setTextColor(mTitleColorOff);
            mBackground.setImageDrawable(mBackgroundOff);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public LittleSwipeMenuCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.root_little_swipe_list_cell, this, true);
    }

    public LittleSwipeMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.root_little_swipe_list_cell, this, true);
    }

    public LittleSwipeMenuCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.root_little_swipe_list_cell, this, true);
    }
    
    /**
     * Hidden with `GONE`, so no space is left where the divider was.
     */
    public void showDivider(boolean show){
      mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
