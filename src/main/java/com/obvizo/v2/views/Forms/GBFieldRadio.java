/*
 * Form field offering a vertical list of choices read from Settings, of which the user picks one.
 * Each RadioButton's id is its choice index plus one. getCheckedIndex turns the group's checked id
 * back into an index into mChoices, and both isFieldFilled and getFieldData rely on it.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.UiUtils;

/**
 * A form field where one of the choices is picked.
 */
public class GBFieldRadio extends GBFieldCommon
{
    private RadioGroup mRadioGroup;
    /**
     * Kept after initField so getFieldData can return the picked choice's text, not just its id.
     */
    private String[] mChoices;
    private TextView mInstructionsTextView;

    public GBFieldRadio(Context context)
    {
        super(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldRadio(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);

        addTopPlaceholder();

        mRadioGroup = new RadioGroup(getContext());
        mRadioGroup.setOrientation(RadioGroup.VERTICAL);
        int padding = UiUtils.convertDpToPixel(7, getContext());
        mRadioGroup.setPadding(padding, padding, padding, padding);
        mRadioGroup.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));

        mChoices = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId);
        // With an empty choices array the group has no buttons and the field can never count as
        // filled.
        for (int i = 0; i < mChoices.length; i++)
        {
            RadioButton button = new RadioButton(getContext());
            // Ids run from 1 to n: the first choice gets 1, the third gets 3.
            button.setId(i + 1);
            button.setText(mChoices[i]);
            button.setTextSize(mFieldTextSize);
            button.setTextColor(mFieldInsideTextColor);
            button.setTypeface(mFieldTextTypeface);
            mRadioGroup.addView(button);
        }
        addView(mRadioGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInstructionsTextView = addInstructions();
    }

    /**
     * @return the index of the picked choice, -1 if none
     */
    private int getCheckedIndex()
    {
        int id = mRadioGroup.getCheckedRadioButtonId();
        // RadioGroup reports -1 when nothing is checked; any id outside 1..length maps to -1,
        // otherwise the id minus one, so id 3 gives index 2.
        return (id > 0 && id <= mChoices.length) ? id - 1 : -1;
    }

    @Override
    protected boolean isRegexOK()
    {
        // Any picked choice is a valid value, so only isFieldFilled can fail validation.
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        return getCheckedIndex() != -1;
    }

    @Override
    public void animateFieldError()
    {
        mRadioGroup.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRadioGroup.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // Unchecks every button, so getCheckedIndex returns -1 and the field is no longer filled.
        mRadioGroup.clearCheck();
    }

    @Override
    public String getFieldData()
    {
        int index = getCheckedIndex();
        // The text of the choice is sent, not its index; with no choice, an empty string goes to
        // formatToJson.
        return formatToJson(index == -1 ? "" : mChoices[index]);
    }
}
