/*
 * Placeholder search row that keeps the base layout and initField but always reports an empty
 * value.
 */
package com.obvizo.v2.views.search;

import android.content.Context;
import android.util.AttributeSet;

public class GBSearchEmpty extends GBSearch
{
    
    public GBSearchEmpty(Context context)
    {
        super(context);
    }
    
    public GBSearchEmpty(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public GBSearchEmpty(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * An empty value makes getFieldDataAsJson give {id: ""} for this field.
     */
    @Override
    public String getFieldDataAsSimpleString()
    {
        return "";
    }
}
