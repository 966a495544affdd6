/*
 * Draws a grid cover cell with a solid colored body and an optional icon, title and subtitle,
 * inflated into the mContent container of CommonCell2. initUI picks the title view, stores which
 * parts are shown and applies fonts, sizes and alignment. refresh then fills the text, icon and
 * background color from those flags, so initUI has to run first; before it, refresh only sets
 * padding and background.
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
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListUneGridColorCoverCell extends CommonCell2 {

    private boolean          mDisplaySubtitle;
    private boolean          mShowIcon;
    private boolean          mShowTitle;
    private ImageView        mIcon;
    private TextView         mTitle;
    private TextView         mSubtitle;

    public NodeListUneGridColorCoverCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_color_cover_cell, mContent, true);
    }

    public NodeListUneGridColorCoverCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_color_cover_cell, mContent, true);
    }

    public NodeListUneGridColorCoverCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.node_list_une_grid_color_cover_cell, mContent, true);
    }

    public void refresh(String titleCover, int titleColor, String subtitleCover, int backColor, float backOpacity, String imageUrl, String textureUrl, int imageColor, int paddingTop) {
        // Replaces all four paddings on each call, so left, right and bottom always end at 0.
        this.setPadding(0, paddingTop, 0, 0);

        if (mShowTitle) {
            mTitle.setText(titleCover);
            mTitle.setTextColor(titleColor);
        }

        // With a null imageUrl the icon is left as it was and keeps any earlier bitmap. Otherwise
        // the icon and texture bitmaps and imageColor are passed together to
        // UiUtils.createTexturedOrColoredBitmap, and its result is shown.
        if (mShowIcon && imageUrl != null) {
            Bitmap iconBitmap = DataManager.instance().getSettingsBitmap(imageUrl);
            Bitmap textureBitmap = DataManager.instance().getSettingsBitmap(textureUrl);
            mIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(iconBitmap, textureBitmap, imageColor));
        }

        // Uses the same condition initUI uses to reveal the subtitle, so text only goes to a
        // subtitle that was set up.
        if (mDisplaySubtitle && mShowIcon) {
            mSubtitle.setText(subtitleCover);
        }
        // The background is recomputed on every refresh from backColor and backOpacity.
        this.setBackgroundColor(UiUtils.addOpacity(backColor, backOpacity));
    }

    public void initUI(Typeface titleFont, int titleSize, Typeface subtitleFont, int subtitleSize, int subtitleColor,
                    int bordersColor, boolean showIcon, boolean verticalTitleDisplay, boolean subtitleDisplay,
                    VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, boolean isRtl) {
        super.initUI(getContext(), bordersColor, SeparatorType.PLAIN, 0);
        showDivider(false);

        // With an icon the title is the titlewithicon view, otherwise the plain title view; only
        // the chosen one is configured below.
        mTitle = showIcon ? (TextView) findViewById(R.id.node_une_grid_titlewithicon) : (TextView) findViewById(R.id.node_une_grid_title);
        mSubtitle = (TextView) findViewById(R.id.node_une_grid_subtitlewithicon);
        mIcon = (ImageView) findViewById(R.id.node_une_grid_icon);
        // Without an icon the title is always shown; with one, verticalTitleDisplay decides.
        mShowTitle = showIcon ? verticalTitleDisplay : true;
        mShowIcon = showIcon;
        mDisplaySubtitle = subtitleDisplay;

        if (mShowTitle) {
            mTitle.setTypeface(titleFont);
            // A bare number in setTextSize is read as scaled pixels (sp).
            mTitle.setTextSize(titleSize);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        // Gravity from the alignment settings is applied only without an icon; with an icon the
        // title keeps its existing gravity.
        if (!showIcon) {
            mIcon.setVisibility(View.GONE);
            mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        }

        // The subtitle is revealed only when both subtitleDisplay and showIcon are true; otherwise
        // its visibility is left as inflated.
        if (subtitleDisplay && mShowIcon) {
            mSubtitle.setVisibility(View.VISIBLE);
            mSubtitle.setTypeface(subtitleFont);
            mSubtitle.setTextSize(subtitleSize);
            mSubtitle.setTextColor(subtitleColor);
        }
    }

    /**
     * ORs one vertical and one horizontal Gravity flag. For example CENTER and RIGHT give
     * CENTER_VERTICAL | RIGHT. Vertical values other than TOP or CENTER fall back to BOTTOM, and
     * horizontal values other than CENTER or RIGHT fall back to LEFT. A null argument throws
     * NullPointerException at the switch.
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

    /**
     * Always resizes the plain title view to full width and cellHeightWithRatio pixels. The fresh
     * LayoutParams carry no rules or margins, so any set on that view earlier are dropped.
     */
    public void setCustomCellHeight(int cellHeightWithRatio) {
        TextView title = (TextView) findViewById(R.id.node_une_grid_title);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cellHeightWithRatio);
        title.setLayoutParams(layoutParams);
    }

}
