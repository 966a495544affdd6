/*
 * Builds one form text input, under the field's title and above its instructions, with a keyboard
 * and line count chosen by the field type that the base class reads, then checks and serializes
 * what the user typed. initField must run first: super.initField loads the settings and style, and
 * only then is mEditText created, which every other method here uses. The base
 * isFieldReadyToBeSent calls isFieldFilled before isRegexOK, so an empty optional field passes
 * without any format check.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

/**
 * A text field of a form: single line, mail, name, phone, website, number or paragraph.
 */
public class GBFieldBasic extends GBFieldCommon
{
    private static final String MAIL_PATTERN = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$";
    /**
     * Digits plus separators and dial symbols, so "+33 (0)1-23" matches.
     */
    private static final String PHONE_PATTERN = "^[0-9,. \\-()+*#]+$";
    /**
     * Optional http or https scheme, dot-separated labels ending in a suffix of two or more
     * letters, then an optional port and path.
     */
    private static final String WEBSITE_PATTERN = "^(https?://)?[A-Z0-9-]+(\\.[A-Z0-9-]+)*\\.[A-Z]{2,}(:[0-9]+)?(/\\S*)?$";

    private EditText mEditText;
    private TextView mInstructionsTextView;

    public GBFieldBasic(Context context)
    {
        super(context);
    }

    public GBFieldBasic(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldBasic(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);

        // The vertical LinearLayout stacks children in addView order, so the title goes above the
        // input and the instructions added last go below it.
        addTopPlaceholder();

        mEditText = new EditText(getContext());
        mEditText.setTextSize(mFieldTextSize);
        mEditText.setTextColor(mFieldInsideTextColor);
        mEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        // 7 dp is converted to pixels so the inner padding keeps the same physical size on every
        // screen density.
        int padding = UiUtils.convertDpToPixel(7, getContext());
        mEditText.setPadding(padding, padding, padding, padding);
        // Reads mFormsFieldType, which super.initField has just set.
        setEditTextInput();
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInstructionsTextView = addInstructions();
    }

    /**
     * Sets the keyboard and the lines for the type of the field
     */
    private void setEditTextInput()
    {
        // Every type except PARAGRAPH stays single-line; the default branch covers plain text and
        // any type not listed.
        switch (mFormsFieldType)
        {
            case NAME:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                mEditText.setSingleLine(true);
                break;
            case MAIL:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mEditText.setSingleLine(true);
                break;
            case PHONE:
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                mEditText.setSingleLine(true);
                break;
            case WEBSITE:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                mEditText.setSingleLine(true);
                break;
            case NUMBER:
                // The decimal and signed flags let the keyboard offer input such as "-3.5"; the
                // format itself is checked in isRegexOK.
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                mEditText.setSingleLine(true);
                break;
            case PARAGRAPH:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                mEditText.setSingleLine(false);
                // Four lines and top-left gravity make the paragraph start at the top of a tall
                // box.
                mEditText.setMinLines(4);
                mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
                break;
            default:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                mEditText.setSingleLine(true);
                break;
        }
    }

    public void setText(String text)
    {
        mEditText.setText(text);
    }

    @Override
    protected boolean isRegexOK()
    {
        // Trimmed like in isFieldFilled and getFieldData, so surrounding spaces never fail a
        // pattern.
        String value = mEditText.getText().toString().trim();
        switch (mFormsFieldType)
        {
            case MAIL:
                return Utils.isRegexValid(value, MAIL_PATTERN);
            case PHONE:
                return Utils.isRegexValid(value, PHONE_PATTERN);
            case WEBSITE:
                return Utils.isRegexValid(value, WEBSITE_PATTERN);
            case NUMBER:
                try {
                    // The comma is swapped so "3,5" parses as 3.5; only whether parsing succeeds
                    // matters, and the number itself is discarded.
                    Double.parseDouble(value.replace(",", "."));
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            // Name, paragraph and default fields have no format rule.
            default:
                return true;
        }
    }

    @Override
    protected boolean isFieldFilled()
    {
        // Whitespace-only input counts as empty, so a required field holding "   " is not ready to
        // be sent.
        return Utils.isStringValid(mEditText.getText().toString().trim());
    }

    @Override
    public void animateFieldError()
    {
        mEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

        // After 2500 ms the normal background and subtitle colour come back; the Handler is bound
        // to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        mEditText.setText("");
    }

    @Override
    public String getFieldData()
    {
        String value = mEditText.getText().toString().trim();
        // Same swap as in validation, so a NUMBER field with id "age" and input "3,5" yields
        // "age":"3.5", still quoted as a string by formatToJson.
        if (mFormsFieldType == com.obvizo.v2.data.SettingsConstants.FormsFieldType.NUMBER)
            value = value.replace(",", ".");
        return formatToJson(value);
    }
}
