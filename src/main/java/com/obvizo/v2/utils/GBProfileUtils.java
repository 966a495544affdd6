/*
 * Builds profile form field views from the field type that Settings stores for a section and field
 * index. Each factory picks a concrete view class with a switch and then calls initField, so the
 * new view loads its own content for that section and index. The edit factory differs from the
 * display one only in the flag it passes to initField and in removing padding on the first field.
 * The public factory uses a separate view family in which dropdowns render like basic fields.
 */
package com.obvizo.v2.utils;

import android.content.Context;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.profile.GBProfileFieldBasic;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;
import com.obvizo.v2.views.profile.GBProfileFieldDropdown;
import com.obvizo.v2.views.profile.GBProfileFieldEmpty;
import com.obvizo.v2.views.profile.GBPublicProfileFieldBasic;
import com.obvizo.v2.views.profile.GBPublicProfileFieldCommon;
import com.obvizo.v2.views.profile.GBPublicProfileFieldEmpty;

public class GBProfileUtils {

    /**
     * Passes false as initField's third argument, while createEditProfileField does the same type
     * mapping and passes true.
     */
    public static GBProfileFieldCommon createProfileField(Context c, String sectionId, int fieldIndex){
        SettingsConstants.ProfileFieldType fieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(sectionId, fieldIndex);
        GBProfileFieldCommon formField;
    	switch (fieldType) {
    		case DROPDOWN:
    			 formField = new GBProfileFieldDropdown(c);
    			break;
    		case PHONE:
    		case NUMBER:
    		case LOCATION:
    		case TEXT:
    		case PARAGRAPH:
    		case NAME:
    		case MAIL:
    		case DESCRIPTION:
    			formField = new GBProfileFieldBasic(c);
    			break;
    		// Any type not listed above gets an empty field, so an unhandled type still yields a
    		// view instead of an exception.
    		default:
    			formField = new GBProfileFieldEmpty(c);
    			break;
    	}
    	formField.initField(sectionId, fieldIndex, false);
        return formField;
    }
    
    public static GBProfileFieldCommon createEditProfileField(Context c, String sectionId, int fieldIndex){
    	SettingsConstants.ProfileFieldType fieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(sectionId, fieldIndex);
    	GBProfileFieldCommon formField;
    	switch (fieldType) {
    		case DROPDOWN:
    			 formField = new GBProfileFieldDropdown(c);
    			break;
    		case PHONE:
    		case NUMBER:
    		case LOCATION:
    		case TEXT:
    		case PARAGRAPH:
    		case NAME:
    		case MAIL:
    		case DESCRIPTION:
    			formField = new GBProfileFieldBasic(c);
    			break;
    		default:
    			formField = new GBProfileFieldEmpty(c);
    			break;
    	}
    	
    	formField.initField(sectionId, fieldIndex, true);
    	
    	// Only the field at index 0 loses its padding, and every other field keeps whatever
    	// padding it already has.
    	if(fieldIndex == 0)
    		formField.setPadding(0, 0, 0, 0);
    	
        return formField;
    }
    
    public static GBPublicProfileFieldCommon createPublicProfileField(Context c, String sectionId, int fieldIndex){
        SettingsConstants.ProfileFieldType fieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(Settings.getProfileSectionId(), fieldIndex);
        GBPublicProfileFieldCommon formField;
    	switch (fieldType) {
    		// DROPDOWN shares the basic public view here, unlike the two form factories above.
    		case DROPDOWN:
    		case PHONE:
    		case NUMBER:
    		case LOCATION:
    		case TEXT:
    		case PARAGRAPH:
    		case NAME:
    		case MAIL:
    		case DESCRIPTION:
    			formField = new GBPublicProfileFieldBasic(c);
    			break; 
    		default:
    			formField = new GBPublicProfileFieldEmpty(c);
    			break;
    	}
    	// Public fields use a two-argument initField with no edit flag.
    	formField.initField(sectionId, fieldIndex);
        return formField;
    }
}
