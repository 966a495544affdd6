/*
 * Shows a section's events in an expandable list whose groups come from
 * EventsListExpandableAdapter, and opens a detail screen when an event row is tapped. onCreateView
 * wires the pull-to-refresh layout, the adapter and the click listeners, then asks DataManager for
 * items with this fragment as the callback target. itemsRetrieved fills mListItems, drops events
 * that ended before today, sorts them, rebuilds the date groups and applies the configured start
 * expansion. It replaces the list on a refresh or first load and appends on load-more.
 * itemsNotRetrieved hides the active indicator and, when the app is deactivated, swaps in the
 * gone-fishing adapter until a later success restores the event adapter.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.adapters.EventsListExpandableAdapter;
import com.obvizo.v2.adapters.ExpandableListGoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventListExpandable extends SimpleMulticatListFragment {
   
   private static final String TAG = EventListExpandable.class.getSimpleName();

   private ExpandableListView eventsList;
   private EventsListExpandableAdapter adapter;
   private PullToRefreshLayout pullLayout;
   /**
    * Read from the section settings in onCreateView; decides in manageOnGroupClick how one group
    * tap affects the other groups.
    */
   private SettingsConstants.ExpandableMode mExpandableMode;
   /**
    * Read in onCreateView; picks which groups itemsRetrieved expands after a fresh load and
    * whether groups added by load-more open.
    */
   private SettingsConstants.StartExpandableMode mStartExpandableMode;
   /**
    * Placeholder adapter installed by processExpandableGoneFishing and replaced again by
    * unlockExpandableFromGoneFishing.
    */
   private ExpandableListGoneFishingAdapter mExpandableGoneFishingAdapter;
   
   /**
    * Backing list of events, exposed through getmListItems; the event adapter is built with a
    * reference to this fragment.
    */
   private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);

   public EventListExpandable() {
   }

   public EventListExpandable(String pSectionId, int pSubsectionIndex) {
      super(pSectionId, pSubsectionIndex);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mExpandableGoneFishingAdapter = new ExpandableListGoneFishingAdapter(getActivity(), mSectionId);
      
      View v = super.onCreateView(inflater, container, savedInstanceState);
      // The base class builds the outer view; the list layout is attached into its content view.
      inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
      
      mStartExpandableMode = Settings.getGbsettingsSectionsStartexpandablemode(mSectionId);
      mExpandableMode = Settings.getGbsettingsSectionsExpandablemode(mSectionId);
    
      final int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
      final int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
      final int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
      final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
      final View underNavBarRef = mFirstCell;
      
      pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
      // initUI builds the ExpandableListView inside the pull layout and returns it, so eventsList
      // is only usable after this call.
      eventsList = (ExpandableListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.EXPANDABLE_LISTVIEW, 
             marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
      eventsList.setGroupIndicator(null);
      ((RelativeLayout.LayoutParams) eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
      eventsList.setPadding(0, marginTop, 0, marginBottom);
      
      adapter = new EventsListExpandableAdapter(this, getActivity(), mSectionId);
      eventsList.setAdapter(adapter);
      eventsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
         
         public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            manageOnGroupClick(parent, groupPosition, false);
            // Returning true marks the click as handled, so the list does not run its own toggle
            // on top of manageOnGroupClick.
            return true;
         }
      });
      
      eventsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
         
         @Override
         public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
               long id) {
            
            Intent i;
            // The banner template opens EventDetailMapActivity; the classic template and any other
            // value open EventDetailActivity.
            SettingsConstants.TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
            if(templateType == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC) {
               i = new Intent(getActivity(), EventDetailActivity.class);
            } else if (templateType == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER) {
               i = new Intent(getActivity(), EventDetailMapActivity.class);
            } else {
               i = new Intent(getActivity(), EventDetailActivity.class);
            }

            // The detail screen gets a one-element list holding only the tapped event, plus the
            // section id.
            ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);
            eventClicked.add(adapter.getGbeventWithGroupAndChildPositions(groupPosition, childPosition));
            i.putParcelableArrayListExtra("items", eventClicked);
            i.putExtra("sectionIndex", mSectionId);
            Activity a = getActivity();
            // Started through the fragment so the result comes back to this fragment under request
            // code 555.
            EventListExpandable.this.startActivityForResult(i, 555);
            a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            
            return true;
         }
      });
      
      GBLog.d(TAG, "mSubsectionIndex = " + mSubsectionIndex);
      // Initial load; the answer arrives through itemsRetrieved or itemsNotRetrieved.
      DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
      
      return v;
   }
   
   @Override
   public void itemsNotRetrieved() {
      if(pullLayout.isPtrRefreshed()) {
         pullLayout.hidePullToRefresh(false);
      } else if (pullLayout.isRtlmRefreshed()) {
         pullLayout.hideReleaseToLoadMore();
      }
      
      // When the app is deactivated, paging stops and the list shows the gone-fishing adapter
      // instead of events.
      if(DataManager.instance().isAppDeactivate()) {
         pullLayout.setNoMore(true);
         processExpandableGoneFishing();
      }
   }

   @Override
   public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer) {
      // Captured before the indicators are hidden below: a load-more is a pending
      // release-to-load-more with no pull-to-refresh.
      final boolean loadingMore = !pullLayout.isPtrRefreshed() && pullLayout.isRtlmRefreshed();
      // Group count before merging, so only groups added by a load-more get expanded later.
      final int shownGroups = adapter.getGroupCount();
      unlockExpandableFromGoneFishing();
      // Pull-to-refresh and a plain load replace the list; load-more keeps the existing items and
      // appends.
      if(pullLayout.isPtrRefreshed()){
         pullLayout.hidePullToRefresh(true);
         getmListItems().clear();
      }else if (pullLayout.isRtlmRefreshed()) {
         pullLayout.hideReleaseToLoadMore();
      }else{
         getmListItems().clear();
      }
      
      mNextPage = itemsContainer.nextPage;
      
      // A null next page turns load-more off.
      pullLayout.setNoMore(mNextPage == null);

      // The double cast through the raw Collection type adds the container's items with no
      // compile-time element check.
      getmListItems().addAll((Collection<? extends GBEvent>) (Collection) itemsContainer.items);
      
      removeOldEvents();

      Collections.sort(getmListItems());

      // Groups are rebuilt from the sorted list before notifying, so the view sees the new group
      // count.
      adapter.refreshDateGroups();
      adapter.notifyDataSetChanged();
      
      // Start expansion applies only to a non-empty fresh load; on load-more, groups already shown
      // keep their state.
      if(getmListItems().size() != 0 && !loadingMore) {
         switch (mStartExpandableMode) {
         case NONE_OPENED:
            openOrCloseAllGroups(false);
            break;
            
         case ALL_OPENED:
            openOrCloseAllGroups(true);
            break;
             
         default:
            openOrCloseAllGroups(false);
            // Default mode collapses every group from index 1, then expands only group 1.
            eventsList.expandGroup(1);
            break;
         }
      } else if (loadingMore && mStartExpandableMode == SettingsConstants.StartExpandableMode.ALL_OPENED) {
         // Example: 3 groups before a load-more and 5 after expands groups 3 and 4 only.
         for (int i = shownGroups; i < adapter.getGroupCount(); i++) {
            eventsList.expandGroup(i);
         }
      }
   }
   
   /**
    * Removes events whose start and end both fall before today at 00:01, so events that began
    * earlier but still run today stay.
    */
   private void removeOldEvents(){
      // Example: at 15:42:10 this becomes today 00:01:10, since seconds and milliseconds are kept.
      // An event from yesterday 20:00 to 23:00 is removed; one from yesterday 20:00 to today 02:00
      // stays.
      Date startOfDay = new Date() ;
      startOfDay.setHours(0);
      startOfDay.setMinutes(1);

      GBEvent event;
      // Walking backwards keeps remove(i) from shifting elements not yet visited.
      for (int i = getmListItems().size() - 1 ; i >= 0 ; i--){
         event = getmListItems().get(i);
         if (event.getDateObject(event.getDate()).before(startOfDay) && event.getDateObject(event.getEndDate()).before(startOfDay)){
            getmListItems().remove(i);
         }
      }
   }

   public ArrayList<GBEvent> getmListItems() {
      return mListItems;
   }

   /**
    * Group 0 is never expanded or collapsed here; the loop starts at index 1.
    */
   private void openOrCloseAllGroups(boolean doOpen) {
      int length = adapter.getGroupCount();

      for (int i = 1; i < length; i++) {
         if (doOpen) {
            eventsList.expandGroup(i);
         } else {
            eventsList.collapseGroup(i);
         }
      }
   }

   /**
    * With forbideClose true, an expanded group falls into the opening branch instead of being
    * closed.
    */
   private void manageOnGroupClick(ExpandableListView parent, int groupPosition, boolean forbideClose) {

      if (parent.isGroupExpanded(groupPosition) && forbideClose == false) {
         if(mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL) {
            // In open-all mode, closing any expanded group collapses all groups from index 1.
            openOrCloseAllGroups(false);
         } else {
            parent.collapseGroup(groupPosition);
         }
      } else {
         if(mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL) {
            openOrCloseAllGroups(true);
         } else if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_CLOSE_OTHERS) {
            // Collapses the others first, so the tapped one is the only group from index 1 left
            // open.
            openOrCloseAllGroups(false);
            parent.expandGroup(groupPosition);
         } else {
            parent.expandGroup(groupPosition);
         }
      }
   }
   
   /**
    * Disables paging, shows the gone-fishing adapter and clears DataManager's item cache.
    */
   private void processExpandableGoneFishing() {
      pullLayout.setNoMore(true);
      eventsList.setAdapter(mExpandableGoneFishingAdapter);
      
      DataManager.instance().clearItemsCache();
   }
   
   private void unlockExpandableFromGoneFishing() {
      if (eventsList.getExpandableListAdapter() != adapter) {
         eventsList.setAdapter(adapter);
      }
      adapter.notifyDataSetChanged();
   }
}
