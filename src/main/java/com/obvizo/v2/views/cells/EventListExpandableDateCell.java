/*
 * Date header row for an expandable event list, showing the day number, weekday and month-year of
 * an event's group date. Constructors inflate the header into the base cell's content container.
 * initUI styles the borders and divider, sets padding, and builds color state lists so text color
 * follows each view's selected state. refresh fills the texts and applies the selected look, which
 * switches the text colors through setSelected and swaps the frame background between the two
 * stored colors.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.apache.commons.lang3.text.WordUtils;

public class EventListExpandableDateCell extends CommonCell2 {

	protected TextView 	mNumber;
	protected TextView 	mDay;
	protected TextView 	mMonthYear;
	/**
	 * Both background colors are kept from initUI because setSelectedDisplay swaps between them on
	 * every refresh.
	 */
	private int mCellBackgroundColor;
	private int mCellSelectedBackgroundColor;

	public EventListExpandableDateCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.event_list_expand_date_cell, mContent, true);
	}

	public EventListExpandableDateCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.event_list_expand_date_cell, mContent, true);
	}

	public EventListExpandableDateCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.event_list_expand_date_cell, mContent, true);
	}

	public void initUI(Context c, Typeface timelineTypeface, int timelineColor, int timelineSelectedColor, Typeface timelineInfosTypeface, int timelineInfosColor, int timelineInfosSelectedColor, int backgroundColor, int selectedBackgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor) {

		super.initUI(c, borderColor, divider, separatorColor);

		mNumber = (TextView)findViewById(R.id.event_number_day);
		mDay = (TextView)findViewById(R.id.event_day);
		mMonthYear = (TextView)findViewById(R.id.event_month_year);

		int cellPadding = getResources().getDimensionPixelOffset(R.dimen.event_expandable_date_cell_padding);
		// Uses its own padding dimension instead of the common one, applied to the content on all
		// four sides.
		setCustomPadding(cellPadding, cellPadding, cellPadding, cellPadding);

		mCellBackgroundColor = backgroundColor;
		mCellSelectedBackgroundColor = selectedBackgroundColor;

		setBackgroundColor(backgroundColor);

		// A state list with two entries: not selected maps to timelineColor and selected maps to
		// timelineSelectedColor. Every state either has or lacks the selected flag, so one entry
		// always matches.
		ColorStateList timelineColorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_selected},
						new int[]{android.R.attr.state_selected}
				},new int[] {
						timelineColor,
						timelineSelectedColor
				}
				);

		ColorStateList timelineInfosColorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_selected},
						new int[]{android.R.attr.state_selected}
				},new int[] {
						timelineInfosColor,
						timelineInfosSelectedColor
				}
				);

		// The day number and weekday use the infos colors with the timeline typeface, while
		// month-year uses the timeline colors with the infos typeface.
		mNumber.setTextColor(timelineInfosColorStateList);
		mNumber.setTypeface(timelineTypeface);
		mDay.setTextColor(timelineInfosColorStateList);
		mDay.setTypeface(timelineTypeface);
		mMonthYear.setTextColor(timelineColorStateList);
		mMonthYear.setTypeface(timelineInfosTypeface);
	}

	public void refresh(GBEvent event, boolean selected) {
		
		// All three texts come from the group date in different output formats. WordUtils
		// capitalizes the weekday and month-year word by word, so a formatted "lundi" becomes
		// "Lundi".
		mNumber.setText(event.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_dd, event.getGroupDate()));
		mDay.setText(WordUtils.capitalize(event.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_EEEE, event.getGroupDate())));
		mMonthYear.setText(WordUtils.capitalize(event.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT7, event.getGroupDate())));


		setSelectedDisplay(selected);
	}

	/**
	 * setSelected on each text view makes its ColorStateList pick the selected color, and the
	 * frame background is switched in the same call so text and background stay in step.
	 */
	private void setSelectedDisplay(boolean selected) {
		mNumber.setSelected(selected);
		mDay.setSelected(selected);
		mMonthYear.setSelected(selected);
		
		setBackgroundColor(selected ? mCellSelectedBackgroundColor : mCellBackgroundColor);
	}
}
