package com.obvizo.v2.views.profile;

import android.content.Context;
import android.util.AttributeSet;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

/**
 * Placeholder row without views: always filled and valid, with "" as its value and an empty object
 * as its JSON.
 */
public class GBProfileFieldEmpty extends GBProfileFieldCommon {
    
    /**
     * Instantiates a new GB profile field empty.
     *
     * @param context the context
     */
    public GBProfileFieldEmpty(Context context) {
        super(context);
    }

    /**
     * Instantiates a new GB profile field empty.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public GBProfileFieldEmpty(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}

	/**
	 * Instantiates a new GB profile field empty.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public GBProfileFieldEmpty(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}
    
    /**
     * Does not call the base initField, so getFieldId and getFieldType return null for this row.
     */
    @Override
    public void initField(String sectionId, int i, boolean editMode) {

    }

    @Override
    protected boolean isRegexOK() {
        return true;
    }

    @Override
    protected boolean isFieldFilled() {
        return true;
    }

    @Override
    public void animateFieldError() {
    }
    
    @Override
    public String getFieldDataAsSimpleString() {
        return "";
    }
    
    @Override
    public JsonNode getFieldDataAsJson() {
        // An empty object instead of the type/value/name object that the other rows send.
        return JsonNodeFactory.instance.objectNode();
    }

	@Override
	public void initFieldWithData(String data, boolean editMode) {
	}

}
