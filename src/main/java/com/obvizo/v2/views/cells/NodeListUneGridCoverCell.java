/*
 * Draws a grid cover cell over a background picture, with an optional icon, title and subtitle,
 * and one image effect: a gradient view or a translucent band. initUI looks up the views, stores
 * the display flags and the effect, and hides what the setup does not use. refresh then sets the
 * text, picture and icon each time the cell is bound. refresh, setCustomCellHeight and
 * setTitleTopMargin all use views found by initUI, so initUI has to run before any of them.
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
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListUneGridCoverCell extends CommonCell2 {

    /**
     * Band geometry as fractions of the cell (start X, start Y, width, height) plus a blur radius,
     * all assigned in setBlurParams.
     */
    private double blurXInitPerc;
    private double blurYInitPerc;
    private double blurWidthPerc;
    private double blurHeightPerc;
    private int radiusBlur;

    private boolean          mDisplaySubtitle;
    private boolean          mShowIcon;
    private boolean          mShowTitle;
    private ImageView        mIcon;
    private ImageView        mBackgroundImage;
    private TextView         mTitle;
    private View             mGradient;
    private View             mBandOverlay;

    private TextView         mSubtitle;
    /**
     * The chosen effect; setTitleTopMargin reads it to decide how to move the title.
     */
    private EffectImage      mEffectImage;

    public NodeListUneGridCoverCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_cover_cell, mContent, true);
    }

    public NodeListUneGridCoverCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_cover_cell, mContent, true);
    }

    public NodeListUneGridCoverCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_cover_cell, mContent, true);
    }

    public void refresh(String titleCover, int titleColor, String subtitleCover, String imageUrlBackground,
                    String imageUrl, String textureUrl, int imageColor, int paddingTop) {
        // All four paddings are replaced, so only the top one follows paddingTop.
        this.setPadding(0, paddingTop, 0, 0);

        if (mShowTitle) {
            mTitle.setText(titleCover);
            mTitle.setTextColor(titleColor);
        }

        // A null or empty URL hides the picture with INVISIBLE. The view keeps its layout space,
        // and any earlier drawable stays set but unseen. Visibility is reset on every refresh.
        if (imageUrlBackground != null && !"".equals(imageUrlBackground)) {
            mBackgroundImage.setImageDrawable(DataManager.instance().getSettingsDrawable(imageUrlBackground));
            mBackgroundImage.setVisibility(View.VISIBLE);
        } else {
            mBackgroundImage.setVisibility(View.INVISIBLE);
        }

        // A null imageUrl leaves the icon untouched. Otherwise the icon, texture and imageColor
        // are combined by UiUtils.createTexturedOrColoredBitmap.
        if (mShowIcon && imageUrl != null) {
            Bitmap iconBitmap = DataManager.instance().getSettingsBitmap(imageUrl);
            Bitmap textureBitmap = DataManager.instance().getSettingsBitmap(textureUrl);
            mIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(iconBitmap, textureBitmap, imageColor));
        }

        // Matches the condition under which initUI reveals the subtitle.
        if (mDisplaySubtitle && mShowIcon) {
            mSubtitle.setText(subtitleCover);
        }
    }

    public void initUI(Typeface titleFont, int titleSize, Typeface subtitleFont, int subtitleSize, int subtitleColor,
                    int borderColor, EffectImage effect, boolean showIcon, boolean verticalTitleDisplay,
                    boolean subtitleDisplay, VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean isRtl) {
        // Sets up the CommonCell2 frame with the border color and a PLAIN separator, then hides
        // its divider.
        super.initUI(getContext(), borderColor, SeparatorType.PLAIN, 0);
        showDivider(false);
        mEffectImage = effect;

        // With an icon the titlewithicon view is used, otherwise the plain title view.
        mTitle = showIcon ? (TextView) findViewById(R.id.node_une_grid_titlewithicon) : (TextView) findViewById(R.id.node_une_grid_title);
        mSubtitle = (TextView) findViewById(R.id.node_une_grid_subtitlewithicon);
        mIcon = (ImageView) findViewById(R.id.node_une_grid_icon);
        mBackgroundImage = (ImageView) findViewById(R.id.node_une_grid_picture);
        mGradient = findViewById(R.id.node_une_grid_gradient);
        mBandOverlay = findViewById(R.id.node_une_grid_band);
        // Unlike the color cells, the title follows verticalTitleDisplay even when there is no
        // icon.
        mShowTitle = verticalTitleDisplay;
        mShowIcon = showIcon;
        mDisplaySubtitle = subtitleDisplay;

        if (mShowTitle) {
            mTitle.setTypeface(titleFont);
            mTitle.setTextSize(titleSize);
        } else {
            // INVISIBLE keeps the title's layout space. The band goes with it, and because
            // setBlurParams never changes visibility, the band stays GONE here even with BLUR.
            mTitle.setVisibility(View.INVISIBLE);
            mBandOverlay.setVisibility(View.GONE);
        }

        if (!showIcon) {
            mIcon.setVisibility(View.GONE);
            mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        }


        // Only GRADIENT keeps the gradient view. The band can show only when the effect is BLUR
        // and the title is shown.
        if (mEffectImage != EffectImage.GRADIENT) {
            mGradient.setVisibility(View.GONE);
        }

        if (mEffectImage != EffectImage.BLUR) {
            mBandOverlay.setVisibility(View.GONE);
        } else {
            // The band is white at 0.2 opacity.
            setBlurParams(verticalAlign, Color.WHITE, 0.2f);
        }

        if (subtitleDisplay && mShowIcon) {
            mSubtitle.setVisibility(View.VISIBLE);
            mSubtitle.setTypeface(subtitleFont);
            mSubtitle.setTextSize(subtitleSize);
            mSubtitle.setTextColor(subtitleColor);
        }

    }


    /**
     * Anchors the band at the top, center or bottom and records its vertical start as a fraction
     * of the cell. With a height of 0.25, TOP starts at 0, CENTER at (1 - 0.25) / 2 = 0.375, and
     * any other value at 1 - 0.25 = 0.75, flush with the bottom. addRule adds to the band's
     * current params, so rules set on it earlier stay in place.
     */
    private void setBlurParams(VerticalAlign vertical, int colorBand, float opacityBand) {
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
        mBandOverlay.setBackgroundColor(UiUtils.addOpacity(colorBand, opacityBand));
    }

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

    /**
     * Gives the plain title, gradient and picture views full width and the same height so they
     * cover one area. Each view gets fresh LayoutParams with no rules or margins. Calling this
     * after setTitleTopMargin in the BLUR case drops the margin the title had taken.
     */
    public void setCustomCellHeight(int cellHeightWithRatio) {
        TextView title = (TextView) findViewById(R.id.node_une_grid_title);
        title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cellHeightWithRatio));
        mGradient.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cellHeightWithRatio));
        mBackgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cellHeightWithRatio));
    }

    /**
     * Without an icon the margin goes to the band, and also to the title under BLUR. With an icon
     * only the icon moves down.
     */
    public void setTitleTopMargin(int margin) {
        if (!mShowIcon) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBandOverlay.getLayoutParams();
            layoutParams.topMargin = margin;
            mBandOverlay.setLayoutParams(layoutParams);

            if (mEffectImage == EffectImage.BLUR) {
                // The title receives the band's own LayoutParams object, so both share the same
                // rules and margin, and any later change to it affects both.
                mTitle.setLayoutParams(layoutParams);
            } else {
                // Shift the title down through its top padding instead of its layout params
                int padding = mTitle.getPaddingLeft();
                // The left padding is reused on every side and the margin is added to the top. For
                // example, left padding 8 and margin 30 give (8, 38, 8, 8). The top is rebuilt
                // from the left padding each time, so repeated calls do not add up.
                mTitle.setPadding(padding, margin + padding, padding, padding);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
            layoutParams.topMargin = margin;
            mIcon.setLayoutParams(layoutParams);
        }
    }

}
