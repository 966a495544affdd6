/*
 * Placeholder profile row with no content: it keeps the base layout and padding but overrides
 * every init hook with nothing.
 */
package com.obvizo.v2.views.profile;

import android.content.Context;
import android.util.AttributeSet;

public class GBPublicProfileFieldEmpty extends GBPublicProfileFieldCommon
{

    public GBPublicProfileFieldEmpty(Context context)
    {
        super(context);
    }

    public GBPublicProfileFieldEmpty(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBPublicProfileFieldEmpty(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // ==========================================================================
    // == Inits

    @Override
    public void initField(String sectionId, int index)
    {
    }

    /**
     * initField is emptied, so mId and mFieldType keep their default null and getFieldId returns
     * null for this row.
     */
    @Override
    public void initFieldWithData(String fieldData)
    {
    }

    @Override
    public void setTextClickable(String fieldName)
    {
    }

}
