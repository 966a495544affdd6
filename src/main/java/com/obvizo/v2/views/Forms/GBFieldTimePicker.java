/*
 * Form field for a time of day. Tapping the text view opens a TimePickerDialog with this field as
 * its listener, and onTimeSet stores the result in mTime and shows it. mTime being null means no
 * time is chosen. isFieldFilled, getFieldData and the dialog's starting time all read it, and
 * cleanField resets it.
 */
package com.obvizo.v2.views.Forms;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.UiUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * A form field holding a time of day, picked in a TimePickerDialog. It shows the time in the user's
 * format and sends it as HH:mm.
 */
public class GBFieldTimePicker extends GBFieldCommon implements TimePickerDialog.OnTimeSetListener
{
    private TextView mTimeTextView;
    private TextView mInstructionsTextView;
    /**
     * Null until the user confirms a time, and again after cleanField; only its hour and minute
     * fields are meaningful.
     */
    private Calendar mTime;

    public GBFieldTimePicker(Context context)
    {
        super(context);
    }

    public GBFieldTimePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldTimePicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);

        addTopPlaceholder();

        mTimeTextView = new TextView(getContext());
        mTimeTextView.setTextSize(mFieldTextSize);
        mTimeTextView.setTextColor(mFieldInsideTextColor);
        mTimeTextView.setTypeface(mFieldTextTypeface);
        mTimeTextView.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        int padding = UiUtils.convertDpToPixel(10, getContext());
        mTimeTextView.setPadding(padding, padding, padding, padding);
        mTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        addView(mTimeTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInstructionsTextView = addInstructions();
    }

    /**
     * Opens the time picker on the time already chosen, else on now
     */
    private void showTimePicker()
    {
        // Reopening the picker starts from the last chosen time instead of the current clock time.
        Calendar time = mTime != null ? mTime : Calendar.getInstance();
        // The dialog follows the device's 12- or 24-hour setting, which is separate from the HH:mm
        // format sent in getFieldData.
        new TimePickerDialog(getContext(), this, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                android.text.format.DateFormat.is24HourFormat(getContext())).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // A new Calendar is created on each pick, so a stored time is never changed in place.
        mTime = Calendar.getInstance();
        // clear resets every field, leaving only the hour and minute set next, so the calendar's
        // date never comes from the current clock.
        mTime.clear();
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
        // The display uses the user's time format, so 14:05 may show as "2:05 PM" while the data
        // stays "14:05".
        mTimeTextView.setText(android.text.format.DateFormat.getTimeFormat(getContext()).format(mTime.getTime()));
    }

    @Override
    protected boolean isRegexOK()
    {
        // Any time from the dialog is valid; only presence is checked.
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        return mTime != null;
    }

    @Override
    public void animateFieldError()
    {
        // Same error sequence as the other fields: error background, red instructions, shake, then
        // a restore after 2500 ms.
        mTimeTextView.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimeTextView.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // Both the value and its display are cleared, so the field reads as empty and the next
        // picker opens on the current time.
        mTime = null;
        mTimeTextView.setText("");
    }

    @Override
    public String getFieldData()
    {
        // Locale.US keeps ASCII digits whatever the device language; hour 9 and minute 5 give
        // "09:05", and no time gives an empty string.
        return formatToJson(mTime == null ? "" : String.format(Locale.US, "%02d:%02d", mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE)));
    }
}
