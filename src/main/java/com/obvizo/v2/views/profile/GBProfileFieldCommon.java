package com.obvizo.v2.views.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Base of all profile form rows. initField must run before any other method, since until then the
 * id, type and style fields are null or zero.
 */
public abstract class GBProfileFieldCommon extends RelativeLayout {
    
    /** The Id. */
    protected String mId;

    /** The field type. */
    protected SettingsConstants.ProfileFieldType mFieldType;
    
    protected String mFieldTypeString;

    /** The field infos typeface. */
    protected Typeface mFieldInfosTypeface;
    
    protected int mFieldInfosColor;
    
    protected int mFieldInfosSize;

    /** The field entitled typeface. */
    protected Typeface mFieldEntitledTypeface;
    
    protected int mFieldEntitledColor;
    
    protected int mFieldEntitledSize;
    
    protected boolean mIsRequired;
    
    protected String mName;

    
    /**
     * Instantiates a new GB profile field.
     *
     * @param context the context
     */
    public GBProfileFieldCommon(Context context) {
        super(context);
        // Every row spans the parent's width, wraps its height and starts with the profile top
        // padding. A subclass may replace both in initField.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, getResources().getDimensionPixelOffset(R.dimen.userprofile_infos_padding), 0, 0);
    }

    /**
     * Instantiates a new GB profile field.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public GBProfileFieldCommon(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	setPadding(0, getResources().getDimensionPixelOffset(R.dimen.userprofile_infos_padding), 0, 0);
	}

	/**
	 * Instantiates a new GB profile field.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public GBProfileFieldCommon(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	setPadding(0, getResources().getDimensionPixelOffset(R.dimen.userprofile_infos_padding), 0, 0);
	}
    
    /**
     * Inits the field and its layout by setting its models.
     *
     * @param sectionId the index of the section
     * @param i the index of the field inside the section
     * @param editMode whether the field is shown for editing
     */
    public void initField(String sectionId, int i, boolean editMode) {
        // Field values come from field i of the section and style values from the section itself,
        // so all rows of one section share fonts and colours.
        mId = Settings.getGbsettingsSectionsFieldsId(sectionId, i);
        mFieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(sectionId, i);
        mFieldTypeString = Settings.getGbsettingsSectionsProfileFieldsFieldtypeString(sectionId, i);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, i);
        mFieldEntitledColor = Settings.getGbsettingsSectionsEntitledfontColor(sectionId);
        mFieldEntitledSize = Settings.getGbsettingsSectionsEntitledfontSize(sectionId);
        mFieldEntitledTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsEntitledfontUrl(sectionId));
        mFieldInfosColor = Settings.getGbsettingsSectionsInfosfontColor(sectionId);
        mFieldInfosSize = Settings.getGbsettingsSectionsInfosfontSize(sectionId);
        mFieldInfosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsInfosfontUrl(sectionId));
        // The raw configured name, kept even when a row shows a fallback label. The JSON carries
        // this value, not the fallback.
        mName = Settings.getGbsettingsSectionsFieldsName(sectionId, i);
    }

	
	/**
     * Gets the identifier of the field to associate this to a given information
     * of the user's profile
     *
     * @return the field id
     */
    public String getFieldId() {
        return mId;
    }

    /**
     * Gets the type of field. This let us determine how to each info of the view
     *
     * @return the field type
     */
    public SettingsConstants.ProfileFieldType getFieldType() {
        return mFieldType;
    }

    /**
     * Gets the data to be sent for the current field
     *
     * @return the field data as json
     */
    public JsonNode getFieldDataAsJson() {
        // Sent shape: {"type": type string, "value": getFieldDataAsSimpleString(), "name":
        // configured name}.
        final ObjectNode dataJson = JsonNodeFactory.instance.objectNode();
        dataJson.put("type", mFieldTypeString);
        dataJson.put("value", getFieldDataAsSimpleString());
        dataJson.put("name", mName);
        return dataJson;
    }

    
    /**
     * Returns whether the current field is ready to be sent once the user has
     * entered some data in this field we have to check if the data entered meet
     * the requirements specified from the user. If the user has not filled this
     * field but it's not a required (optional) field, we can return true.
     *
     * @return true, if is field ready to be sent
     */
    public boolean isFieldReadyToBeSent() {
        // An empty optional field passes without a format check. A filled field must match its
        // format even when optional, and an empty required field fails.
        if(isFieldFilled())
            return isRegexOK();
        else
            return !mIsRequired;
    }
    
    /**
     * Check if the user data match the specified pattern.
     *
     * @return true, if the format is correct
     */
    protected abstract boolean isRegexOK();
    
    /**
     * Checks if the field is filled.
     *
     * @return true, if it is
     */
    protected abstract boolean isFieldFilled();
    
    /**
     * Animates the field to reflect an error
     */
    public abstract void animateFieldError();
    
    /**
     * Returns the data entered by the user in a simple string 
     * @return the data field
     */
    public abstract String getFieldDataAsSimpleString();
    
    /**
     * Fills the row with stored data. editMode should match the mode given to initField, since
     * each mode fills a different view.
     */
    public abstract void initFieldWithData(String data, boolean editMode);
    
	/**
	 * Translates the rows horizontally to reflect an error
	 * 
	 * @param view the View on which the animation is applied
	 */
	protected void processErrorTranslateAnimationWithView(View view) {
		// Shake made of five 100 ms steps chained by start offsets, 500 ms in all. The step
		// offsets +1, -2, +2, -2, +1 times 40 dp add up to zero, so the row ends where it started.
		int offsetFromTheFirstAnimation = UiUtils.convertDpToPixel(40, getContext());

		// Passing true makes all steps share one interpolator.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(0, offsetFromTheFirstAnimation, 0, 0);
		ta.setDuration(100);
		as.addAnimation(ta);

		ta = new TranslateAnimation(0, -2 * offsetFromTheFirstAnimation, 0, 0);
		ta.setDuration(100);
		ta.setStartOffset(100);
		as.addAnimation(ta);

		ta = new TranslateAnimation(0, 2 * offsetFromTheFirstAnimation, 0, 0);
		ta.setDuration(100);
		ta.setStartOffset(200);
		as.addAnimation(ta);

		ta = new TranslateAnimation(0, -2 * offsetFromTheFirstAnimation, 0, 0);
		ta.setDuration(100);
		ta.setStartOffset(300);
		as.addAnimation(ta);

		ta = new TranslateAnimation(0, offsetFromTheFirstAnimation, 0, 0);
		ta.setDuration(100);
		ta.setStartOffset(400);
		as.addAnimation(ta);

		view.startAnimation(as);
	}

}
