/*
 * Builds a section break from three parts, each styled from the section's settings: a one-dp
 * separator, an optional title and the instructions. Both isFieldFilled and isRegexOK return true,
 * so isFieldReadyToBeSent in GBFieldCommon accepts a break whatever its required flag says. Its
 * error animation and cleaning do nothing.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

/**
 * A section break of a form: a line, the title of the next part and its instructions. It holds no value.
 */
public class GBFieldBreak extends GBFieldCommon
{
    public GBFieldBreak(Context context)
    {
        super(context);
    }

    public GBFieldBreak(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldBreak(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        // Must run first: it fills mName and mInstructions, which the title check and
        // addInstructions read below.
        super.initField(sectionId, fieldId);

        View separator = new View(getContext());
        separator.setBackgroundColor(Settings.getGbsettingsSectionsSeparatorcolor(sectionId));
        // The separator is 1dp high, converted to pixels, and is followed by a 10dp gap before the
        // title or instructions.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(1, getContext()));
        lp.bottomMargin = UiUtils.convertDpToPixel(10, getContext());
        addView(separator, lp);

        // With no valid name there is no title, so the instructions come straight under the
        // separator.
        if (Utils.isStringValid(mName))
        {
            TextView title = new TextView(getContext());
            // The title takes the section's title font, not the field text style that
            // GBFieldCommon reads.
            title.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(sectionId));
            title.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(sectionId));
            title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId)));
            title.setText(mName);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The returned view is not kept, since a break never shows an error.
        addInstructions();
    }

    @Override
    protected boolean isRegexOK()
    {
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        return true;
    }

    @Override
    public void animateFieldError()
    {
    }

    @Override
    public void cleanField()
    {
    }

    @Override
    public String getFieldData()
    {
        // Gives an empty string instead of a "fieldId":value member, as a break holds no value.
        return "";
    }
}
