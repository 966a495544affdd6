/*
 * Turns the event list held by the owning EventListMapExpandable fragment into date groups for an
 * expandable list, and renders each group as a date header with its events as children. The
 * constructor reads all styling for the section from Settings once, and the cell-building methods
 * pass those values to new cells. refreshDateGroups must run before the list is shown and again
 * whenever the fragment's items change. It rebuilds mGroupLists, which every count, id and view
 * method reads. Group 0 is always an empty slot showing the fragment's first cell, so real date
 * groups start at position 1.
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
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.EventListClassicCell;
import com.obvizo.v2.views.cells.EventListExpandableDateCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsListMapExpandableAdapter extends BaseExpandableListAdapter {

	private Context c;
	private boolean mIsRtl = false;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private boolean mShowThumb;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;
	private int mCellBackgroundColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private Bitmap mDefaultIcon;
	private int mCesureOffset;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private int mTimelineBackgroundSelectedColor;
	private Typeface mTimelineTypeface;
	private int mTimelineColor;
	private int mTimelineInfosSelectedColor;
	private int mTimelineInfosColor;
	private Typeface mTimelineInfosTypeface;
	private int mTimelineSelectedColor;
	/**
	 * Set only in getChildView when a child cell is first built, so group headers drawn before any
	 * child exists still see false.
	 */
	private boolean showBorder;
	protected String mSectionId;
	private boolean mRepeatEvents = false;
	
	/**
	 * Index 0 is the empty header slot, and every later group holds at least one event; stays
	 * empty, with zero groups, until refreshDateGroups first runs.
	 */
	private List<List<GBEvent>> mGroupLists = new ArrayList<List<GBEvent>>();
	private final EventListMapExpandable eventListExpandable;

	/**
	 * Caches every style value for the section so cell creation does no settings lookups. The list
	 * opacity is applied to both the cell background and the selected timeline background.
	 */
	public EventsListMapExpandableAdapter(EventListMapExpandable eventListMap, Context context, String sectionId) {
		eventListExpandable = eventListMap;
		c = context;
		this.mSectionId = sectionId;
		
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		
		mTimelineBackgroundSelectedColor = Settings.getGbsettingsSectionsCellselectedcolor(sectionId);
		mTimelineBackgroundSelectedColor = UiUtils.addOpacity(mTimelineBackgroundSelectedColor, opacity);
		mTimelineTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(sectionId));
		mTimelineColor = Settings.getGbsettingsSectionsTimelinefontColor(sectionId);
		
		mTimelineInfosSelectedColor = Settings.getGbsettingsSectionsInfostimelineoncolor(sectionId);
		mTimelineInfosColor = Settings.getGbsettingsSectionsInfostimelinefontColor(sectionId);
		mTimelineInfosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsInfostimelinefontUrl(sectionId));
		
		mTimelineSelectedColor = Settings.getGbsettingsSectionsTimelineoncolor(sectionId);
		
		mRepeatEvents = Settings.getGbsettingsSectionsRepeatevents(sectionId);
		
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}
	
	
	
	
	/**
	 * Walks the items one step behind: iteration i decides whether item i joins the group that
	 * already holds item i-1. Example with A past, B today, C and D tomorrow with the same
	 * when-string, and E later: the result is [], [A,B], [C,D], [E].
	 */
	public void refreshDateGroups() {
		mGroupLists.clear();		
		
		// Reserves group 0 for the header cell, even when there are no items.
		mGroupLists.add(new ArrayList<GBEvent>(0));
		
		int itemsListSize = eventListExpandable.getmListItems().size();
		
		// With no items only the header group remains, so the loop below never has to handle an
		// empty list.
		if (itemsListSize == 0)
			return;
			
		
		Date now = new Date();
		List<GBEvent> currentGroup = new ArrayList<GBEvent>();
		List<GBEvent> groupToReport = new ArrayList<GBEvent>();
		boolean isStillAtTheSameDate = true;		
		
		// Runs one step past the last index so the final iteration can seed and close the last
		// group. Iteration 0 does nothing because every branch needs i > 0.
		for (int i=0; i <= itemsListSize;i++)
		{
			//a new group starts with the events to repeat (if any) followed by the previous event
			if (i > 0 && currentGroup.isEmpty())
			{
				if (mRepeatEvents && !groupToReport.isEmpty()) {
					currentGroup.addAll(groupToReport);
					groupToReport.clear();
				}
				
				// Item i-1 is the event that broke the previous group, or item 0 on the first
				// pass, so it opens the new group.
				currentGroup.add(eventListExpandable.getmListItems().get(i-1));
			}
			
			if (i > 0 && i < itemsListSize)
			{
				GBEvent currentEvent = eventListExpandable.getmListItems().get(i);
				
				// Any event already started or falling today joins the current group, as does one
				// whose when-string matches its predecessor's. Only a later event with a different
				// when-string starts a new group.
				if (	currentEvent.getDateObject(currentEvent.getSortDate()).before(now) 
						||
						DateUtils.isToday(currentEvent.getDateObject(currentEvent.getSortDate()).getTime())
						||
						eventListExpandable.getmListItems().get(i-1).getWhenString().equals(currentEvent.getWhenString()) ) {
					isStillAtTheSameDate = true;
				}
				else {
					isStillAtTheSameDate = false;
				}
				
				if (isStillAtTheSameDate)//the event is in the current date group
					currentGroup.add(currentEvent);							
			}
			
			//the event is not in the current date group : create a new group
			if (!isStillAtTheSameDate || i == itemsListSize) {
				// Stores a copy because currentGroup is cleared and reused right after.
				mGroupLists.add(new ArrayList<GBEvent>(currentGroup));
				
				// Events still running on the day of the event that broke the group are carried
				// into the next group ahead of it. They are recomputed from that group in turn, so
				// a multi-day event can carry across several groups.
				if (mRepeatEvents && i < itemsListSize)
					groupToReport = getEventsToRepeat(currentGroup, eventListExpandable.getmListItems().get(i));	
				
				currentGroup.clear();
			}
		}					
	}
	
	
	/**
	 * Keeps the order of the given group.
	 */
	private ArrayList<GBEvent> getEventsToRepeat(List<GBEvent> events, GBEvent refEvent) {
		ArrayList<GBEvent> eventsToRepeat = new ArrayList<GBEvent>();
		
		for (GBEvent e : events) {
			if (weHaveToRepeatThisEvent(e, refEvent))
				eventsToRepeat.add(e);
		}				
		
		return eventsToRepeat;
	}
	
	/**
	 * All-day events are never repeated. A timed event is repeated only if it ends after the
	 * reference event's sort date and on a different calendar day. For example, an event ending
	 * the next day at 10:00 is repeated when the reference starts at 09:00 the day before.
	 */
	private boolean weHaveToRepeatThisEvent(GBEvent gbEvent, GBEvent refEvent) {
		boolean weHaveTo = false;
		
		if (!gbEvent.isAllDay()) {
			Date gbeventEndDate = gbEvent.getDateObject(gbEvent.getEndDate());
			Date refDate = refEvent.getDateObject(refEvent.getSortDate());
			
			// The deprecated Date getters compare year, month and day in the default time zone.
			if (	gbeventEndDate.after(refDate)
					&& (gbeventEndDate.getYear() != refDate.getYear() 
							|| gbeventEndDate.getMonth() != refDate.getMonth() || gbeventEndDate.getDate() != refDate.getDate() )
				){
				weHaveTo = true;
			}
		}
		
		return weHaveTo;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {		
		// Returns no object; the event for a position comes from
		// getGbeventWithGroupAndChildPositions.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {	
		// Packs both positions into one number, so group 2, child 5 gives 205.
		return (groupPosition*100 + childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			EventListClassicCell cell = new EventListClassicCell(c);
			cell.initUI(	c,
					mShowInfos,
					mShowSummary,
					mShowThumb,
					mTitleTypeface,
					mTitleSize,
					mTitleColor,
					mSubtitleTypeface,
					mSubtitleSize,
					mSubtitleColor,
					mCellBackgroundColor,
					mThumbFormat,
					mThumbPosition,
					mCesureOffset,
					mBorderColor,
					mDividerType,
					mDividerColor,
					0,
					null,
					mTimelineColor,
					0,
					mTimelineTypeface, mIsRtl);
			// mBorderColor is fixed after construction, so setting this once a cell is created is
			// enough for later calls.
			showBorder = mBorderColor != 0;
			convertView = cell;
		}
		
		((EventListClassicCell)convertView).refresh(	mGroupLists.get(groupPosition).get(childPosition),
														mDefaultIcon,
														false);
		
		// The last flag is true only for the last child of the last group.
		if(showBorder) {
			((EventListClassicCell)convertView).showBorders(	true,
					false,
					true,
					isLastChild && groupPosition == mGroupLists.size()-1);
		}
		((EventListClassicCell)convertView).showDivider(true);
		
		return convertView;
	}

	public GBEvent getGbeventWithGroupAndChildPositions(int groupPosition, int childPosition) {
		return mGroupLists.get(groupPosition).get(childPosition);
	}


	@Override
	public int getGroupType(int groupPosition) {
		int typeForFirstItem = 0;
		// Two view types keep recycling from handing a date cell to the header slot, or the header
		// to a date group.
		return (groupPosition == 0) ? typeForFirstItem : 1 ;
	}
	
	@Override
	public int getGroupTypeCount() {
		return 2;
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GBLog.d("EXPANDABLE_ADAPTER", "gettingGROUPE VIEW "+groupPosition);
		
		if (groupPosition == 0) {
			if (convertView == null) {
				// Reuses the fragment's own first cell as the header view rather than building
				// one.
				convertView = eventListExpandable.mFirstCell;
				
	        	Resources res = c.getResources();
	        	int height = res.getDimensionPixelSize(R.dimen.navbar_height);
	        	
	        	SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
	        	
	        	// The header grows by the category control's height only when more than one
	        	// subsection is enabled, and only for the three listed templates; other templates
	        	// keep the navbar height alone.
	        	if ((Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)) && (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)) {
					if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
						height += res.getDimensionPixelSize(R.dimen.circleband_height);
					} else if (template == SettingsConstants.CategoryTemplate.PAGER) {
						height += res.getDimensionPixelSize(R.dimen.category_pager_height);
					} else if (template == SettingsConstants.CategoryTemplate.DROPDOWN) {
						height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
					}
				} 
	        	
	        	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			}
		}
		else {
			if(convertView == null) {
				EventListExpandableDateCell cell = new EventListExpandableDateCell(c);
				cell.initUI(c,
						   mTimelineTypeface, 
						   mTimelineColor, 
						   mTimelineSelectedColor,
						   mTimelineInfosTypeface,
						   mTimelineInfosColor,
						   mTimelineInfosSelectedColor,
						   mCellBackgroundColor,
						   mCellBackgroundColor,
						   mBorderColor,
						   mDividerType,
						   mDividerColor);
				convertView = cell;
			}
			
			// Groups after 0 are never empty, so this index is at least 0. The header shows the
			// group's last event.
			int lastEventWithThisDatePosition = mGroupLists.get(groupPosition).size()-1;
			((EventListExpandableDateCell) convertView).refresh(mGroupLists.get(groupPosition).get(lastEventWithThisDatePosition), isExpanded);
			
			if(showBorder) {
				((EventListExpandableDateCell) convertView).showBorders(	true, 
																			groupPosition == 1,
																			true, 
																			groupPosition == mGroupLists.size()-1 && !isExpanded);
			}
			
			((EventListExpandableDateCell) convertView).showDivider(groupPosition!= 0 && !isExpanded);
		}
		
		
		return convertView;
	}


	@Override
	public boolean hasStableIds() {
		// Ids come straight from positions, so they stay stable only until refreshDateGroups
		// reshapes the groups.
		return true;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


}
