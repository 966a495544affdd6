package com.obvizo.v2.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * The GBPublicProfileFieldBasic is the basic field of a user profile, typically a text, the associated value, and a separator
 * below.
 */
public class GBPublicProfileFieldBasic extends GBPublicProfileFieldCommon {

    private static final String TAG = GBPublicProfileFieldBasic.class.getSimpleName();

    /** The textview displaying the name of the field at the right. */
    private TextView mEndtitle;

    /** The textview displaying the info of the field at the left. */
    private TextView mInfoTextView;

    /**
     * Instantiates a new GB public profile field basic.
     *
     * @param context the context
     */
    public GBPublicProfileFieldBasic(Context context) {
        super(context);
    }

    /**
     * Instantiates a new GB public profile field basic.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public GBPublicProfileFieldBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new GB public profile field basic.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public GBPublicProfileFieldBasic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(String sectionId, int index) {
        super.initField(sectionId, index);

        // Always the read-only layout.
        LayoutInflater.from(getContext()).inflate(R.layout.profile_field_basic, this, true);
        mEndtitle = (TextView) findViewById(R.id.profile_field_endtitle);
        mInfoTextView = (TextView) findViewById(R.id.profile_field_infos_title);

        mEndtitle.setTextColor(mFieldEntitledColor);
        mEndtitle.setTextSize(mFieldEntitledSize);
        mEndtitle.setTypeface(mFieldEntitledTypeface);
        
        // The name and the separator colour are read from the profile section, not from sectionId.
        String fieldName = Settings.getGbsettingsSectionsFieldsName(Settings.getProfileSectionId(), index);
        if (!Utils.isStringValid(fieldName))
        	fieldName = getSpecificName();
        mEndtitle.setText(fieldName);

        mInfoTextView.setTextColor(mFieldInfosColor);
        mInfoTextView.setTextSize(mFieldInfosSize);
        mInfoTextView.setTypeface(mFieldInfosTypeface);
        
        this.setGravity(RelativeLayout.CENTER_VERTICAL);
        
        findViewById(R.id.profile_field_infos_separator).setBackgroundColor(Settings.getGbsettingsSectionsSeparatorcolor(Settings.getProfileSectionId()));
    }

    @Override
    public void initFieldWithData(String entitle) {
        if (mInfoTextView!=null) {
            // Non-dropdown data is shown as given. Dropdown data is a choice index, e.g. "1" shows
            // the second configured choice of the profile section.
            if (mFieldType != SettingsConstants.ProfileFieldType.DROPDOWN) {
                mInfoTextView.setText(entitle);
            }
            else {
                int choice=-1;
                try {
                    // Null or non-numeric data is logged and leaves -1, which shows as empty.
                    choice=Integer.parseInt(entitle.toString());
                }
                catch (Exception e) {
                    GBLog.e(TAG, e.toString());
                }
                String[] choices = Settings.getGbsettingsSectionsFieldsChoices(Settings.getProfileSectionId(), mIndex);
                // No selection or an unknown index shows an empty value
                String choiceLabel = (choice > -1 && choice < choices.length) ? choices[choice] : "";
                mInfoTextView.setText(choiceLabel);
            }
        }
    }
    
    /**
     * Same fallback labels as the editable basic field: localized titles for NAME and DESCRIPTION,
     * "Location" for LOCATION, otherwise "".
     */
    public String getSpecificName() {
    	String specificName = "";
        switch(mFieldType){
        	case NAME:
        		specificName = Languages.getName();
        		break;
            case DESCRIPTION:
                specificName = Languages.getEventDescriptionTitle();
                break;
        	case LOCATION:
        		specificName = "Location";
        		break;
        }
        return specificName;
    }

    @Override
    public void setTextClickable(String entitle) {
        // The entitle argument is not used; the check runs on the text already shown, so call this
        // after initFieldWithData. Phone is tested before e-mail, and if neither matches no
        // listener is set. The listeners read the text at click time.
        if(Utils.isPhone(mInfoTextView.getText().toString())){
            mInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.dialNumber(getContext(), mInfoTextView.getText().toString());

                }
            });
        }else if(Utils.isEmail(mInfoTextView.getText().toString())){
            mInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendMail(getContext(), "", "", mInfoTextView.getText().toString());

                }
            });
        }
    }
}
