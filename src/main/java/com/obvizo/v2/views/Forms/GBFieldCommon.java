package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.AnimationUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import org.json.JSONObject;

/**
 * Base of the fields of a form section: reads the field's settings (sections[id].fields[fieldId])
 * and the section's field style, says whether the field can be sent and gives its data as a
 * "fieldId":value JSON member.
 */
public abstract class GBFieldCommon extends LinearLayout
{
    /** The id of the field in the section's fields */
    protected String mId;

    protected String mSectionId;

    protected SettingsConstants.FormsFieldType mFormsFieldType;

    protected boolean mIsRequired;

    protected String mName;

    protected String mInstructions;

    /** Style of the titles (placeholders) of the fields */
    protected int mFieldTextSize;
    protected int mFieldTextColor;
    protected Typeface mFieldTextTypeface;

    /** Style of the instructions under the fields */
    protected int mFieldSubtitleSize;
    protected int mFieldSubtitleColor;
    protected Typeface mFieldSubtitleTypeface;

    /** Style of the inputs */
    protected int mFieldInsideTextColor;
    protected int mFieldBackgroundColor;
    protected int mFieldBorderColor;
    protected boolean mIsFieldRounded;

    public GBFieldCommon(Context context)
    {
        super(context);
        init();
    }

    public GBFieldCommon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, UiUtils.convertDpToPixel(15, getContext()), 0, 0);
    }

    /**
     * Reads the settings of the field
     * @param sectionId the form section
     * @param fieldId the id of the field in the section's fields
     */
    public void initField(String sectionId, String fieldId)
    {
        mSectionId = sectionId;
        mId = fieldId;
        mFormsFieldType = Settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
        mName = Settings.getGbsettingsSectionsFieldsName(sectionId, fieldId);
        mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);

        mFieldTextSize = Settings.getGbsettingsSectionsTextfontSize(sectionId);
        mFieldTextColor = Settings.getGbsettingsSectionsTextfontColor(sectionId);
        mFieldTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(sectionId));

        mFieldSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mFieldSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
        mFieldSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));

        mFieldInsideTextColor = Settings.getGbsettingsSectionsFieldtextcolor(sectionId);
        if (mFieldInsideTextColor == 0)
            mFieldInsideTextColor = mFieldTextColor;
        mFieldBackgroundColor = Settings.getGbsettingsSectionsFieldbackgroundcolor(sectionId);
        if (mFieldBackgroundColor == 0)
            mFieldBackgroundColor = Color.WHITE;
        mFieldBorderColor = Settings.getGbsettingsSectionsFieldbordercolor(sectionId);
        if (mFieldBorderColor == 0)
            mFieldBorderColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mIsFieldRounded = Settings.getGbsettingsSectionsFieldrounded(sectionId);
    }

    public String getFieldId()
    {
        return mId;
    }

    public SettingsConstants.FormsFieldType getFormsFieldType()
    {
        return mFormsFieldType;
    }

    /**
     * A filled field can be sent when its value has the right format, an empty one when it is not required.
     */
    public boolean isFieldReadyToBeSent()
    {
        if (isFieldFilled())
            return isRegexOK();
        else
            return !mIsRequired;
    }

    /**
     * @return whether the value has the format of the field's type
     */
    protected abstract boolean isRegexOK();

    /**
     * @return whether the user gave a value
     */
    protected abstract boolean isFieldFilled();

    /**
     * Shows that the value of the field cannot be sent
     */
    public abstract void animateFieldError();

    /**
     * Empties the field, once the form was sent
     */
    public abstract void cleanField();

    /**
     * @return the field as a JSON member "fieldId":value (the file's path for a file field)
     */
    public abstract String getFieldData();

    /**
     * Shakes the view horizontally
     */
    protected void processErrorTranslateAnimationWithView(View view)
    {
        AnimationUtils.processErrorTranslateAnimationWithView(view);
    }

    /**
     * Adds the title of the field (its placeholder, marked when required) above the input
     * @return the title, or null when the field has none
     */
    protected TextView addTopPlaceholder()
    {
        String placeholder = Settings.getGbsettingsSectionsFieldsPlaceholder(mSectionId, mId, mIsRequired);
        if (!Utils.isStringValid(placeholder))
        {
            placeholder = mName;
            if (Utils.isStringValid(placeholder) && mIsRequired)
                placeholder += " *";
        }
        if (!Utils.isStringValid(placeholder))
            return null;

        TextView title = new TextView(getContext());
        title.setTextSize(mFieldTextSize);
        title.setTextColor(mFieldTextColor);
        title.setTypeface(mFieldTextTypeface);
        title.setText(placeholder);
        title.setPadding(0, 0, 0, UiUtils.convertDpToPixel(5, getContext()));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return title;
    }

    /**
     * Adds the instructions of the field under the input
     * @return the instructions, or null when the field has none
     */
    protected TextView addInstructions()
    {
        if (!Utils.isStringValid(mInstructions))
            return null;

        TextView instructions = new TextView(getContext());
        instructions.setTextSize(mFieldSubtitleSize);
        instructions.setTextColor(mFieldSubtitleColor);
        instructions.setTypeface(mFieldSubtitleTypeface);
        instructions.setText(mInstructions);
        instructions.setPadding(0, UiUtils.convertDpToPixel(3, getContext()), 0, 0);
        addView(instructions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return instructions;
    }

    /**
     * @return "fieldId":"value"
     */
    protected String formatToJson(String value)
    {
        return JSONObject.quote(mId) + ":" + JSONObject.quote(value == null ? "" : value);
    }
}
