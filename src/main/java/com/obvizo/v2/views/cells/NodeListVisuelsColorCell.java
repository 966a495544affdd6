/*
 * Draws a node list row whose background is a solid color with opacity, with no picture, plus an
 * optional icon and title. The constructors inflate the layout into this FrameLayout, and initUI
 * must run before refresh. initUI picks the title view and stores the show flags. refresh binds
 * the title and icon and recomputes the background color each time, because color and opacity come
 * in with each row. setCustomCellHeight can resize the title view used when there is no icon.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListVisuelsColorCell extends FrameLayout {

    private TextView mTitle;
    private ImageView mIcon;
    /**
     * Set in initUI and read in refresh to skip binding views that are turned off.
     */
    private boolean mShowIcon, mShowTitle;


    public NodeListVisuelsColorCell(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.node_list_visuels_color_cell, this, true);
    }

    public NodeListVisuelsColorCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.node_list_visuels_color_cell, this, true);
    }

    public NodeListVisuelsColorCell(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.node_list_visuels_color_cell, this, true);
    }

    public void refresh(String title, int titleColor, int colorBand, float opacityBand,
                        String iconUrl, String textureUrl, int iconColor, int paddingTop) {
        // Only the top padding is taken from the row. The other sides are reset to 0.
        this.setPadding(0, paddingTop, 0, 0);
        if (mShowTitle) {
            mTitle.setText(title);
            mTitle.setTextColor(titleColor);
        }

        // With no URL, or with icons off, the previous bitmap is left in place. Otherwise the
        // icon, the texture and the color are combined by UiUtils.
        if(mShowIcon && iconUrl != null) {
            Bitmap bitmap = DataManager.instance().getSettingsBitmap(iconUrl);
            Bitmap bitmapTexture = DataManager.instance().getSettingsBitmap(textureUrl);
            bitmap = UiUtils.createTexturedOrColoredBitmap(bitmap, bitmapTexture, iconColor);
            mIcon.setImageBitmap(bitmap);
        }
        // Runs on every refresh, so a reused cell always shows the new row's color. addOpacity
        // applies opacityBand to colorBand.
        setBackgroundColor(UiUtils.addOpacity(colorBand, opacityBand));
    }

    public void initUI(Typeface font, int textSize, boolean showIcon,
                       boolean showTitle, VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean rightaligned) {
        // Two title views exist. The one that sits beside the icon is chosen when showIcon is
        // true.
        mTitle = showIcon ? (TextView) findViewById(R.id.node_visuel_titlewithicon) : (TextView) findViewById(R.id.node_visuel_title);
        mIcon = (ImageView) findViewById(R.id.node_visuel_icon);
        mShowIcon = showIcon;
        mShowTitle = showTitle;

        mTitle.setTypeface(font);
        mTitle.setTextSize(textSize);

        // Gravity is set only in the icon-less case. The icon is GONE, so it takes no space.
        if(!mShowIcon) {
            mIcon.setVisibility(View.GONE);
            mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        }
        if(!mShowTitle) {
            // GONE, unlike the picture cell's INVISIBLE, so a hidden title frees its space.
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Same mapping as in the picture cell: the vertical flag ORed with the horizontal one, with
     * BOTTOM and LEFT for any value not named. For example, TOP and CENTER give Gravity.TOP |
     * Gravity.CENTER_HORIZONTAL.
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

    /**
     * Always targets the icon-less title view, whatever showIcon was. It swaps in new params that
     * fill the width and use the given pixel height, so any params set earlier, including gravity,
     * are replaced.
     */
    public void setCustomCellHeight(int height)
    {
        TextView tv = (TextView) findViewById(R.id.node_visuel_title);
        tv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height));
    }
}
