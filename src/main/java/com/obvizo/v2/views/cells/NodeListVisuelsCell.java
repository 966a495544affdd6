/*
 * Builds a list row for a node from a background picture, an optional overlay (a gradient view or
 * a translucent band), an optional icon and an optional title. The constructors inflate the layout
 * straight into this view, and initUI must run next. initUI looks up the child views, stores the
 * effect and show flags, hides the parts that are switched off, and places the band for the BLUR
 * effect. refresh then fills each row with its title, its background drawable and height, and a
 * recolored icon, skipping any part that initUI turned off.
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
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListVisuelsCell extends RelativeLayout {
	
    /**
     * Set once in initUI. GRADIENT keeps the gradient view and makes refresh resize it. BLUR keeps
     * and positions the band. Any other value hides both.
     */
    private SettingsConstants.EffectImage mEffectImage;
    private ImageView mBackground, mIcon;
    private View mBandOverlay, mGradient;
    private TextView mTitle;

    /**
     * Set in initUI and read again in refresh, so a hidden title or icon never gets data bound to
     * it.
     */
    private boolean mShowIcon, mShowTitle;

    /**
     * Written by setBlurParams as fractions of the cell. The band always spans the full width (x
     * 0, width 1.0) and a quarter of the height (0.25). Its top is 0.0 for TOP, 0.375 for CENTER,
     * which is (1 − 0.25) / 2, and 0.75 for the rest, which is 1 − 0.25.
     */
    private double blurXInitPerc, blurYInitPerc, blurWidthPerc, blurHeightPerc;
    private int radiusBlur;

    /**
     * Inflating with attachToRoot true makes the layout's views children of this cell, which the
     * findViewById calls in initUI depend on.
     */
    public NodeListVisuelsCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.node_list_visuels_cell, this, true);
    }

    public NodeListVisuelsCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.node_list_visuels_cell, this, true);
    }

    public NodeListVisuelsCell(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.node_list_visuels_cell, this, true);
    }

    public void refresh(String title, int titleColor, String imgUrl, String iconUrl, String textureUrl,
                        int iconColor, int paddingTop, int height) {
        // This is the background's own LayoutParams object, so setting the height changes it in
        // place. The same object is shared with the gradient further down, so both views get the
        // same height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBackground.getLayoutParams();
        layoutParams.height = height;
        // Only the top padding is set per row. Any left, right or bottom padding is reset to 0 on
        // every refresh.
        this.setPadding(0, paddingTop, 0, 0);

        if (mShowTitle) {
            mTitle.setText(title);
            mTitle.setTextColor(titleColor);
        }

        // A null or empty URL makes the background INVISIBLE, not GONE, so the cell keeps its
        // layout space.
        if (imgUrl != null && !"".equals(imgUrl)) {
            mBackground.setVisibility(View.VISIBLE);
            mBackground.setLayoutParams(layoutParams);
            mBackground.setImageDrawable(DataManager.instance().getSettingsDrawable(imgUrl));
        } else {
            mBackground.setVisibility(View.INVISIBLE);
        }
        // With GRADIENT, the gradient gets the very same params instance as the background, so it
        // covers exactly the picture's height.
        if (mEffectImage == EffectImage.GRADIENT)
            mGradient.setLayoutParams(layoutParams);

        // The icon is replaced only when icons are enabled and a URL is given. Otherwise the last
        // bitmap stays, which can matter when the view is reused. The icon bitmap, the texture
        // bitmap and the color go to UiUtils, and its result is shown.
        if (mShowIcon && iconUrl != null) {
            Bitmap bitmap = DataManager.instance().getSettingsBitmap(iconUrl);
            Bitmap bitmapTexture = DataManager.instance().getSettingsBitmap(textureUrl);
            bitmap = UiUtils.createTexturedOrColoredBitmap(bitmap, bitmapTexture, iconColor);
            mIcon.setImageBitmap(bitmap);
        }
    }

    public void initUI(Typeface font, int textSize, EffectImage effectImage,
                       boolean showIcon, boolean showTitle, VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean rightaligned) {
        // The layout has two title views. The one used alongside an icon is picked when showIcon
        // is true, and only the chosen one gets the font, size, gravity and text.
        mTitle = showIcon ? (TextView) findViewById(R.id.node_visuel_titlewithicon) : (TextView) findViewById(R.id.node_visuel_title);

        mBackground = (ImageView) findViewById(R.id.node_visuel_picture);
        mGradient = findViewById(R.id.node_visuel_gradient);
        mIcon = (ImageView) findViewById(R.id.node_visuel_icon);
        mBandOverlay = findViewById(R.id.node_visuel_band);

        mEffectImage = effectImage;
        mShowIcon = showIcon;
        mShowTitle = showTitle;


        mTitle.setTypeface(font);
        mTitle.setTextSize(textSize);
        // Alignment is applied only when there is no icon. In the icon case the title view keeps
        // its layout gravity.
        if(!mShowIcon) {
            mIcon.setVisibility(View.GONE);
            mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        }
        // The title is made INVISIBLE, not GONE, so it still takes up space. The band goes with
        // it, and because setBlurParams never makes the band visible again, the band only appears
        // for BLUR with the title shown.
        if(!mShowTitle) {
            mTitle.setVisibility(View.INVISIBLE);
            mBandOverlay.setVisibility(View.GONE);
        }

        if (mEffectImage != EffectImage.GRADIENT) {
            mGradient.setVisibility(View.GONE);
        }

        if (mEffectImage != EffectImage.BLUR) {
            mBandOverlay.setVisibility(View.GONE);
        } else {
            // With BLUR, the band is white at 0.2 opacity and sits at the title's vertical
            // alignment.
            setBlurParams(verticalAlign, Color.WHITE, 0.2f);
        }
    }

    /**
     * Adds an anchoring rule to the band's current params without removing earlier rules, then
     * applies the params and the translucent color.
     */
    private void setBlurParams(VerticalAlign verticalAlignment, int colorBand,
                               float opacityBand) {
        RelativeLayout.LayoutParams band = (RelativeLayout.LayoutParams) mBandOverlay.getLayoutParams();

        switch (verticalAlignment) {
            case TOP :
                blurYInitPerc = 0.0;
                band.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case CENTER :
                blurYInitPerc = 0.375;
                band.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            // The default branch covers BOTTOM and any other value.
            default:
                blurYInitPerc = 0.75;
                band.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
        }

        blurXInitPerc = 0.0;
        blurWidthPerc = 1.0;
        blurHeightPerc = 0.25;
        radiusBlur = 20;

        mBandOverlay.setLayoutParams(band);
        mBandOverlay.setBackgroundColor(UiUtils.addOpacity(colorBand,
                opacityBand));
    }

    /**
     * Combines one vertical and one horizontal Gravity flag with a bitwise OR. For example, CENTER
     * and RIGHT give Gravity.CENTER_VERTICAL | Gravity.RIGHT. Values not named fall back to BOTTOM
     * and LEFT.
     */
    private int getTitleAlign(VerticalAlign verticalAlignment, HorizontalAlign horizontalAlignment) {
        int align = 0;

        switch(verticalAlignment) {
            case TOP:
                align = Gravity.TOP;
                break;
            case CENTER:
                align = Gravity.CENTER_VERTICAL;
                break;
            default:
                align = Gravity.BOTTOM;
        }

        switch(horizontalAlignment) {
            case CENTER:
                align = align | Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                align = align | Gravity.RIGHT;
                break;
            default:
                align = align | Gravity.LEFT;
                break;
        }

        return align;
    }
}
