/*
 * Checks the events section on a local backend: the list with its map, events with no place, the
 * detail with its calendar intent, the detail recreated, an event opened from the map, and the
 * grouping of events by day. Each test serves events as JSON, opens the section through the
 * Sections helpers and waits for the list to fill before it looks at adapters, markers or started
 * intents. setUp serves e3, e2, e1 in that order, against their dates, so that the order shown
 * proves the app sorts them.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.EventsListExpandableAdapter;
import com.obvizo.v2.adapters.EventsListMapExpandableAdapter;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.fragments.events.EventListExpandable;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.fragments.events.EventMapListFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// e1 and e2 tomorrow, e3 in three days
		backend.file("sections/events.json", "{\"items\":["
				+ Sections.event("e3", Sections.date(3, 10, 0), Sections.date(3, 12, 0), 48.87, 2.37) + ","
				+ Sections.event("e2", Sections.date(1, 14, 0), Sections.date(1, 16, 0), 48.86, 2.36) + ","
				+ Sections.event("e1", Sections.date(1, 10, 0), Sections.date(1, 12, 0), 48.85, 2.35) + "]}");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The events section with its map (AGENDA_LIST_MAP_EXPANDABLE), its events shown. */
	private SwipeActivity openEventsWithMap(String detailTemplate) throws Exception {
		// Starts from the shipped settings, turns the events section into the list-with-map
		// template with the list shown first, and sets the detail template. Callers that change
		// events.json must do it before this call, and must serve exactly three listed events, or
		// the wait times out.
		JSONObject s = Sections.shippedSettings();
		Sections.section(s, "events").put("template", "AGENDA_LIST_MAP_EXPANDABLE").put("displaylist", true).put("displaylistfirst", true);
		Sections.detail(s, "events").put("template", detailTemplate);
		Sections.load(s);
		final SwipeActivity a = Sections.open("events");
		TestBackend.waitFor(() -> {
			EventListMapExpandable list = Sections.find(a, EventListMapExpandable.class);
			return list != null && list.getmListItems().size() == 3;
		});
		return a;
	}

	@Test
	public void browseEventSectionWithItsMap() throws Exception {
		SwipeActivity a = openEventsWithMap("AGENDA_DETAIL_CLASSIC");

		ExpandableListView list = Sections.findView(Sections.find(a, EventListMapExpandable.class).getView(), ExpandableListView.class);
		// The cast holds for the AGENDA_LIST_MAP_EXPANDABLE template set in openEventsWithMap.
		EventsListMapExpandableAdapter adapter = (EventsListMapExpandableAdapter) list.getExpandableListAdapter();
		// group 0 is the space under the navbar, then one group a day, in date order, all opened
		assertEquals(3, adapter.getGroupCount());
		// Group 0 is the spacer, so tomorrow is group 1: e1 at 10:00 comes before e2 at 14:00
		// though it was served after it, and e3 in three days is group 2.
		assertEquals("e1", adapter.getGbeventWithGroupAndChildPositions(1, 0).getId());
		assertEquals("e2", adapter.getGbeventWithGroupAndChildPositions(1, 1).getId());
		assertEquals("e3", adapter.getGbeventWithGroupAndChildPositions(2, 0).getId());
		assertTrue(list.isGroupExpanded(1) && list.isGroupExpanded(2));

		EventMapListFragment map = Sections.mapWithMarkers(a, EventMapListFragment.class);
		List<Marker> markers = map.getMap().getMarkers();
		assertEquals(3, markers.size());
		// Markers follow the list's order, so e1 is first though served last.
		assertEquals("e1", markers.get(0).getTitle());
		// The expected position is built from float literals, so it equals a position that went
		// through float precision, not the doubles 48.85 and 2.35.
		assertEquals(new LatLng(48.85f, 2.35f), markers.get(0).getPosition());
	}

	/** Events without a place show in the list of the section with its map, and the map shows no marker */
	@Test
	public void eventsWithoutPlaceShowInTheListAndNotOnTheMap() throws Exception {
		// All three events have 0, 0 as coordinates, the case this test calls events without a
		// place; the list still holds three, so the wait in openEventsWithMap ends.
		backend.file("sections/events.json", "{\"items\":["
				+ Sections.event("e2", Sections.date(1, 14, 0), Sections.date(1, 16, 0), 0, 0) + ","
				+ Sections.event("e1", Sections.date(1, 10, 0), Sections.date(1, 12, 0), 0, 0) + ","
				+ Sections.event("e3", Sections.date(3, 10, 0), Sections.date(3, 12, 0), 0, 0) + "]}");
		SwipeActivity a = openEventsWithMap("AGENDA_DETAIL_CLASSIC"); // the list shows the three events
		// Runs what is still posted on the main looper, so that any marker work has happened
		// before the map is checked.
		ShadowLooper.idleMainLooper();

		assertTrue(Sections.find(a, EventMapListFragment.class).getMap().getMarkers().isEmpty());
	}

	@Test
	public void openEventWithItsMapAndAddItToTheCalendar() throws Exception {
		SwipeActivity a = openEventsWithMap("AGENDA_DETAIL_CLASSIC");
		ExpandableListView list = Sections.findView(Sections.find(a, EventListMapExpandable.class).getView(), ExpandableListView.class);
		// performItemClick takes a flat position, counting group headers and expanded children, so
		// the packed position of child 0 of group 2, which is e3, is turned into one.
		int e3 = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		list.performItemClick(null, e3, 0);

		// The detail is built from the intent that the click started, checked by nextStarted to
		// target EventDetailActivity.
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, Sections.nextStarted(a, EventDetailActivity.class))
				.setup().get();
		ShadowLooper.idleMainLooper();
		View page = Sections.currentPage(detail).getView();
		assertEquals("e3", ((TextView) page.findViewById(R.id.event_title)).getText().toString());
		assertEquals("Address e3", ((TextView) page.findViewById(R.id.event_address)).getText().toString());
		EventDetailFragment.EventMapFragment eventMap = Sections.find(detail, EventDetailFragment.EventMapFragment.class);
		assertEquals(new LatLng(48.87f, 2.37f), eventMap.getMap().getMarkers().get(0).getPosition());

		// a calendar app takes the event
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// An activity with an ACTION_EDIT filter on the calendar event type is registered so that
		// the intent the button makes has an activity to resolve to.
		ComponentName calendar = new ComponentName("com.android.calendar", "com.android.calendar.EditEventActivity");
		pm.addActivityIfNotPresent(calendar);
		IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("vnd.android.cursor.item/event");
		pm.addIntentFilterForActivity(calendar, filter);
		// the navbar's right buttons: share, then add to calendar
		((ViewGroup) detail.findViewById(R.id.template_navbar_buttons_right)).getChildAt(1).performClick();

		// The last started intent carries the event: title, place, and begin and end times.
		Intent add = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals("vnd.android.cursor.item/event", add.getType());
		assertEquals("e3", add.getStringExtra("title"));
		assertEquals("Address e3", add.getStringExtra("eventLocation"));
		// Begin and end are compared as milliseconds parsed from the very strings the backend
		// served, so the result does not depend on the time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		assertEquals(f.parse(Sections.date(3, 10, 0)).getTime(), add.getLongExtra("beginTime", 0));
		assertEquals(f.parse(Sections.date(3, 12, 0)).getTime(), add.getLongExtra("endTime", 0));
	}

	/** An event's detail, turned with the device, shows the event's map once */
	@Test
	public void eventDetailTurnedShowsItsMapOnce() throws Exception {
		SwipeActivity a = openEventsWithMap("AGENDA_DETAIL_CLASSIC");
		ExpandableListView list = Sections.findView(Sections.find(a, EventListMapExpandable.class).getView(), ExpandableListView.class);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		ActivityController<EventDetailActivity> detail = Robolectric.buildActivity(EventDetailActivity.class,
				Sections.nextStarted(a, EventDetailActivity.class)).setup();
		ShadowLooper.idleMainLooper();

		// Recreating stands for a turn of the device; the activity's fragments and the current
		// page's child fragments are then pooled, and exactly one event map among them shows that
		// the map was not added again.
		detail.recreate();
		ShadowLooper.idleMainLooper();
		Fragment page = Sections.currentPage(detail.get());
		List<Fragment> fragments = new ArrayList<Fragment>(detail.get().getSupportFragmentManager().getFragments());
		// The page's child list is added only when it is there.
		if (page.getChildFragmentManager().getFragments() != null) {
			fragments.addAll(page.getChildFragmentManager().getFragments());
		}
		assertEquals(1, fragments.stream().filter(f -> f instanceof EventDetailFragment.EventMapFragment).count());
	}

	@Test
	public void openEventFromTheMapWithTheMapAsBanner() throws Exception {
		// With the banner detail template, a tap on a marker's info window opens
		// EventDetailMapActivity; marker 1 is e2, as markers are in date order e1, e2, e3.
		SwipeActivity a = openEventsWithMap("AGENDA_DETAIL_BANNER");
		EventMapListFragment map = Sections.mapWithMarkers(a, EventMapListFragment.class);
		map.getMap().getMarkers().get(1).showInfoWindow();
		Sections.tapInfoWindow(map);

		EventDetailMapActivity detail = Robolectric.buildActivity(EventDetailMapActivity.class,
				Sections.nextStarted(a, EventDetailMapActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		Fragment page = Sections.currentPage(detail);
		assertEquals("e2", ((TextView) page.getView().findViewById(R.id.event_title)).getText().toString());
		// the event's map comes first, over the detail
		ViewGroup root = (ViewGroup) page.getView().findViewById(R.id.event_detail_root);
		EventDetailFragment.EventMapFragment eventMap = Sections.find(detail, EventDetailFragment.EventMapFragment.class);
		// The map's container is the first child of the detail root, which puts it over the
		// detail.
		assertEquals(root.getChildAt(0), eventMap.getView().getParent());
		assertEquals(new LatLng(48.86f, 2.36f), eventMap.getMap().getMarkers().get(0).getPosition());
	}

	@Test
	public void eventsAreGroupedByDate() throws Exception {
		// Seven events served out of order around today: past ended two days ago, ongoing runs
		// from two days ago to day 2, untilToday from yesterday evening to today 23:55, and long
		// from day 3 to day 5.
		backend.file("sections/events.json", "{\"items\":["
				+ Sections.event("past", Sections.date(-3, 10, 0), Sections.date(-2, 12, 0), 0, 0) + ","
				+ Sections.event("t4", Sections.date(4, 9, 0), Sections.date(4, 10, 0), 0, 0) + ","
				+ Sections.event("long", Sections.date(3, 10, 0), Sections.date(5, 12, 0), 0, 0) + ","
				+ Sections.event("t1b", Sections.date(1, 14, 0), Sections.date(1, 16, 0), 0, 0) + ","
				+ Sections.event("t1a", Sections.date(1, 10, 0), Sections.date(1, 12, 0), 0, 0) + ","
				+ Sections.event("untilToday", Sections.date(-1, 20, 0), Sections.date(0, 23, 55), 0, 0) + ","
				+ Sections.event("ongoing", Sections.date(-2, 10, 0), Sections.date(2, 12, 0), 0, 0) + "]}");
		// the shipped events section (AGENDA_LIST_EXPANDABLE), events that go on over days repeated
		JSONObject s = Sections.shippedSettings();
		// repeatevents lists an event again on later days while it goes on.
		Sections.section(s, "events").put("repeatevents", true);
		Sections.load(s);
		final SwipeActivity a = Sections.open("events");
		TestBackend.waitFor(() -> {
			EventListExpandable list = Sections.find(a, EventListExpandable.class);
			// The wait is on a non-empty list, not a count, as repeats change how many rows there
			// are.
			return list != null && list.getmListItems().size() > 0;
		});
		ExpandableListView list = Sections.findView(Sections.find(a, EventListExpandable.class).getView(), ExpandableListView.class);
		EventsListExpandableAdapter adapter = (EventsListExpandableAdapter) list.getExpandableListAdapter();

		// the past event is gone; what began before today and goes on is listed today; an event that goes on
		// over the next days is listed again on the next day that has events
		List<List<String>> groups = new ArrayList<List<String>>();
		// Starts at 1 to skip the spacer group 0.
		for (int g = 1; g < adapter.getGroupCount(); g++) {
			List<String> group = new ArrayList<String>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				group.add(adapter.getGbeventWithGroupAndChildPositions(g, c).getId());
			}
			groups.add(group);
		}
		// Traced: today has ongoing and untilToday; day 1 has ongoing again with t1a and t1b; day
		// 3 has long; day 4 has long and t4. Day 2 and day 5 have no group, though ongoing ends on
		// day 2 and long on day 5, because no event begins on them; past is dropped.
		assertEquals(Arrays.asList(Arrays.asList("ongoing", "untilToday"), Arrays.asList("ongoing", "t1a", "t1b"),
				Arrays.asList("long"), Arrays.asList("long", "t4")), groups);

		// the day of a group is the one its last event is listed under: today for an event begun yesterday
		assertEquals(new SimpleDateFormat("dd", Locale.US).format(new Date()), dayOfGroup(adapter, list, 1));
		// Group 2 must show the day of date(1, ...), that is tomorrow.
		assertEquals(new SimpleDateFormat("dd", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
				.parse(Sections.date(1, 10, 0))), dayOfGroup(adapter, list, 2));
	}

	/**
	 * Builds the group's header view anew through the adapter, with no view to reuse, and reads
	 * its day number text.
	 */
	private static String dayOfGroup(ExpandableListAdapter adapter, ExpandableListView list, int group) {
		View cell = adapter.getGroupView(group, true, null, list);
		return ((TextView) cell.findViewById(R.id.event_number_day)).getText().toString();
	}
}
