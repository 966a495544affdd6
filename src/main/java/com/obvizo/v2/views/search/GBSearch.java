/*
 * Base row for one advanced-search criterion. initField reads the field id and type from the
 * profile section, the background color with its opacity from the search section, and sets fixed
 * border and text colors. Subclasses build the input and turn the user's entry into a string;
 * getFieldDataAsJson wraps that string under the field id so the caller can merge criteria into
 * one query.
 */
package com.obvizo.v2.views.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;

public abstract class GBSearch extends RelativeLayout
{
    
    protected SettingsConstants.ProfileFieldType mFieldType;
    
    protected String mFieldTypeString;
    
    protected int mFieldTextColor;
    
    protected int mFieldBackgroundColor;
    
    protected int mFieldBorderColor;
    
    protected String mId;
    
    public GBSearch(Context context)
    {
        super(context);
        
        // Setup Layout Params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // 15 dp of top padding, turned into pixels for the device density.
        setPadding(0, UiUtils.convertDpToPixel(15.0F, context), 0, 0);
    }
    
    public GBSearch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // Setup Layout Params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setPadding(0, UiUtils.convertDpToPixel(15.0F, context), 0, 0);
    }
    
    public GBSearch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // Setup Layout Params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setPadding(0, UiUtils.convertDpToPixel(15.0F, context), 0, 0);
    }
    
    // ==========================================================================
    // == Inits
    
    public void initField(String sectionId, String profileSectionId,
            int fieldIndex)
    {
        // The id is also the key used in getFieldDataAsJson, so initField must run before the data
        // is read.
        mId = Settings.getGbsettingsSectionsFieldsId(profileSectionId, fieldIndex);
        // The section's background color is combined with its separate opacity setting into one
        // color value.
        mFieldBackgroundColor = UiUtils.addOpacity(
                Settings.getGbsettingsSectionsAdvancedsearchBackgroundcolor(sectionId),
                Settings.getGbsettingsSectionsAdvancedsearchBackgroundopacity(sectionId));
        mFieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(profileSectionId,
                fieldIndex);
        mFieldTypeString = Settings.getGbsettingsSectionsProfileFieldsFieldtypeString(profileSectionId,
                fieldIndex);
        
        // Border and text colors are fixed for search fields and are not read from settings.
        mFieldBorderColor = Color.parseColor("#ededed");
        mFieldTextColor = Color.parseColor("#717171");
    }
    
    // ==========================================================================
    // == Getters
    
    public String getFieldId()
    {
        return this.mId;
    }
    
    public SettingsConstants.ProfileFieldType getSearchFieldType()
    {
        return mFieldType;
    }
    
    /**
     * @return the value of the field into a simple string
     */
    public abstract String getFieldDataAsSimpleString();
    
    /**
     * Builds a one-key object, for example id "age" with typed text "42" gives {"age":"42"}.
     */
    public JsonNode getFieldDataAsJson()
    {
        ObjectNode on = JsonNodeFactory.instance.objectNode();
        on.put(mId, getFieldDataAsSimpleString());
        
        return on;
    }
    
}
