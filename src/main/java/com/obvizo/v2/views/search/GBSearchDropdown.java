/*
 * Dropdown search criterion: a Spinner lists the field's configured choices after a localized
 * "all" entry at position 0. The value sent for the search is the index of the picked choice in
 * the configured list, or an empty string when "all" is selected.
 */
package com.obvizo.v2.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Spinner;

import com.obvizo.v2.adapters.SearchDropdownAdapter;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GBSearchDropdown extends GBSearch
{
    
    private Spinner mSpinner;
    
    private SearchDropdownAdapter mAdapter;
    
    // ==========================================================================
    // == Inflaters
    
    public GBSearchDropdown(Context context)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_field_dropdown, this, true);
    }
    
    public GBSearchDropdown(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_field_dropdown, this, true);
    }
    
    public GBSearchDropdown(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_field_dropdown, this, true);
    }
    
    // ==========================================================================
    // == Inits
    
    @Override
    public void initField(String sectionId, String profileSectionId,
            int fieldId)
    {
        // The base call sets the colors used for the spinner background.
        super.initField(sectionId, profileSectionId, fieldId);
        
        // Init UI
        mSpinner = (Spinner) findViewById(R.id.form_field_spinner);
        mSpinner.setBackgroundDrawable(FormFactory.createFieldBackground(
                getContext(), mFieldBackgroundColor, mFieldBorderColor, false));
        
        // Init spinner elements/hint
        generateSpinnerElements(profileSectionId, fieldId);
    }
    
    /**
     * Note that this sectionId parameter gets the profile section id from initField, since choices
     * and name are per-field settings.
     */
    private void generateSpinnerElements(String sectionId, int fieldIndex)
    {
        // Get all elements
        String[] choices = Settings.getGbsettingsSectionsFieldsChoices(
                sectionId, fieldIndex);
        
        // Add elements into the list
        List<String> spinnerElementsList = new ArrayList<String>();
        // This first entry shifts every configured choice down by one position in the spinner.
        spinnerElementsList.add(Languages.getTabText("all")); // Add default
                                                              // hint
        Collections.addAll(spinnerElementsList, choices);
        
        // Initialize the adapter (use a custom adapter to fit with the design)
        mAdapter = new SearchDropdownAdapter(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                spinnerElementsList, mFieldTextColor, Settings
                        .getGbsettingsSectionsFieldsName(sectionId, fieldIndex));
        
        mSpinner.setAdapter(mAdapter);
    }
    
    // ==========================================================================
    // == Getters
    
    @Override
    public String getFieldDataAsSimpleString()
    {
        // Undoes the shift from the "all" entry: position 3 gives "2", the third choice; position
        // 0 ("all") gives "" and so adds no filter.
        return (mSpinner.getSelectedItemPosition() > 0 && mAdapter.getCount() > 0) ? String
                .valueOf(mSpinner.getSelectedItemPosition() - 1)
                : "";
    }
}
