/*
 * Builds a composite form field for a postal address: five text boxes (street, second line, city,
 * state, postal code) and a country dropdown, all styled and given hints from per-section and
 * per-field settings. After a constructor inflates the layout, initField must run before any other
 * method, because it looks up the child views and creates the country adapter that later steps
 * read. When the setting allows it and a geocoder exists, the device's last known location is
 * reverse-geocoded on a worker thread, and the result is posted back to fill the boxes.
 * isFieldFilled validates the field, animateFieldError shows a timed error look, and getFieldData
 * serializes it as a JSON fragment keyed by the field id.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.LocalizedCountries;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class GBFieldAddress extends GBFieldCommon
{
    /**
     * The view fields stay null until initField looks them up, and every later method dereferences
     * them.
     */
    private EditText             mAddressEditText;
    private EditText             mAddress2EditText;
    private EditText             mCityEditText;
    private EditText             mStateEditText;
    private EditText             mPostalEditText;
    private Spinner              mCountrySpiner;
    /**
     * Assigned only when instructions are configured, so setErrorState and setNormalState check it
     * for null before recoloring.
     */
    private TextView             mInstructionsTextView;
    /**
     * Holds the sorted localized country names; the default-country and geocoded-country lookups
     * search it by display name, and getFieldData maps the selected name back to a code.
     */
    private FormsDrowpdownCustomAdapter mAdapter;
                                 
    private static final String  TAG = GBFieldAddress.class.getSimpleName();

    public GBFieldAddress(Context context)
    {
        super(context);
        // Each constructor only inflates the layout into this view; the children are read later,
        // in initField.
        LayoutInflater.from(context).inflate(R.layout.form_field_address, this, true);
    }

    public GBFieldAddress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.form_field_address, this, true);
    }

    public GBFieldAddress(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.form_field_address, this, true);
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {        
        super.initField(sectionId, fieldId);        
        
        mAddressEditText 	= (EditText)findViewById(R.id.form_field_address_edittext);
        mAddress2EditText 	= (EditText)findViewById(R.id.form_field_address2_edittext);
        mCityEditText 		= (EditText)findViewById(R.id.form_field_city_edittext);
        mStateEditText 		= (EditText)findViewById(R.id.form_field_state_edittext);
        mPostalEditText 	= (EditText)findViewById(R.id.form_field_postal_edittext);
        mCountrySpiner 		= (Spinner)findViewById(R.id.form_field_country_spinner);
        
        //Customize all the EditText with the globals attributes
        //=============[CUSTOMISATION DES CHAMPS]=================
        customizeAllAddressFields(sectionId, fieldId);
        
        //================[PLACEHOLDER EN HAUT]==================
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)))
        {
            // The top label is shown only when the placeholder setting resolves to a valid string;
            // the same getter is read again for the text.
            TextView placeholder = (TextView)findViewById(R.id.form_field_top_placeholder);
            placeholder.setTextSize(mFieldTextSize);
            placeholder.setTextColor(mFieldTextColor);
            placeholder.setTypeface(mFieldTextTypeface);
            placeholder.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
            placeholder.setVisibility(View.VISIBLE);
        }
        
        //================[LOCALISATION ET BOUTON]================
        if (Settings.getGbsettingsSectionsFieldsAutocompletiongeoloc(sectionId, fieldId) &&
        		 Geocoder.isPresent())
        {
	        //bouton de localisation
	        ImageView autoFillButton = (ImageView)findViewById(R.id.form_field_address_autofill_button);
	        // Reached only when geolocation autocompletion is enabled and Geocoder.isPresent()
	        // reports a backend; otherwise the button keeps its layout visibility and nothing is
	        // filled automatically. The MULTIPLY filter tints the icon with the configured color.
	        autoFillButton.setColorFilter(Settings.getGbsettingsSectionsFieldsGeolocbuttoncolor(sectionId, fieldId), PorterDuff.Mode.MULTIPLY);
	        autoFillButton.setBackgroundColor(Settings.getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(sectionId, fieldId));
	        autoFillButton.setVisibility(View.VISIBLE);
        
			// A tap passes true so the user gets a toast when no location is known, while the
			// automatic call made as the form opens passes false and stays silent in that case.
			autoFillButton.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					autoFillFields(true);		
				}
			});
			
			//localisation à l'ouverture du formulaire
			autoFillFields(false);
        }
	    
        //==================[INSTRUCTIONS EN BAS]=================
        if (Utils.isStringValid(mInstructions))
        {
            // The label is configured only here, which is why mInstructionsTextView can still be
            // null elsewhere.
            mInstructionsTextView = (TextView)findViewById(R.id.form_field_instructions);
            mInstructionsTextView.setTextSize(mFieldSubtitleSize);
            mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            mInstructionsTextView.setTypeface(mFieldSubtitleTypeface);
            mInstructionsTextView.setText(mInstructions);       
            mInstructionsTextView.setVisibility(View.VISIBLE);           
        }
    }
    
    /**
     * Gives each text box its own background drawable, text size, inner color and hint; the
     * spinner gets the background only, and its item styling comes from the adapter.
     */
    private void customizeAllAddressFields(String sectionId, String fieldId)
    {
    	mAddressEditText.setTextSize(mFieldTextSize);
        mAddressEditText.setTextColor(mFieldInsideTextColor);
        mAddressEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAddressEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress(sectionId, fieldId));
        
        mAddress2EditText.setTextSize(mFieldTextSize);
        mAddress2EditText.setTextColor(mFieldInsideTextColor);
        mAddress2EditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAddress2EditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress2(sectionId, fieldId));
        
        mCityEditText.setTextSize(mFieldTextSize);
        mCityEditText.setTextColor(mFieldInsideTextColor);
        mCityEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mCityEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholdercity(sectionId, fieldId));
        
        mStateEditText.setTextSize(mFieldTextSize);
        mStateEditText.setTextColor(mFieldInsideTextColor);
        mStateEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mStateEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderstate(sectionId, fieldId));
        
        mPostalEditText.setTextSize(mFieldTextSize);
        mPostalEditText.setTextColor(mFieldInsideTextColor);
        mPostalEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mPostalEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderzipcode(sectionId, fieldId));

        mCountrySpiner.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        
        // Runs last so the spinner already has its background when the adapter and default
        // selection are applied.
        generateSpinnerElements(sectionId, fieldId);
    }

    /**
     * Fills the dropdown, then preselects the configured default country by display name; for
     * example, a code of "DE" under an English default locale yields "Germany", which is then
     * searched for in the adapter.
     */
    private void generateSpinnerElements(String sectionId, String fieldId)
    {
    	mAdapter = new FormsDrowpdownCustomAdapter(
    			getContext(), 
    			android.R.layout.simple_spinner_dropdown_item, 
    			LocalizedCountries.getInstance().getCountryNamesSorted(),
    			mFieldInsideTextColor, mFieldTextSize, mFieldTextTypeface, true);
    	mCountrySpiner.setAdapter(mAdapter);
    	
    	// Détermine le pays par défaut du spinner
    	String defaultCountry = new Locale("", Settings.getGbsettingsSectionsFieldsDefaultcountry(sectionId, fieldId)).getDisplayCountry(Locale.getDefault());
    	// A position of -1 (name not found) or one past the item count leaves the spinner on its
    	// existing selection.
    	final int defaultPosition = mAdapter.getPosition(defaultCountry);
    	if (defaultPosition > -1 && defaultPosition < mCountrySpiner.getCount())
    		mCountrySpiner.setSelection(defaultPosition);
    }
    
    /**
     * Looks up the name shown at the selected position, converts it back to a country code, and
     * lowercases that code for the submitted data.
     */
    private String getCountryCodeFromSelectedDropdown()
    {
    	return LocalizedCountries.getInstance().getCodeByCountryName(mAdapter.getItem(mCountrySpiner.getSelectedItemPosition())).toLowerCase();
    }
    
    /**
     * Used to autofill the fields of the view built on a Location reported by geolocation.
     */
    private void autoFillFields(boolean showErrorMessageIfFailed)
    {	
    	// Get current location
    	final LocationManager locationManager = (LocationManager)GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    	// Only cached positions are read, GPS first and then the network provider, so no fresh fix
    	// is requested here.
    	Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	if (loc == null) {
    		loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	}
    	// The flag governs only the no-location case; once a location exists, an empty geocoder
    	// result or an exception always posts the error toast.
    	if (loc != null)
    	{
    		final Geocoder gc = new Geocoder(GBApplication.getAppContext());
    		final Location location = loc;
    		// The Handler is bound to the Looper of the calling thread, so work posted from the
    		// worker below runs back on that thread, where the views may be touched.
    		final Handler handler = new Handler();
    		// getFromLocation can block on a network lookup, so it runs on a new thread instead of
    		// the calling one.
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    		List<Address> addresses = null;
			try {
				// Asks for at most one result, and only its first entry is used.
				addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses.size() > 0 && addresses.get(0) != null)
				{
					final Address address = addresses.get(0);
					handler.post(new Runnable() {
						@Override
						public void run() {
							fillFieldsWithAddress(address);
						}
					});
				}
				else
				{
					postErrorMessage(handler);
				}
			} catch (Exception e) {
				// Any exception during the lookup is logged and then reported with the same toast
				// as an empty result.
				GBLog.e(TAG, "Error while using geocoding", e);
				postErrorMessage(handler);
			}
    			}
    		}).start();
    	}
    	else if (showErrorMessageIfFailed)
    	{    		
    		showErrorMessage();
    	}
    }
    
	// Remplissage des champs à partir d'une adresse
	private void fillFieldsWithAddress(Address address)
	{
        mAddressEditText.setText(address.getAddressLine(0));
        mAddress2EditText.setText(address.getAddressLine(1));
    	mCityEditText.setText(address.getLocality());
    	mStateEditText.setText(address.getAdminArea());
    	mPostalEditText.setText(address.getPostalCode());
    	
    	// Fill country for this newly set address
   		final int newSpinnerPosition = mAdapter.getPosition(address.getCountryName());
   		if (newSpinnerPosition > -1 && newSpinnerPosition < mCountrySpiner.getCount())
   			mCountrySpiner.setSelection(newSpinnerPosition);		    	
	}
	
	private void postErrorMessage(Handler handler)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				showErrorMessage();
			}
		});
	}
	
	private void showErrorMessage()
	{
		// Show a toast
		Toast.makeText(getContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * There is no pattern check for an address, so validity depends only on isFieldFilled.
	 */
	@Override
    protected boolean isRegexOK()
    {
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        // Street, city, state and postal code are required; the second line and the country are
        // not checked.
        boolean isOk =  Utils.isStringValid(mAddressEditText.getText().toString())
                &&      Utils.isStringValid(mCityEditText.getText().toString())
                &&      Utils.isStringValid(mStateEditText.getText().toString())
                &&      Utils.isStringValid(mPostalEditText.getText().toString());


        return isOk;
    }

    @Override
    public void animateFieldError()
    {
        setErrorState();
        processErrorTranslateAnimationWithView(this);
        
        // After 2500 ms the normal look is restored whether or not the user has corrected the
        // boxes.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        setNormalState();				
			}
		}, 2500);        
    }
    
    @Override
    public void cleanField()
    {
        // Only the text boxes are emptied; the country selection keeps its value.
        mAddressEditText.setText("");
        mAddress2EditText.setText("");
        mCityEditText.setText("");
        mStateEditText.setText("");
        mPostalEditText.setText("");
    }
    
    private String formatToJson(String adrress, String address2, String city, String state, String zipCode, String country) 
    {
		// Builds a "key":{...} member with no surrounding braces, so the caller must place it
		// inside an object; for example, an id of addr1 with street "1 Main St" and country "fr"
		// gives "addr1":{"address":"1 Main St",...,"country":"fr"}.
		return "\"" + mId + "\":{" +
						getKeyValueJsonFormatted("address", adrress) + "," +
						getKeyValueJsonFormatted("address2", address2) + "," +
						getKeyValueJsonFormatted("city", city) + "," +
						getKeyValueJsonFormatted("state", state) + "," +
						getKeyValueJsonFormatted("zipCode", zipCode) + "," +
						getKeyValueJsonFormatted("country", country) + "}";		
    }
    
    private String getKeyValueJsonFormatted(String key, String value)
    {
    	// JSONObject.quote wraps the value in quotes and escapes special characters; the key is
    	// inserted as is.
    	return "\"" + key + "\":" + JSONObject.quote(value);
    }

    @Override
	public String getFieldData()
	{
        // The country is sent as the lowercased code of the selected entry, not as its display
        // name.
        return formatToJson(
                mAddressEditText.getText().toString(),
                mAddress2EditText.getText().toString(),
                mCityEditText.getText().toString(),
                mStateEditText.getText().toString(),
                mPostalEditText.getText().toString(), 
                getCountryCodeFromSelectedDropdown());
	}

    /**
     * Set the apparence in case of errors.
     */    
    private void setErrorState()
    {
    	// Only empty required boxes turn red; the second address line is marked along with the
    	// street box whenever the street is empty.
    	if (!Utils.isStringValid(mAddressEditText.getText().toString()))
    	{
            mAddressEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(),
                    mFieldBackgroundColor, mIsFieldRounded));
            mAddress2EditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(),
                    mFieldBackgroundColor, mIsFieldRounded));    		
    	}
    	
    	if (!Utils.isStringValid(mCityEditText.getText().toString()))
    	{
    		mCityEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
    	}
    	
    	if (!Utils.isStringValid(mStateEditText.getText().toString()))
        {
            mStateEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(),
                    mFieldBackgroundColor, mIsFieldRounded));
        }
        
        if (!Utils.isStringValid(mPostalEditText.getText().toString()))
        {
            mPostalEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(),
                    mFieldBackgroundColor, mIsFieldRounded));
        }

        if (mInstructionsTextView != null)
        {
            mInstructionsTextView.setTextColor(Color.RED);
        }
    }
    
    /**
     * Set the apparence at standby mode.
     */    
    private void setNormalState()
    {
        // Every text box gets its normal background back whatever its content; the spinner is not
        // touched in either state.
        mAddressEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAddress2EditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mCityEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mStateEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mPostalEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));

        if (mInstructionsTextView != null)
        {
            mInstructionsTextView.setTextColor(mFieldSubtitleColor);
        }
    }
}
