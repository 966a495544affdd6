/*
 * Builds form field views and their drawable backgrounds. createField reads a field's type from
 * Settings for the given section and item, picks the matching view class, then initializes the
 * view with those same ids. The two background builders share one recipe, a rectangle with a 1dp
 * stroke and optional 3dp rounded corners, and differ only in where the stroke colour comes from.
 */
package com.obvizo.v2.fragments.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.Forms.GBFieldAddress;
import com.obvizo.v2.views.Forms.GBFieldBasic;
import com.obvizo.v2.views.Forms.GBFieldBreak;
import com.obvizo.v2.views.Forms.GBFieldCheckboxes;
import com.obvizo.v2.views.Forms.GBFieldCommon;
import com.obvizo.v2.views.Forms.GBFieldDatePicker;
import com.obvizo.v2.views.Forms.GBFieldDropdown;
import com.obvizo.v2.views.Forms.GBFieldEmpty;
import com.obvizo.v2.views.Forms.GBFieldFile;
import com.obvizo.v2.views.Forms.GBFieldPrice;
import com.obvizo.v2.views.Forms.GBFieldRadio;
import com.obvizo.v2.views.Forms.GBFieldTimePicker;

/**
 * Class that serves as a factory for building the views
 *
 */
public class FormFactory {

    /**
     * Create the view to display the field
     * @param context
     * @param pSectionId
     * @param pItemId
     * @param pListener
     * @param isFirstField
     * @return
     */
	public static GBFieldCommon createField(Context context, String pSectionId, String pItemId, GBFieldFile.FormFileFieldListener pListener, boolean isFirstField){
		GBFieldCommon field = null;
        // The type only decides which view class is built; the seven text-like types (single line,
        // mail, name, phone, website, number, paragraph) all share GBFieldBasic and receive the
        // same section and item ids.
        SettingsConstants.FormsFieldType type = Settings.getGbsettingsSectionsFieldsFieldtype(pSectionId, pItemId);
		switch(type){
            case SINGLE_LINE:
            case MAIL:
            case NAME:
            case PHONE:
            case WEBSITE:
            case NUMBER:
            case PARAGRAPH:
                field = new GBFieldBasic(context);
                break;
            case SECTIONBREAK:
                field = new GBFieldBreak(context);
                break;
            case RADIO:
                field = new GBFieldRadio(context);
                break;
            case CHECKBOXES:
                field = new GBFieldCheckboxes(context);
                break;
            case DROPDOWN:
                field = new GBFieldDropdown(context);
                break;
            case DATE:
                field = new GBFieldDatePicker(context);
                break;
            case TIME:
                field = new GBFieldTimePicker(context);
                break;
            case PRICE:
                field = new GBFieldPrice(context);
                break;
            case ADDRESS:
                field = new GBFieldAddress(context);
                break;
            case FILES:
                // Only file fields receive pListener; the cast is needed because field is typed as
                // GBFieldCommon, and every other type ignores the listener.
                field = new GBFieldFile(context);
                ((GBFieldFile)field).setFormFieldListener(pListener);
                break;
            default:
                // Any type not listed above falls back to GBFieldEmpty, so field is never null
                // when initField is called below.
                field = new GBFieldEmpty(context);
                break;
		}
		// initField is called for every type with the same ids that were used to read the type.
		field.initField(pSectionId, pItemId);
		if(isFirstField){
			// Zeroing the padding on the first field removes the spacing the field view applies,
			// so the form starts flush with its container.
			field.setPadding(0, 0, 0, 0);
		}
		return field;
	}

    /**
     * Creates the view background according to the given parameters
     * @param context
     * @param pBackgroundColor
     * @param pBorderColor
     * @param pIsFullRoundedCorner
     * @return
     */
	public static GradientDrawable createFieldBackground(
            Context context, int pBackgroundColor, int pBorderColor, boolean pIsFullRoundedCorner) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
        // Without this flag the corners stay square; the 3dp radius is converted to pixels for the
        // current screen density.
        if(pIsFullRoundedCorner)
            gd.setCornerRadius(UiUtils.convertDpToPixel(3, context));
        // The border is 1dp wide, converted to pixels, and drawn in the given colour; setColor
        // then fills the inside.
        gd.setStroke(UiUtils.convertDpToPixel(1, context), pBorderColor);
		gd.setColor(pBackgroundColor);
		return gd;
	}

    /**
     * Creates the view error background according to the given parameters
     * @param context
     * @param pBackgroundColor
     * @param pIsFullRoundedCorner
     * @return
     */
    public static GradientDrawable createFieldErrorBackground(
            Context context, int pBackgroundColor, boolean pIsFullRoundedCorner){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        if(pIsFullRoundedCorner)
            gd.setCornerRadius(UiUtils.convertDpToPixel(3, context));
        // Same shape and sizes as createFieldBackground, but the border is always red to mark the
        // field's error state.
        gd.setStroke(UiUtils.convertDpToPixel(1, context), Color.RED);
        gd.setColor(pBackgroundColor);
        return gd;
    }
}
