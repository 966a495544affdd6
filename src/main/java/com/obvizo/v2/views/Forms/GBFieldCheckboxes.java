/*
 * Builds a bordered vertical list with one CheckBox per configured choice. It keeps the boxes in
 * mCheckBoxes, and validation, clearing and serialisation all walk that list. The field counts as
 * filled once at least one box is ticked, and no format is checked. On an error, the container and
 * the instructions turn red for 2.5 seconds while the whole field shakes.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.UiUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A form field where any of the choices are ticked; its value is the array of the ticked choices.
 */
public class GBFieldCheckboxes extends GBFieldCommon
{
    /**
     * The view whose background is switched to the error style and back.
     */
    private LinearLayout mCheckboxesContainer;
    /**
     * Kept in the order of the configured choices, which is also the order of the values in
     * getFieldData.
     */
    private List<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();
    /**
     * Null when the field has no instructions, so every recolouring checks it first.
     */
    private TextView mInstructionsTextView;

    public GBFieldCheckboxes(Context context)
    {
        super(context);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        // Runs first so the style fields used below (size, colours, typeface, rounding) are
        // already set.
        super.initField(sectionId, fieldId);

        addTopPlaceholder();

        mCheckboxesContainer = new LinearLayout(getContext());
        mCheckboxesContainer.setOrientation(VERTICAL);
        // 7dp of padding on all four sides between the border and the boxes.
        int padding = UiUtils.convertDpToPixel(7, getContext());
        mCheckboxesContainer.setPadding(padding, padding, padding, padding);
        mCheckboxesContainer.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));

        // An empty choice list leaves the container empty, and isFieldFilled then stays false.
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId))
        {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setTextSize(mFieldTextSize);
            // The boxes use the inside text colour, which GBFieldCommon falls back to the title
            // colour when it is unset.
            checkBox.setTextColor(mFieldInsideTextColor);
            checkBox.setTypeface(mFieldTextTypeface);
            mCheckboxesContainer.addView(checkBox);
            mCheckBoxes.add(checkBox);
        }
        addView(mCheckboxesContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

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
        // Returns at the first ticked box, because only whether any box is ticked matters.
        for (CheckBox checkBox : mCheckBoxes)
        {
            if (checkBox.isChecked())
                return true;
        }
        return false;
    }

    @Override
    public void animateFieldError()
    {
        // The error background takes no border colour, unlike the normal one restored below.
        mCheckboxesContainer.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        // Shakes the whole field, title and instructions included, not only the boxes.
        processErrorTranslateAnimationWithView(this);

        // The no-argument Handler posts to the looper of the calling thread, normally the UI
        // thread. After 2500 ms it restores the same background and subtitle colour that initField
        // set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCheckboxesContainer.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // Only unticks the boxes; any error colouring still pending is restored by its own timer.
        for (CheckBox checkBox : mCheckBoxes)
            checkBox.setChecked(false);
    }

    @Override
    public String getFieldData()
    {
        // Example: with choices "Red", "Green", "Blue" and id "colors", ticking Red and Blue gives
        // "colors":["Red","Blue"]. Ticking none gives "colors":[].
        StringBuilder values = new StringBuilder("[");
        boolean first = true;
        for (CheckBox checkBox : mCheckBoxes)
        {
            if (checkBox.isChecked())
            {
                if (!first)
                    values.append(",");
                // JSONObject.quote adds the quotes and escapes quotes and backslashes inside the
                // choice text.
                values.append(JSONObject.quote(checkBox.getText().toString()));
                first = false;
            }
        }
        values.append("]");
        // formatToJson is not used here because the value is an array, not a quoted string.
        return JSONObject.quote(mId) + ":" + values;
    }
}
