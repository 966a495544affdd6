/*
 * Draws a row of round dots marking the current page of a list. Every constructor inflates the
 * same layout into this view. refreshUI then colors the background, reads the section's on and off
 * colors with their opacities from Settings, rebuilds one dot per item in the pager container, and
 * ends with setSelection(-1) so every dot starts in the off color. setSelection repaints each dot
 * and gives the on color only to the dot whose index matches. refreshUI must run before
 * setSelection, because only refreshUI assigns mContainer.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class MinimalListPagerIndicator extends RelativeLayout {

    private ViewGroup mContainer;
    /**
     * Layout resource shared by all three constructors.
     */
    private static int ID = R.layout.article_detail_toolbarup_pager;
    /**
     * Final ARGB colors with the settings opacity already folded in by addOpacity; refreshUI sets
     * them and setSelection reads them.
     */
    private int mOnColor;
    private int mOffColor;

    @SuppressLint("NewApi")
    public MinimalListPagerIndicator(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public MinimalListPagerIndicator(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public MinimalListPagerIndicator(final Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public void refreshUI(final Context context,  String pSectionId, int nbItems) {

        View background = this.findViewById(R.id.pager_background);

        int backgroundPagerColor = Settings.getGbsettingsSectionsMinimalPagerBackgroundcolor(pSectionId);
        float opacity = 1.0f;
        background.setBackgroundColor(backgroundPagerColor);
        ViewHelper.setAlpha(background, opacity);

        // mContainer is only assigned here, so setSelection called before the first refreshUI
        // would dereference null.
        mContainer = (LinearLayout)findViewById(R.id.pager_container);

        mOffColor = Settings.getGbsettingsSectionsMinimalPagerOffcolor(pSectionId);
        mOffColor = UiUtils.addOpacity(mOffColor, Settings.getGbsettingsSectionsMinimalPagerOffopacity(pSectionId));
        mOnColor = Settings.getGbsettingsSectionsMinimalPagerOncolor(pSectionId);
        mOnColor = UiUtils.addOpacity(mOnColor, Settings.getGbsettingsSectionsMinimalPagerOnopacity(pSectionId));

        // Clearing first makes repeated calls replace the dots instead of appending; with nbItems
        // at 0 or a null context the container is left empty.
        mContainer.removeAllViews();

        if (context != null)
        {
            for (int i = 0; i < nbItems; ++i)
            {
                // Each dot is a diameter-square view with a right margin of one spacing, so for
                // example 3 dots of 8 px with 4 px spacing take 3 * (8 + 4) = 36 px.
                int diameter = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
                int space = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);

                // Each dot gets its own ShapeDrawable so setSelection can recolor each paint
                // without affecting the others.
                ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                circle.setIntrinsicHeight(diameter);
                circle.setIntrinsicWidth(diameter);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
                lp.setMargins(0,0, space,0);

                ImageView iv= new ImageView(context);
                iv.setLayoutParams(lp);
                iv.setImageDrawable(circle);

                mContainer.addView(iv);
            }
        }

        // -1 matches no child index, so all dots are painted with mOffColor.
        setSelection(-1);
    }

    public void setSelection(int pageIndex)
    {
        for (int index = 0; index < mContainer.getChildCount(); ++index)
        {
            // Both casts hold because refreshUI adds only ImageViews holding ShapeDrawables to
            // this container.
            ImageView iv = (ImageView)mContainer.getChildAt(index);
            ShapeDrawable shape = (ShapeDrawable)iv.getDrawable();

            // A pageIndex outside 0 to childCount - 1 leaves every dot in the off color.
            int color = (index == pageIndex) ? mOnColor : mOffColor;
            shape.getPaint().setColor(color);

            // Changing the paint color alone does not schedule a redraw, so each dot is
            // invalidated.
            iv.invalidate();
        }
    }
}
