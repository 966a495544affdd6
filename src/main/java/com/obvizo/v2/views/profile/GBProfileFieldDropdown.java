package com.obvizo.v2.views.profile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.v2.adapters.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GBProfileFieldDropdown is the field containing a spinner and its
 * associated value and an optional separator below
 */
public class GBProfileFieldDropdown extends GBProfileFieldCommon {

    /** The spinner. */
    private Spinner mSpinner;

    /** The choices. */
    private ArrayList<String> mChoices;

    /** The textview displaying the name of the field at the right. */
    private TextView mEndtitle;

    /** The textview displaying the info of the field at the left. */
    private TextView mInfoTextView;

    /** The adapter. */
    private FormsDrowpdownCustomAdapter mAdapter;
    
    /**
     * Instantiates a new GB profile field dropdown.
     * @param context the context
     */
    public GBProfileFieldDropdown(Context context) {
        super(context);
    }

    /**
     * Instantiates a new GB profile field dropdown.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public GBProfileFieldDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new GB profile field dropdown.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public GBProfileFieldDropdown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, int i, boolean editMode) {
        super.initField(sectionId, i, editMode);

        LayoutInflater.from(getContext()).inflate((editMode ? R.layout.profile_field_dropdown_editmode : R.layout.profile_field_dropdown), this, true);
        mEndtitle = (TextView) findViewById(R.id.profile_field_endtitle);
        mInfoTextView = (TextView) findViewById(R.id.profile_field_infos_title);

        // In edit mode an empty entry is put first to stand for "no choice", so spinner position =
        // stored index + 1. Display mode has no such entry and uses the stored index directly.
        String[] choices = Settings.getGbsettingsSectionsFieldsChoices(sectionId, i);
        mChoices = new ArrayList<String>();
        if(editMode)
	        mChoices.add("");
        if (choices.length > 0) {
            mChoices.addAll(Arrays.asList(choices));
        }

		if(editMode) {
			// A fixed 45 dp height replaces the wrap-content params from the constructor, and
			// padding 0 drops the constructor's top padding.
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(45, getContext())));
			setBackgroundColor(Color.WHITE);
            
            mInfoTextView.setTextSize(mFieldInfosSize);
            mInfoTextView.setTypeface(mFieldInfosTypeface);
            mInfoTextView.setTextColor(0xff888888);
            mInfoTextView.setText(Settings.getGbsettingsSectionsFieldsName(sectionId, i));
			
			mSpinner = (Spinner) findViewById(R.id.profile_field_spinner);
            // Removes the spinner's own background so the row's white background shows through.
            mSpinner.setBackgroundDrawable(null);
            setPadding(0, 0, 0, 0);
            generateSpinnerElements();
		}
		else {
            
			mEndtitle.setTextColor(mFieldEntitledColor);
	        mEndtitle.setTextSize(mFieldEntitledSize);
	        mEndtitle.setTypeface(mFieldEntitledTypeface);
	        mEndtitle.setText(Settings.getGbsettingsSectionsFieldsName(sectionId, i));
            
	        mInfoTextView.setTextColor(mFieldInfosColor);
	        mInfoTextView.setTextSize(mFieldInfosSize);
	        mInfoTextView.setTypeface(mFieldInfosTypeface);
	        
	        findViewById(R.id.profile_field_infos_separator).setBackgroundColor(Settings.getGbsettingsSectionsSeparatorcolor(sectionId));
		}
    }

    /**
     * Generate spinner elements.
     */
    private void generateSpinnerElements() {
        // The adapter gets its own copy of the choices.
        List<String> spinnerElementsList = new ArrayList<String>();

        for (int i=0 ; i<mChoices.size() ; ++i)
            spinnerElementsList.add(mChoices.get(i));

        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, spinnerElementsList, Color.BLACK, mFieldInfosSize, mFieldInfosTypeface, false);
        mSpinner.setAdapter(mAdapter);
    }

    @Override
    protected boolean isRegexOK() {
        // Dropdown rows always count as filled and valid, so even a required one with no choice is
        // ready to send.
        return true;
    }

    @Override
    protected boolean isFieldFilled() {
        return true;
    }

    @Override
    public void animateFieldError() {
    }

    private String formatToJson(String data) {
        return data;
    }

    /**
     * Only usable after initField in edit mode, the only place mSpinner and mAdapter are set.
     * Spinner position 3 yields "2". The empty entry, or a list holding only that entry, yields
     * "".
     */
    @Override
    public String getFieldDataAsSimpleString() {
        // Position 0 is the empty entry added in edit mode, so indexes are shifted by one
        return (mSpinner.getSelectedItemPosition()<=0 || mAdapter.getCount()<=1) ? "" : formatToJson(String.valueOf(mSpinner.getSelectedItemPosition() - 1));
    }


    @Override
    public void initFieldWithData(String data, boolean editMode) {
        if (editMode && mSpinner!=null) {
            int index=-1;
            try {
                // Stored "2" selects spinner position 3. Unparseable data leaves -1 and the
                // selection is left unchanged.
                index = Integer.valueOf(data) + 1;
            }
            catch (Exception e) {
            }
            if(index>-1 && index<mChoices.size())
                mSpinner.setSelection(index);
        }
        else {
            if(mInfoTextView!=null) {
                int index=-1;
                try {
                    // Here "2" shows the third configured choice. An invalid or out-of-range value
                    // shows empty text.
                    index = Integer.valueOf(data);
                }
                catch (Exception e) {
                }
                if(index>-1 && index<mChoices.size())
                    mInfoTextView.setText(mChoices.get(index));
                else
                    mInfoTextView.setText("");
            }
        }
    }
}
