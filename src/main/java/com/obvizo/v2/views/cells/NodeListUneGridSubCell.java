/*
 * Draws a grid sub cell over a background picture, as a RelativeLayout that inflates its own
 * layout. It has an optional icon and title, plus a gradient view or a translucent band as its
 * image effect. initUI finds the views, stores the flags and the effect, and hides the parts not
 * in use. refresh then writes the title, picture and icon. Because refresh touches the picture
 * view on every call, initUI must run first.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListUneGridSubCell extends RelativeLayout {

    /**
     * Band geometry as fractions of the cell, plus a blur radius, all assigned in setBlurParams.
     */
    private double blurXInitPerc;
    private double blurYInitPerc;
    private double blurWidthPerc;
    private double blurHeightPerc;
    private int radiusBlur;

    private TextView         mTitle;
    private ImageView        mIcon;
    private ImageView        mBackgroundImage;
    private View             mGradient;
    private View             mBandOverlay;

    private boolean          mShowIcon;
    private boolean          mShowTitle;
    private EffectImage mEffectImage;

    public NodeListUneGridSubCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_sub_cell, this, true);
    }

    public NodeListUneGridSubCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_sub_cell, this, true);
    }

    public NodeListUneGridSubCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_sub_cell, this, true);
    }

    /**
     * Unlike the cover cell, refresh here changes no padding and sets no subtitle or background
     * color.
     */
    public void refresh(String titleSub, int titleColor, String imageUrlBackground, String imageUrl, int imageColor, String textureUrl) {
        if (mShowTitle) {
            mTitle.setText(titleSub);
            mTitle.setTextColor(titleColor);
        }

        // A null or empty URL hides the picture with INVISIBLE, keeping its space. Each refresh
        // sets the visibility again.
        if (imageUrlBackground != null && !"".equals(imageUrlBackground)) {
            mBackgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(imageUrlBackground));
            mBackgroundImage.setVisibility(View.VISIBLE);
        }
        else {
            mBackgroundImage.setVisibility(View.INVISIBLE);
        }

        // A null imageUrl keeps the previous icon. Otherwise the icon, texture and imageColor are
        // merged by UiUtils.createTexturedOrColoredBitmap.
        if (mShowIcon && imageUrl != null) {
            Bitmap iconBitmap = DataManager.instance().getSettingsBitmap(imageUrl);
            Bitmap textureBitmap = DataManager.instance().getSettingsBitmap(textureUrl);

            mIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(iconBitmap, textureBitmap, imageColor));
        }
    }

    public void initUI(Typeface titleFont, int titleSize, EffectImage effect, boolean showIcon, boolean verticalTitleDisplay,
                    VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean isRtl) {
        mTitle = showIcon ? (TextView) findViewById(R.id.node_une_grid_titlewithicon) : (TextView) findViewById(R.id.node_une_grid_title);
        mIcon = (ImageView) findViewById(R.id.node_une_grid_icon);
        mBackgroundImage = (ImageView) findViewById(R.id.node_une_grid_picture);
        mGradient = findViewById(R.id.node_une_grid_gradient);
        mBandOverlay = findViewById(R.id.node_une_grid_band);
        // The title follows verticalTitleDisplay whether or not there is an icon.
        mShowTitle = verticalTitleDisplay;
        mShowIcon = showIcon;
        mEffectImage = effect;

        if (mShowTitle) {
            mTitle.setTypeface(titleFont);
            mTitle.setTextSize(titleSize);
        }
        else {
            // The title keeps its space while hidden. The band is removed too, and setBlurParams
            // leaves it GONE even under BLUR.
            mTitle.setVisibility(View.INVISIBLE);
            mBandOverlay.setVisibility(View.GONE);
        }

        if (!showIcon) {
            mIcon.setVisibility(View.GONE);
            mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        }

        // Only GRADIENT keeps the gradient view, and only BLUR can keep the band.
        if (mEffectImage != EffectImage.GRADIENT) {
            mGradient.setVisibility(View.GONE);
        }

        if (mEffectImage != EffectImage.BLUR) {
            mBandOverlay.setVisibility(View.GONE);
        }
        else {
            // The band is white at 0.2 opacity.
            setBlurParams(verticalAlign, Color.WHITE, 0.2f);
        }
    }


    /**
     * Pins the band to the top, center or bottom, and stores its start as a fraction. With a
     * height of 0.25, TOP gives 0, CENTER (1 - 0.25) / 2 = 0.375, and any other value 0.75. Rules
     * add to the band's existing params instead of replacing them.
     */
    private void setBlurParams(VerticalAlign vertical, int color, float opacity) {
        RelativeLayout.LayoutParams bandLayout = (RelativeLayout.LayoutParams) mBandOverlay.getLayoutParams();
        switch (vertical) {
            case TOP:
                blurYInitPerc = 0;
                bandLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case CENTER:
                blurYInitPerc = 0.375;
                bandLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            default:
                blurYInitPerc = 0.75;
                bandLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        blurXInitPerc = 0;
        blurWidthPerc = 1;
        blurHeightPerc = 0.25;
        radiusBlur = 20;
        mBandOverlay.setLayoutParams(bandLayout);
        mBandOverlay.setBackgroundColor(UiUtils.addOpacity(color, opacity));
    }


    /**
     * ORs a vertical and a horizontal Gravity flag. For example CENTER and CENTER give
     * CENTER_VERTICAL | CENTER_HORIZONTAL. Values that are not matched fall back to BOTTOM and
     * LEFT, and a null argument throws NullPointerException.
     */
    private int getTitleAlign(VerticalAlign vertical, HorizontalAlign horizontalAlign) {
        int titleAlign = 0;

        switch (vertical) {
            case TOP:
                titleAlign |= Gravity.TOP;
                break;
            case CENTER:
                titleAlign |= Gravity.CENTER_VERTICAL;
                break;
            default:
                titleAlign |= Gravity.BOTTOM;
                break;
        }

        switch (horizontalAlign) {
            case CENTER:
                titleAlign |= Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                titleAlign |= Gravity.RIGHT;
                break;
            default:
                titleAlign |= Gravity.LEFT;
                break;
        }

        return titleAlign;
    }

}
