/*
 * A single-line, centred text label used as one entry of CircleBand, with its text colour and
 * background switching between an on and an off look by pressed and selected state. initUI must
 * run before the item is added to a layout. It sets the text, the style and the fixed-width layout
 * params that CircleBand later reads and may widen.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class CircleBandItem extends TextView {

    private Drawable backgroundOn;
    private Drawable backgroundOff;

    @SuppressLint("NewApi")
    public CircleBandItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleBandItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBandItem(Context context) {
        super(context);
    }

    public void initUI(String title, Drawable backgroundOn, Drawable backgroundOff, int titleColorOn, int titleColorOff, int titleSize, Typeface titleTypeface) {
        this.backgroundOn = backgroundOn;
        // The off parameter is not stored; a transparent background is used instead, so the band's
        // own off background shows behind unselected items.
        this.backgroundOff = new ColorDrawable(Color.TRANSPARENT);

        int[] pressed = new int[] {android.R.attr.state_pressed};
        int[] selected = new int[] {android.R.attr.state_selected};
        int[] normal = new int[] {};
        int[] colors = new int[] {titleColorOn, titleColorOn, titleColorOff};
        // States are matched in order and the empty set matches anything, so pressed or selected
        // gives the on colour and every other state gives the off colour.
        ColorStateList csl = new ColorStateList(new int[][] {pressed, selected, normal}, colors);
        setTextColor(csl);

        setText(title);
        setTypeface(titleTypeface);
        setTextSize(titleSize);
        setLines(1);
        setGravity(Gravity.CENTER);

        //Padding
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.common_padding);
        setPadding(padding, padding, padding, padding);

        //Item width
        int minWidth = res.getDimensionPixelSize(R.dimen.circlebanditem_minwidth);
        // Measured after setTypeface and setTextSize so the paint reflects the final font. For
        // example, a 120 px title with 16 px padding gives 152, which is raised to the minimum
        // width if that is larger.
        int width = (int) getPaint().measureText(title) + padding * 2;
        width = (width > minWidth) ? width : minWidth;

        //Container (linear layout) params
        setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Utils.hasJellyBean_API16()) {
            // Picks the background from the selection state at each draw, so a setSelected call,
            // which redraws the view, also swaps the background.
            setBackground(isSelected() ? backgroundOn : backgroundOff);
        } else {
            setBackgroundDrawable(isSelected() ? backgroundOn : backgroundOff);
        }
        super.onDraw(canvas);
    }
}
