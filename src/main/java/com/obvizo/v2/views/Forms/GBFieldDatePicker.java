/*
 * Shows a tappable bordered TextView that opens a DatePickerDialog with this field as its
 * listener. onDateSet stores the picked day in mDate and writes it in the device locale's long
 * format. mDate is the only state: null means no date, and isFieldFilled, cleanField and
 * getFieldData all follow from that. Any picked date passes the format check. An error recolours
 * the box and instructions for 2.5 seconds while the field shakes.
 */
package com.obvizo.v2.views.Forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.UiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A form field holding a date, picked in a DatePickerDialog. It shows the date in the user's format
 * and sends it as yyyy-MM-dd.
 */
public class GBFieldDatePicker extends GBFieldCommon implements DatePickerDialog.OnDateSetListener
{
    private TextView mDateTextView;
    private TextView mInstructionsTextView;
    /**
     * Null until a date is picked and again after cleanField. Once set, it holds only the day,
     * with its time fields cleared.
     */
    private Calendar mDate;

    public GBFieldDatePicker(Context context)
    {
        super(context);
    }

    public GBFieldDatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldDatePicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);

        // The placeholder sits above the date box, so the empty box itself shows no hint.
        addTopPlaceholder();

        mDateTextView = new TextView(getContext());
        mDateTextView.setTextSize(mFieldTextSize);
        mDateTextView.setTextColor(mFieldInsideTextColor);
        mDateTextView.setTypeface(mFieldTextTypeface);
        mDateTextView.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        // 10dp of padding on all sides inside the border.
        int padding = UiUtils.convertDpToPixel(10, getContext());
        mDateTextView.setPadding(padding, padding, padding, padding);
        // Tapping the box is the only way to set the date; there is no text input.
        mDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        addView(mDateTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInstructionsTextView = addInstructions();
    }

    /**
     * Opens the date picker on the date already chosen, else on today
     */
    private void showDatePicker()
    {
        // Reusing mDate reopens the dialog on the chosen day. Otherwise Calendar.getInstance gives
        // the current date in the default time zone.
        Calendar date = mDate != null ? mDate : Calendar.getInstance();
        // The month is passed as it is: both Calendar and DatePickerDialog count months from 0.
        new DatePickerDialog(getContext(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // clear() zeroes every field, time included, before the year, month and day are set, so
        // two picks of the same day give equal times.
        mDate = Calendar.getInstance();
        mDate.clear();
        mDate.set(year, monthOfYear, dayOfMonth);
        // The LONG style depends on the device locale and is only for display; the sent value is
        // formatted separately in getFieldData.
        mDateTextView.setText(DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(mDate.getTime()));
    }

    @Override
    protected boolean isRegexOK()
    {
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        // Filled only once a date is picked; as isRegexOK returns true, any picked date can be
        // sent.
        return mDate != null;
    }

    @Override
    public void animateFieldError()
    {
        // The error background takes no border colour, unlike the normal one restored below.
        mDateTextView.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

        // Posts to the calling thread's looper. After 2500 ms it puts back the background and
        // subtitle colour set in initField.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDateTextView.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // With mDate null again, the next showDatePicker opens on today.
        mDate = null;
        mDateTextView.setText("");
    }

    @Override
    public String getFieldData()
    {
        // Locale.US keeps the digits and pattern fixed whatever the device locale. MM prints the
        // 0-based Calendar month plus one, so month index 0 and day 5 end in "-01-05". With no
        // date the member is "fieldId":"".
        return formatToJson(mDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mDate.getTime()));
    }
}
