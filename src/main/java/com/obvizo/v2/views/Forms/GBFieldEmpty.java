/*
 * Placeholder form field that draws nothing and always passes validation. It counts as filled and
 * valid, ignores error animation and clearing, and sends an empty string as its data.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A field of a type the app does not know: shows nothing and holds no value.
 */
public class GBFieldEmpty extends GBFieldCommon
{
    public GBFieldEmpty(Context context)
    {
        super(context);
    }

    public GBFieldEmpty(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldEmpty(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);
        // Zeroes the padding so this field adds no blank space of its own to the form.
        setPadding(0, 0, 0, 0);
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
        return "";
    }
}
