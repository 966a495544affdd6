/*
 * Form field for a money amount: an EditText with an optional currency label to its right.
 * initField builds the row and reads the currency from Settings. isFieldFilled and isRegexOK both
 * read the trimmed text. getFieldData uses both checks to decide whether the text can be
 * normalised before it is passed to formatToJson.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A form field holding an amount in the field's currency: at most two decimals, with a point or a comma.
 * It is sent with two decimals and a point ("12,5" is sent as "12.50").
 */
public class GBFieldPrice extends GBFieldCommon
{
    /**
     * One or more digits, optionally followed by a point or comma and one or two digits: "12",
     * "12,5" and "0.99" pass; "12.", ".5", "12.345" and "-3" fail.
     */
    private static final String PRICE_PATTERN = "^[0-9]+([.,][0-9]{1,2})?$";

    private EditText mEditText;
    private TextView mInstructionsTextView;

    public GBFieldPrice(Context context)
    {
        super(context);
    }

    public GBFieldPrice(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldPrice(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);

        addTopPlaceholder();

        LinearLayout priceContainer = new LinearLayout(getContext());
        priceContainer.setOrientation(HORIZONTAL);
        priceContainer.setGravity(Gravity.CENTER_VERTICAL);

        mEditText = new EditText(getContext());
        mEditText.setTextSize(mFieldTextSize);
        mEditText.setTextColor(mFieldInsideTextColor);
        mEditText.setSingleLine(true);
        // The decimal number keyboard limits typing, but pasted text can still differ, so
        // isRegexOK remains the real check.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        int padding = UiUtils.convertDpToPixel(7, getContext());
        mEditText.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 lets the EditText take all width left after the currency label.
        priceContainer.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // An ISO code becomes its symbol for the default locale; any other setting is shown as
        // written.
        String currency = getCurrencySymbol(Settings.getGbsettingsSectionsFieldsCurrency(sectionId, fieldId));
        // With no usable currency text, no label is added and the EditText fills the row alone.
        if (Utils.isStringValid(currency))
        {
            TextView currencyTextView = new TextView(getContext());
            currencyTextView.setTextSize(mFieldTextSize);
            currencyTextView.setTextColor(mFieldTextColor);
            currencyTextView.setTypeface(mFieldTextTypeface);
            currencyTextView.setText(currency);
            currencyTextView.setPadding(padding, 0, 0, 0);
            priceContainer.addView(currencyTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(priceContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInstructionsTextView = addInstructions();
    }

    /**
     * @return the symbol of an ISO 4217 code, else the text given
     */
    private static String getCurrencySymbol(String currency)
    {
        try {
            // Currency.getInstance throws for codes that are not ISO 4217 and for null; the catch
            // then returns the input unchanged.
            return Currency.getInstance(currency).getSymbol();
        } catch (Exception e) {
            return currency;
        }
    }

    @Override
    protected boolean isRegexOK()
    {
        // Trimmed first, so surrounding spaces never make an otherwise valid amount fail.
        return Utils.isRegexValid(mEditText.getText().toString().trim(), PRICE_PATTERN);
    }

    @Override
    protected boolean isFieldFilled()
    {
        return Utils.isStringValid(mEditText.getText().toString().trim());
    }

    @Override
    public void animateFieldError()
    {
        // Same error sequence as the other fields: error background, red instructions, shake, then
        // a restore after 2500 ms.
        mEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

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
        // A comma becomes a point before parsing, because BigDecimal accepts only a point.
        String value = mEditText.getText().toString().trim().replace(",", ".");
        // setScale(2) is given no rounding mode, which is fine only because the pattern allows at
        // most two decimals; "12.5" becomes "12.50" and "7" becomes "7.00".
        if (isFieldFilled() && isRegexOK())
            value = new BigDecimal(value).setScale(2).toPlainString();
        // Invalid or empty text skips normalisation and goes out as typed, trimmed and with commas
        // replaced.
        return formatToJson(value);
    }
}
