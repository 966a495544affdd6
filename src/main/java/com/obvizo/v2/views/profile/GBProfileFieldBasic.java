/*
 * Builds one text-valued profile row that is either read-only or editable, picking the layout when
 * initField runs. initField first lets the parent load the field's id, type, required flag and
 * section fonts from Settings, then inflates the chosen layout and styles its views; in edit mode
 * setEditTextInput then tunes the EditText to mFieldType. The views are only looked up in
 * initField, so the other methods depend on it having run first. After that, initFieldWithData
 * fills the row, the parent's isFieldReadyToBeSent calls isFieldFilled and isRegexOK, and
 * getFieldDataAsSimpleString supplies the value sent.
 */
package com.obvizo.v2.views.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The GBProfileFieldBasic is the basic field of a user profile, typically a text,
 * the associated value, and a separator
 * below.
 */
public class GBProfileFieldBasic extends GBProfileFieldCommon {

    /** The textview displaying the name of the field at the right. */
    private TextView mEndtitle;

    /** The textview displaying the info of the field at the left. */
    private TextView mInfoTextView;

    /** The edittext see mInfoTextView, this one is used when the user is editing his
     * profile */
    private EditText mInfoEditText;

    /**
     * Instantiates a new GB profile field basic.
     * @param context the context
     */
    public GBProfileFieldBasic(Context context) {
        super(context);
    }

    /**
     * Instantiates a new GB profile field basic.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public GBProfileFieldBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new GB profile field basic.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public GBProfileFieldBasic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, int i, boolean editMode) {
        // Must run first: mFieldType and the font, size and colour fields used below are only set
        // by the parent.
        super.initField(sectionId, i, editMode);

        // attachToRoot is true, so the inflated children join this RelativeLayout and the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate((editMode ? R.layout.profile_field_basic_editmode : R.layout.profile_field_basic), this, true);
        mEndtitle = (TextView) findViewById(R.id.profile_field_endtitle);
        mInfoTextView = (TextView) findViewById(R.id.profile_field_infos_title);
        mInfoEditText = (EditText) findViewById(R.id.profile_field_infos_title_edittext);

        if(editMode) {
            setMinimumHeight(UiUtils.convertDpToPixel(45, getContext()));
            setBackgroundColor(Color.WHITE);
            
            mInfoTextView.setTextSize(mFieldInfosSize);
            mInfoTextView.setTypeface(mFieldInfosTypeface);
            mInfoTextView.setTextColor(0xff888888);
            // In edit mode the info TextView acts as a grey label holding the field name, while
            // the value is typed into mInfoEditText.
            String fieldName = Settings.getGbsettingsSectionsFieldsName(sectionId, i);
            // getSpecificName returns "" for types other than NAME, LOCATION and DESCRIPTION, so
            // the label can still end up empty.
            if (!Utils.isStringValid(fieldName))
            	fieldName = getSpecificName();
            mInfoTextView.setText(fieldName);
            
            mInfoEditText.setBackgroundColor(Color.TRANSPARENT);
            mInfoEditText.setTextSize(mFieldInfosSize);
            mInfoEditText.setTypeface(mFieldInfosTypeface);
            mInfoEditText.setTextColor(Color.BLACK);
            findViewById(R.id.infos_separator).setVisibility(VISIBLE);
            
            // Must stay after setMinimumHeight above, because the PARAGRAPH case resets the
            // minimum height to 0.
            setEditTextInput();
        }
        else {
            mEndtitle.setTextColor(mFieldEntitledColor);
            mEndtitle.setTextSize(mFieldEntitledSize);
            mEndtitle.setTypeface(mFieldEntitledTypeface);
            String fieldName = Settings.getGbsettingsSectionsFieldsName(sectionId, i);
            if (!Utils.isStringValid(fieldName)) {
            	fieldName = getSpecificName();
            }
            
            mEndtitle.setText(fieldName);
            mInfoTextView.setTextColor(mFieldInfosColor);
            mInfoTextView.setTextSize(mFieldInfosSize);
            mInfoTextView.setTypeface(mFieldInfosTypeface);
            this.setGravity(CENTER_VERTICAL);
            // The separator colour comes per section, so every row of one section shares it.
            findViewById(R.id.profile_field_infos_separator).setBackgroundColor(Settings.getGbsettingsSectionsSeparatorcolor(sectionId));
        }
    }

    /**
     * Sets the view type to the one corresponding to the selected type of field
     */
    private void setEditTextInput() {
        switch(mFieldType){
            case NAME:
                mInfoEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                mInfoEditText.setMaxLines(1);
                mInfoEditText.setSingleLine(true);
                break;

            case NUMBER:
                // The decimal and signed flags let the keyboard offer a point and a minus sign;
                // isRegexOK still checks the result by parsing it.
                mInfoEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                mInfoEditText.setMaxLines(1);
                mInfoEditText.setSingleLine(true);
                break;

            case PHONE:
                mInfoEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                mInfoEditText.setMaxLines(1);
                mInfoEditText.setSingleLine(true);
                break;

            case MAIL:
                mInfoEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mInfoEditText.setMaxLines(1);
                mInfoEditText.setSingleLine(true);
                break;


            // TEXT and LOCATION keep the input type from the layout and are only forced to one
            // line.
            case TEXT:
            	mInfoEditText.setMaxLines(1);
                mInfoEditText.setSingleLine(true);
                break;
                
            case LOCATION:
            	mInfoEditText.setMaxLines(1);
                mInfoEditText.setSingleLine(true);
                break;

            // IME_FLAG_NO_ENTER_ACTION lets Enter insert a line break instead of triggering an
            // editor action.
            case PARAGRAPH:
                mInfoEditText.setSingleLine(false);
                mInfoEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                
                mInfoEditText.setMinLines(2);
                mInfoEditText.setGravity(Gravity.TOP);
                int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
                mInfoEditText.setPadding(padding, padding, padding, padding);
                    
                // Passing 0 removes the vertical centring rule so the text sits at the top; the
                // cast assumes the layout places the view in a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mInfoEditText.getLayoutParams();
                params.addRule(CENTER_VERTICAL, 0);
                mInfoEditText.setLayoutParams(params);
                
                params = (RelativeLayout.LayoutParams)mInfoTextView.getLayoutParams();
                params.addRule(CENTER_VERTICAL, 0);
                mInfoTextView.setLayoutParams(params);
                mInfoTextView.setPadding(0, padding, 0, 0);
                
                // Drops the 45dp minimum from initField so the row can grow with the lines typed.
                setMinimumHeight(0);
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean isRegexOK() {
    	final String infos = mInfoEditText.getText().toString();
    	
    	boolean ret = true;
        // Only NUMBER, PHONE and MAIL are checked; every other type returns true.
        switch(mFieldType){
            
            case NUMBER:
                // A comma becomes a point so "3,5" parses as 3.5; parseFloat also accepts forms
                // such as "1e3".
                String newInfos = infos.replace(",", ".");
                try {
                	Float.parseFloat(newInfos);
                } catch (Exception e) {
                	ret = false;
                }            	
                break;
            case PHONE:
                // Allows digits, spaces, commas, points, hyphens, parentheses, plus, star and
                // hash: "+33 (0)1-23" passes, "12a" fails.
                String phonePattern = "^[0-9,. \\-()+*#]+$";
                ret = Utils.isRegexValid(infos, phonePattern);
                break;
            case MAIL:
                 // Requires a local part, an @, a domain and a final dot followed by at least two
                 // letters.
                 String mailPattern = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$";
                 ret = Utils.isRegexValid(infos, mailPattern);
                 break;
        }
        return ret;
    }

    @Override
    protected boolean isFieldFilled() {
        // Feeds isFieldReadyToBeSent, which treats an unfilled field as ready unless it is
        // required.
        return (Utils.isStringValid(mInfoEditText.getText().toString()));
    }

    @Override
    public void animateFieldError() {
        // Error state, then the parent's shake; the no-argument Handler binds to the calling
        // thread's Looper, and the 2500 ms delay outlasts the 500 ms shake of five 100 ms steps.
        setErrorState();
        processErrorTranslateAnimationWithView(this);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setNormalState();
            }
        }, 2500);
    }

    /**
     * Hook for giving the row an "Error" state; currently does nothing.
     */
    private void setErrorState(){
    }

    /**
     * Hook for giving the row back its "Normal" state; currently does nothing.
     */
    private void setNormalState(){
    }
    
    @Override
    public String getFieldDataAsSimpleString() {
        switch(mFieldType){
            case NUMBER:
                // Uses the same comma-to-point change as isRegexOK, so a validated "3,5" is sent
                // as "3.5".
                return mInfoEditText.getText().toString().replace(",", ".");

           default:
               return mInfoEditText.getText().toString();
        }
    }

	@Override
	public void initFieldWithData(String data, boolean editMode) {
        // When the EditText is null, even in edit mode, the data goes to the TextView instead;
        // with both null it is dropped.
        if(editMode && mInfoEditText!=null) {
            mInfoEditText.setText(data);
        }
        else {
            if (mInfoTextView!=null) {
                mInfoTextView.setText(data);
            }
        }
	}

    /**
     * Fallback label used when Settings gives no valid name; "Location" is fixed text, while NAME
     * and DESCRIPTION come from Languages.
     */
    public String getSpecificName() {
        String specificName = "";
        switch(mFieldType){
            case NAME:
                specificName = Languages.getName();
                break;
            case LOCATION:
                specificName = "Location";
                break;
            case DESCRIPTION:
                specificName = Languages.getEventDescriptionTitle();
            break;
        }
        return specificName;
    }
}
