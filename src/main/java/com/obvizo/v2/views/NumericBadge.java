/*
 * A TextView that shows a positive count and hides itself otherwise; every constructor starts it
 * as GONE, initButtonUI sets its style type and text color, and setNumber then shows the count
 * with a cap that depends on that type.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Class that handles the badges widget for the upper area of the app
 */

public class NumericBadge extends TextView
{
    /**
     * Defaults to SIMPLE so setNumber still works if initButtonUI is never called.
     */
    NumToolbarType mType = NumToolbarType.SIMPLE;

    public enum NumToolbarType
    {
        SIMPLE,
        BADGE
    }

    public NumericBadge(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.setVisibility(GONE);
    }

    public NumericBadge(final Context context)
    {
        super(context);

        this.setVisibility(GONE);
    }

    public NumericBadge(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.setVisibility(GONE);
    }

    public void initButtonUI(NumToolbarType numType, int textColor)
    {
        mType = numType;
        this.setTextColor(textColor);

        // Only BADGE changes the background; SIMPLE keeps whatever background the view already
        // has.
        switch (numType)
        {
            case BADGE:
                this.setBackgroundResource(R.drawable.badge_shape);
                break;
        }
    }

    public void setNumber(int num)
    {
        // Zero and negative counts hide the view instead of showing a number.
        if (num > 0)
        {
            //Set the text
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.badge_text_size));
            int padding = this.getResources().getDimensionPixelOffset(R.dimen.badge_padding);
            this.setPadding(padding, 0, padding, 0);

            // BADGE caps at 99, so 150 shows "+99"; SIMPLE caps at 999, so 150 shows "150" and
            // 1500 shows "+999".
            if(mType == NumToolbarType.BADGE)
                this.setText(num > 99 ? "+99" : String.valueOf(num));
            else
                this.setText(num > 999 ? "+999" : String.valueOf(num));

            this.setVisibility(VISIBLE);
        }
        else
        {
            this.setVisibility(GONE);
        }
    }
}
