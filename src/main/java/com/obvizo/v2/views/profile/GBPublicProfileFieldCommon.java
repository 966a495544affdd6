/*
 * Base row for one field of a public profile: it reads the field's id, type, name and required
 * flag from the profile section settings, and the title and value font colors, sizes and typefaces
 * from the section given by the caller. Each constructor sizes the row to full width and content
 * height and adds top padding. Subclasses must call initField before initFieldWithData or
 * setTextClickable, because those read the fields it sets.
 */
package com.obvizo.v2.views.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public abstract class GBPublicProfileFieldCommon extends RelativeLayout
{
    
    /**
     * Color, size and typeface for the field title ("Entitled"); the "Infos" trio below styles the
     * value text.
     */
    protected int mFieldEntitledColor;
    
    protected int mFieldEntitledSize;
    
    protected Typeface mFieldEntitledTypeface;
    
    protected int mFieldInfosColor;
    
    protected int mFieldInfosSize;
    
    protected Typeface mFieldInfosTypeface;
    
    /**
     * Position of the field inside the profile section; it is the key used for every per-field
     * settings lookup.
     */
    protected int mIndex;
    
    protected String mId;
    
    protected SettingsConstants.ProfileFieldType mFieldType;
    
    protected String mFieldTypeString;
    
    protected String mName;
    
    protected boolean mIsRequired;
    
    public GBPublicProfileFieldCommon (Context context)
    {
        super (context);
        
        // Setup Layout Params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams (layoutParams);
        // The top padding comes from a dimension resource, so rows stacked in a list are spaced by
        // that amount.
        setPadding (0, getResources ().getDimensionPixelOffset (R.dimen.userprofile_infos_padding), 0, 0);
    }
    
    public GBPublicProfileFieldCommon (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        
        // Setup Layout Params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams (layoutParams);
        setPadding (0, getResources ().getDimensionPixelOffset (R.dimen.userprofile_infos_padding), 0, 0);
    }
    
    public GBPublicProfileFieldCommon (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        
        // Setup Layout Params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams (layoutParams);
        setPadding (0, getResources ().getDimensionPixelOffset (R.dimen.userprofile_infos_padding), 0, 0);
    }
    
    // ==========================================================================
    // == Inits
    
    public void initField(String sectionId, int index)
    {
        mIndex = index;
        // The per-field data always comes from Settings.getProfileSectionId(), not from sectionId;
        // sectionId only picks the fonts and colors below.
        mId = Settings.getGbsettingsSectionsFieldsId (Settings.getProfileSectionId (), index);
        mFieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype (Settings.getProfileSectionId (), index);
        mFieldTypeString = Settings.getGbsettingsSectionsProfileFieldsFieldtypeString (Settings.getProfileSectionId (), index);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired (Settings.getProfileSectionId (), index);
        
        mFieldEntitledColor = Settings.getGbsettingsSectionDetailEntitledfontColor (sectionId);
        mFieldEntitledSize = Settings.getGbsettingsSectionDetailEntitledfontSize (sectionId);
        // Typefaces are resolved from a font URL through the DataManager singleton, so the font
        // must already be known to it.
        mFieldEntitledTypeface = DataManager.instance ().getTypeface (Settings.getGbsettingsSectionDetailEntitledfontUrl (sectionId));
        mFieldInfosColor = Settings.getGbsettingsSectionDetailInfosfontColor (sectionId);
        mFieldInfosSize = Settings.getGbsettingsSectionDetailInfosfontSize (sectionId);
        mFieldInfosTypeface = DataManager.instance ().getTypeface (Settings.getGbsettingsSectionDetailInfosfontUrl (sectionId));
        
        mName = Settings.getGbsettingsSectionsFieldsName (Settings.getProfileSectionId (), index);
    }
    
    public abstract void initFieldWithData(String fieldData);
    
    // ==========================================================================
    // == Setters
    
    public abstract void setTextClickable(String fieldName);
    
    // ==========================================================================
    // == Getters
    
    public String getFieldId ()
    {
        // Stays null until initField has run.
        return this.mId;
    }
    
    public SettingsConstants.ProfileFieldType getFieldType ()
    {
        return mFieldType;
    }
    
}
