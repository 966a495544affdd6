/*
 * Splits the events held by an EventListExpandable into date groups and serves them to an
 * ExpandableListView, one date header cell per group with the group's events as classic child
 * cells. The constructor reads all section display settings once. refreshDateGroups rebuilds
 * mGroupLists from the fragment's item list and must run before the list reads the adapter, or
 * there are no groups. Group 0 is always an empty placeholder that shows the fragment's mFirstCell
 * as a header sized to the top bars. With repeat enabled, non-all-day events that end on a later
 * day are copied to the front of the next date group.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.events.EventListExpandable;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.EventListClassicCell;
import com.obvizo.v2.views.cells.EventListExpandableDateCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsListExpandableAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	private boolean mShowInfos, mShowSummary, mShowThumb;
	private int mTitleSize, mTitleColor, mSubtitleSize, mSubtitleColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private Typeface mTitleTypeface, mSubtitleTypeface, mTimelineTypeface, mTimelineInfosTypeface;
	private Bitmap mDefaultIcon;
	private int mCellBackgroundColor, mCesureOffset, mBorderColor, mTimelineColor, mTimelineBackgroundSelectedColor, mTimelineSelectedColor,
				mTimelineInfosColor, mTimelineInfosSelectedColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private boolean showBorder;
	/**
	 * When true, refreshDateGroups carries events that end on a later calendar day into the
	 * following group.
	 */
	private boolean mRepeatEvents = false;
	
	protected String mSectionId;
	private boolean mIsRtl = false;
	
	private final EventListExpandable eventListExpandable;
	/**
	 * Index 0 is the empty header placeholder. Every later entry is a non-empty date group, so
	 * getGroupView can always read its last element.
	 */
	private List<List<GBEvent>> mGroupLists = new ArrayList<List<GBEvent>>();
	
	/**
	 * Settings are read once per section, so a change to the section's settings shows only in a
	 * new adapter.
	 */
	public EventsListExpandableAdapter(EventListExpandable eventListExpandable, Context c, String sectionId) {
		this.eventListExpandable=eventListExpandable;
		mContext = c;
		mSectionId = sectionId;

		mShowInfos = Settings.getGbsettingsSectionsShowinfos(mSectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(mSectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(mSectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(mSectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(mSectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(mSectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		// A border color of 0 turns borders off for both child and group cells.
		showBorder = mBorderColor != 0;
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mTimelineBackgroundSelectedColor = Settings.getGbsettingsSectionsCellselectedcolor(mSectionId);
		// The list background opacity is applied to the selected color too, so both fade the same
		// way.
		mTimelineBackgroundSelectedColor = UiUtils.addOpacity(mTimelineBackgroundSelectedColor, opacity);
		mTimelineTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(mSectionId));
		mTimelineColor = Settings.getGbsettingsSectionsTimelinefontColor(mSectionId);
		mTimelineInfosSelectedColor = Settings.getGbsettingsSectionsInfostimelineoncolor(mSectionId);
		mTimelineInfosColor = Settings.getGbsettingsSectionsInfostimelinefontColor(mSectionId);
		mTimelineInfosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsInfostimelinefontUrl(mSectionId));
		mTimelineSelectedColor = Settings.getGbsettingsSectionsTimelineoncolor(mSectionId);
		mRepeatEvents = Settings.getGbsettingsSectionsRepeatevents(mSectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		
	}

	/**
	 * Rebuilds the groups by walking the fragment's items in their current order. An event joins
	 * the open group unless it is after today and its when-string differs from the previous
	 * event's. Then the open group is closed and that event opens the next one.
	 */
	public void refreshDateGroups() {
		mGroupLists.clear();
		// The placeholder is added before the empty check, so an empty list still yields one group
		// for the header.
		mGroupLists.add(new ArrayList<GBEvent>(0));

		boolean isStillAtTheSameDate = true;
		int itemsListSize = eventListExpandable.getmListItems().size();
		if (itemsListSize == 0)
			return;

		Date now = new Date();
		List<GBEvent> currentGroup = new ArrayList<GBEvent>();
		List<GBEvent> groupToReport = new ArrayList<GBEvent>();
		// The loop runs to itemsListSize inclusive: each event i-1 is added to an empty group one
		// step late, and the extra step closes the last group.
		for (int i = 0; i <= itemsListSize; i++) {

			// We add to the group events to report from the day before
			if (i > 0 && currentGroup.isEmpty()) {
				if (mRepeatEvents && !groupToReport.isEmpty()){
					currentGroup.addAll(groupToReport);
					groupToReport.clear();
				}
				// Item i-1 is the event that broke the previous group, or item 0 when i is 1. This
				// keeps every closed group non-empty.
				currentGroup.add(eventListExpandable.getmListItems().get(i - 1));
			}
			
			// Past and today's events stay in the current group; a later event starts a new group
			// when its date differs from the previous one.
			if (i > 0 && i < itemsListSize) {
				GBEvent currentEvent = eventListExpandable.getmListItems().get(i);
				// Example: items A (yesterday), B and C (both tomorrow, same when-string). At i=1
				// A is added and B breaks, so [A] closes. At i=2 B is added and C joins. At i=3
				// the list ends and [B,C] closes, giving groups [], [A], [B,C].
				if (!currentEvent.getDateObject(currentEvent.getSortDate()).before(now)
						&& !DateUtils.isToday(currentEvent.getDateObject(currentEvent.getSortDate()).getTime())
						&& !eventListExpandable.getmListItems().get(i - 1).getWhenString()
							.equals(currentEvent.getWhenString())) {
					isStillAtTheSameDate = false;
				} else
					isStillAtTheSameDate = true;

				if (isStillAtTheSameDate)
					currentGroup.add(currentEvent);
			}

			// When the date changes or at the end of the list, we close the current group.
			if (!isStillAtTheSameDate || i == itemsListSize) {

				// Cloning of the group is important as we re-
				// set/clear it
				// many times in the same loop.
				mGroupLists.add(new ArrayList<GBEvent>(currentGroup));

				// We search for events that end after the day we are
				// closing. They will be reported for the day after if the
				// option to repeat events is activated.
				if (mRepeatEvents && i < itemsListSize)
					groupToReport = getEventsToRepeat(currentGroup, eventListExpandable.getmListItems().get(i));
				
				// The group was copied into mGroupLists above, so clearing it here does not touch
				// the stored group, and the next pass refills it with item i.
				currentGroup.clear();
			}
		}
	}
	
	/**
	 * Returns the events that have to be reported to the next day because they end on a later day.
	 */
	private ArrayList<GBEvent> getEventsToRepeat (List<GBEvent> events, GBEvent refEvent){
		ArrayList<GBEvent> eventsToRepeat = new ArrayList<GBEvent>();
		for (GBEvent event : events) {
			if (weHaveToRepeatThisEvent(event, refEvent))
				eventsToRepeat.add(event);
		}
		return eventsToRepeat;
	}
	
	/**
	 * We consider that we have to report an event if its endDate is later than refEvent startDate.
	 * Only day, month and year are taken into account. So it is possible that endDate is after midnight and before startDate (sortDate)
	 */
	@SuppressWarnings("deprecation")
	private boolean weHaveToRepeatThisEvent (GBEvent eventToReport, GBEvent refEvent){
		// All-day events are never repeated. A timed event repeats only when it ends after the
		// next group's first sort date and on another calendar day in local time.
		boolean needsRepeat = false;
		if (!eventToReport.isAllDay()){
			Date eventToReportEndDate = eventToReport.getDateObject(eventToReport.getEndDate());
			Date refEventDate = refEvent.getDateObject(refEvent.getSortDate());
			// The deprecated getters compare year, month and day of month separately, so an end
			// time a few minutes past the reference but on the same day does not count.
			if (eventToReportEndDate.after(refEventDate) && // Its endDate is after startDate of current day
					(eventToReportEndDate.getYear() != refEventDate.getYear() ||
					eventToReportEndDate.getMonth() != refEventDate.getMonth() || 
					eventToReportEndDate.getDate() != refEventDate.getDate())) 
				// Not the same day, month or year (both dates are supposed to be the same at 0 o'clock...)
				needsRepeat = true;
		}
		return needsRepeat;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No object is returned. Callers get the event through
		// getGbeventWithGroupAndChildPositions.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 5 gives id 205. hasStableIds reports these ids as stable.
		return groupPosition*100 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View cell, ViewGroup parent) {
		// A recycled cell keeps the styling from its first initUI call, so only refresh runs for
		// reused views.
		if (cell == null) {
			cell = new EventListClassicCell(mContext);
			((EventListClassicCell)cell).initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, 
					mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, 
					mSubtitleColor, mCellBackgroundColor, mThumbFormat, mThumbPosition, 
					mCesureOffset, mBorderColor, mDividerType, mDividerColor, 0, null, mTimelineColor, 0,
					mTimelineTypeface, mIsRtl);
			showBorder=mBorderColor!=0;
		}

		((EventListClassicCell) cell).refresh(mGroupLists.get(groupPosition).get(childPosition), mDefaultIcon, false);
		// The bottom border is drawn only under the last child of the last group, which closes the
		// list's outline.
		if(showBorder){
			((EventListClassicCell) cell).showBorders(true, false, true, isLastChild&&groupPosition==mGroupLists.size()-1);
		}
		((EventListClassicCell) cell).showDivider(true);

		return cell;
	}
	
	public GBEvent getGbeventWithGroupAndChildPositions(int groupPosition, int childPosition){
		return mGroupLists.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupLists.get(groupPosition).size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mGroupLists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public int getGroupType (int groupPosition){
		// Two view types keep the header cell from being recycled as a date cell and the reverse.
		return groupPosition==0 ? 0 : 1;
	}
	
	@Override
	public int getGroupTypeCount(){
		return 2;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View cell, ViewGroup parent) {
		GBLog.d("EXPANDABLE_ADAPTER", "gettingGROUPE VIEW " + groupPosition);
		if (groupPosition == 0) {
			if (cell == null) {
				// The header view belongs to the fragment and is only placed here. Group 0 has no
				// children, so expanding it shows nothing.
				cell = eventListExpandable.mFirstCell;
				
				Resources res = mContext.getResources();
				int height = res.getDimensionPixelSize(R.dimen.navbar_height);
				SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
				// Extra height is added for the category bar only when subsections are on and
				// there is more than one. For any other template only the navbar height is used.
				if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1){
					if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
						height += res.getDimensionPixelSize(R.dimen.circleband_height);
					else if (template == SettingsConstants.CategoryTemplate.PAGER)
						height += res.getDimensionPixelSize(R.dimen.category_pager_height);
					else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
						height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
				}
				
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				
			}
		}
		else{
			
			if (cell == null) {
				cell = new EventListExpandableDateCell(mContext);
				((EventListExpandableDateCell) cell).initUI(mContext, mTimelineTypeface, mTimelineColor,
						mTimelineSelectedColor, mTimelineInfosTypeface, mTimelineInfosColor, mTimelineInfosSelectedColor,
						mCellBackgroundColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor);
				
			}
			
			// The header shows the group's last event. Repeated events are placed at the front, so
			// this is the day's own event.
			int lastEventWithThisDatePosition = mGroupLists.get(groupPosition).size() - 1;
			((EventListExpandableDateCell) cell).refresh(mGroupLists.get(groupPosition).get(lastEventWithThisDatePosition),
					isExpanded);
			// The top border is drawn only on the first date group, and the bottom border only on
			// the last group while it is collapsed, since its children close the outline
			// otherwise.
			if (showBorder){
				((EventListExpandableDateCell) cell).showBorders(true, groupPosition == 1, true, groupPosition == mGroupLists.size() - 1
						&& !isExpanded);
			}
			((EventListExpandableDateCell) cell).showDivider(groupPosition != 0 && !isExpanded);
		}

		return cell;
	}

	@Override
	public boolean hasStableIds() {
		// Child ids come from positions, so they stay stable only while refreshDateGroups is not
		// rerun.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
