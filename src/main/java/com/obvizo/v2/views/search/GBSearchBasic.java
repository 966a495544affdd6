/*
 * Free-text search criterion: it inflates a layout with one EditText, styles it from the base
 * colors, and sets keyboard type, line count and layout from the field type. The hint is the
 * configured field name, or a type-based default when that name is not valid. The typed text is
 * the field's value, with commas turned into dots for numbers.
 */
package com.obvizo.v2.views.search;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class GBSearchBasic extends GBSearch
{
    
    private EditText mBasicEditText;
    
    // ==========================================================================
    // == Inflaters
    
    public GBSearchBasic(Context context)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each constructor inflates the layout into this view so initField can find the EditText
        // later.
        inflater.inflate(R.layout.search_field_basic, this, true);
        
    }
    
    public GBSearchBasic(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_field_basic, this, true);
    }
    
    public GBSearchBasic(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_field_basic, this, true);
    }
    
    // ==========================================================================
    // == Inits
    
    @Override
    public void initField(String sectionId, String profileSectionId,
            int fieldId)
    {
        // The base call must come first: it sets mFieldType and the colors that the steps below
        // read.
        super.initField(sectionId, profileSectionId, fieldId);
        
        // Init UI
        mBasicEditText = (EditText) findViewById(R.id.form_field_singleline_edittext);
        
        // Init Colors
        mBasicEditText.setTextColor(mFieldTextColor);
        
        mBasicEditText.setBackgroundDrawable(FormFactory.createFieldBackground(
                getContext(), mFieldBackgroundColor, mFieldBorderColor, false));
        // Must run after mFieldType is set, since it switches on it.
        setEditTextInput();
        
        // init hint name
        String fieldName = Settings.getGbsettingsSectionsFieldsName(
                profileSectionId, fieldId);
        if (!Utils.isStringValid(fieldName))
            fieldName = getSpecificName();
        mBasicEditText.setHint(fieldName);
    }
    
    private void setEditTextInput()
    {
        switch (mFieldType)
        {
            case NUMBER:
                // Signed decimal input allows values such as "-3.5".
                mBasicEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                mBasicEditText.setMaxLines(1);
                mBasicEditText.setSingleLine(true);
                break;
            case PHONE:
                mBasicEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                mBasicEditText.setMaxLines(1);
                mBasicEditText.setSingleLine(true);
                break;
            case MAIL:
                mBasicEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mBasicEditText.setMaxLines(1);
                mBasicEditText.setSingleLine(true);
                break;
            case NAME:
                mBasicEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                mBasicEditText.setMaxLines(1);
                mBasicEditText.setSingleLine(true);
                break;
            // Paragraphs grow to at least two lines with text at the top, and the Enter key
            // inserts a new line instead of an IME action.
            case PARAGRAPH:
                mBasicEditText.setSingleLine(false);
                mBasicEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                mBasicEditText.setMinLines(2);
                mBasicEditText.setGravity(Gravity.TOP);
                
                LayoutParams layoutParams = (LayoutParams) mBasicEditText
                        .getLayoutParams();
                // A rule value of 0 removes CENTER_VERTICAL, so the taller box is not centered in
                // the row.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                mBasicEditText.setLayoutParams(layoutParams);
                
                LayoutParams layoutParamsEditText = (LayoutParams) mBasicEditText
                        .getLayoutParams();
                layoutParamsEditText.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                // Dropping the minimum height lets the row grow with the multi-line field.
                this.setMinimumHeight(0);
                
                break;
            // LOCATION falls through to TEXT: both are plain single-line input.
            case LOCATION:
            case TEXT:
                mBasicEditText.setMaxLines(1);
                mBasicEditText.setSingleLine(true);
                break;
            // Other types keep the EditText as set by the layout.
            default:
                break;
        }
    }
    
    // ==========================================================================
    // == Getters
    
    @Override
    public String getFieldDataAsSimpleString()
    {
        String data;
        switch (mFieldType)
        {
            case NUMBER:
                // Decimal commas become dots, so "3,5" is sent as "3.5".
                data = mBasicEditText.getText().toString().replace(",", ".");
                break;
            
            default:
                data = mBasicEditText.getText().toString();
                break;
        }
        
        return data;
    }
    
    /**
     * Fallback hint by type; only LOCATION uses a fixed English word, the others are localized.
     */
    public String getSpecificName()
    {
        String fieldName = "";
        switch (mFieldType)
        {
            case NAME:
                fieldName = Languages.getName();
                break;
            
            case LOCATION:
                fieldName = "Location";
                break;
            
            case DESCRIPTION:
                fieldName = Languages.getEventDescriptionTitle();
                break;
            
            default:
                fieldName = "";
                break;
        }
        
        return fieldName;
    }
    
}
