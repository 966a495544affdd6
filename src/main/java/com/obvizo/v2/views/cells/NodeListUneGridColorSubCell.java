/*
 * Draws a solid-color sub cell of the grid, a RelativeLayout that inflates its own layout and
 * shows an optional icon and title. initUI picks the title view and records whether the title and
 * icon are shown. refresh reads those flags to write the text and icon, so initUI has to come
 * first; before it, refresh sets only the background color.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListUneGridColorSubCell extends RelativeLayout {

    private boolean          mShowIcon;
    private boolean          mShowTitle;

    private ImageView        mIcon;

    private TextView         mTitle;

    public NodeListUneGridColorSubCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_color_sub_cell, this, true);
    }

    public NodeListUneGridColorSubCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_color_sub_cell, this, true);
    }

    public NodeListUneGridColorSubCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_color_sub_cell, this, true);
    }

    public void refresh(String titleSub, int titleColor, int backColor, float backOpacity, String imageUrl, int imageColor, String textureUrl) {
        if (mShowTitle) {
            mTitle.setText(titleSub);
            mTitle.setTextColor(titleColor);
        }
        // The background color is applied on every refresh, whatever the flags say.
        this.setBackgroundColor(UiUtils.addOpacity(backColor, backOpacity));

        // A null imageUrl leaves the icon unchanged. Otherwise the icon, texture and imageColor
        // are merged by UiUtils.createTexturedOrColoredBitmap.
        if (mShowIcon && imageUrl != null) {
            Bitmap iconBitmap = DataManager.instance().getSettingsBitmap(imageUrl);
            Bitmap textureBitmap = DataManager.instance().getSettingsBitmap(textureUrl);
            mIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(iconBitmap, textureBitmap, imageColor));

        }
    }

    public void initUI(Typeface titleFont, int titleSize, boolean showIcon, boolean verticalTitleDisplay,
                    VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean isRtl) {
        // With an icon the titlewithicon view is used, otherwise the plain title view.
        mTitle = showIcon ? (TextView) findViewById(R.id.node_une_grid_titlewithicon) : (TextView) findViewById(R.id.node_une_grid_title);
        mIcon = (ImageView) findViewById(R.id.node_une_grid_icon);
        // Without an icon the title is always shown; with one, verticalTitleDisplay decides.
        mShowTitle = showIcon ? verticalTitleDisplay : true;
        mShowIcon = showIcon;

        if (mShowTitle) {
            mTitle.setTypeface(titleFont);
            mTitle.setTextSize(titleSize);
        }
        else {
            mTitle.setVisibility(View.GONE);
        }

        // Alignment gravity is applied only in the iconless layout, where the icon is removed with
        // GONE.
        if (!showIcon) {
            mIcon.setVisibility(View.GONE);
            mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        }
    }

    /**
     * Maps the two alignments to Gravity flags. For example TOP with any horizontal value other
     * than CENTER or RIGHT gives TOP | LEFT, and any vertical value other than TOP or CENTER gives
     * BOTTOM.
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
