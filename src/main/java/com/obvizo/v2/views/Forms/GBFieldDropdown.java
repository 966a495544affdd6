/*
 * Builds a Spinner whose list is the configured choices, shifted one place down by a leading empty
 * entry. isFieldFilled, cleanField and getFieldData all rely on that shift: a position above 0 is
 * a real choice, and going back to 0 empties the field. Any choice passes the format check. An
 * error recolours the spinner and instructions for 2.5 seconds while the field shakes.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.v2.adapters.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A form field where one of the choices is picked in a dropdown. Its first entry is empty: nothing picked.
 */
public class GBFieldDropdown extends GBFieldCommon
{
    /**
     * Its selected position is the field's only state.
     */
    private Spinner mSpinner;
    /**
     * Kept so getFieldData can read the chosen string back by position.
     */
    private FormsDrowpdownCustomAdapter mAdapter;
    private TextView mInstructionsTextView;

    public GBFieldDropdown(Context context)
    {
        super(context);
    }

    public GBFieldDropdown(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldDropdown(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        // Runs first so the style fields passed to the background and adapter are set.
        super.initField(sectionId, fieldId);

        addTopPlaceholder();

        List<String> choices = new ArrayList<String>();
        // The empty entry shifts every choice by one: choices "A" and "B" sit at positions 1 and
        // 2.
        choices.add("");
        // addAll copies the choices into the list that starts with the empty entry.
        choices.addAll(Arrays.asList(Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)));

        mSpinner = new Spinner(getContext());
        mSpinner.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, choices,
                mFieldInsideTextColor, mFieldTextSize, mFieldTextTypeface, true);
        mSpinner.setAdapter(mAdapter);
        addView(mSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInstructionsTextView = addInstructions();
    }

    @Override
    protected boolean isRegexOK()
    {
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        // Position 0, the empty entry, counts as not filled, so a required field left there is
        // refused by isFieldReadyToBeSent. AdapterView's INVALID_POSITION (-1), for no selection,
        // is also refused.
        return mSpinner.getSelectedItemPosition() > 0;
    }

    @Override
    public void animateFieldError()
    {
        // The error background takes no border colour, unlike the normal one restored below.
        mSpinner.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

        // Posts to the calling thread's looper. After 2500 ms it restores the background and
        // subtitle colour from initField.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpinner.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // Back to the empty entry, which isFieldFilled treats as no answer.
        mSpinner.setSelection(0);
    }

    @Override
    public String getFieldData()
    {
        // Example: with choices "A" and "B", picking "B" gives position 2. The adapter's item
        // there is "B", so the member is "fieldId":"B". Position 0 gives "fieldId":"".
        int position = mSpinner.getSelectedItemPosition();
        return formatToJson(position > 0 ? mAdapter.getItem(position) : "");
    }
}
