/*
 * Tests the places and map sections on Google Maps: a list next to a map of markers, and a row tap
 * or an info-window tap that opens the place's detail. Each test gets a TestBackend serving the
 * same three places for both section ids. openPlaces sets the places section's template in the
 * shipped settings, loads them, opens the section and waits until the list is filled. tapPlace
 * clicks a row and builds the detail activity from the intent it started, and title checks that
 * the detail page is drawn before it reads the title.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.map.MapListFragment;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.sections.SectionTestBase;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		backend.file("sections/places.json", Sections.places(3));
		// The map section is served the same three places as the places section.
		backend.file("sections/map.json", Sections.places(3));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The places section (MAPS_DISTANT) in the template given, its places listed. */
	private SwipeActivity openPlaces(String template, final Class<? extends Fragment> listType) throws Exception {
		JSONObject s = Sections.shippedSettings();
		// The template picks which list fragment the section shows, MapsListClassic or
		// MapsListGrid.
		Sections.section(s, "places").put("template", template);
		Sections.load(s);
		final SwipeActivity a = Sections.open("places");
		TestBackend.waitFor(() -> {
			Fragment list = Sections.find(a, listType);
			// Four rows: a first row for the space under the navbar, then p0 to p2.
			return list != null && Sections.findView(list.getView(), ListView.class).getAdapter().getCount() == 4;
		});
		return a;
	}

	/** Taps the place at that index of the list and opens the detail as the app does. */
	private static MapsDetailClassicActivity tapPlace(SwipeActivity a, Class<? extends Fragment> listType, int index) {
		ListView list = Sections.findView(Sections.find(a, listType).getView(), ListView.class);
		// the list's first row is the space under the navbar
		list.performItemClick(null, index + 1, 0);
		Intent intent = Sections.nextStarted(a, MapsDetailClassicActivity.class);
		MapsDetailClassicActivity detail = Robolectric.buildActivity(MapsDetailClassicActivity.class, intent).setup().get();
		// Lets the detail's pager create its page before it is read.
		ShadowLooper.idleMainLooper();
		return detail;
	}

	private static String title(MapsDetailClassicActivity detail) {
		Fragment page = Sections.currentPage(detail);
		// The page shown must be a MapsDetailFragment and must be drawn before its title is read.
		assertTrue(page instanceof MapsDetailFragment);
		SectionTestBase.assertDrawn(page.getView());
		return ((TextView) page.getView().findViewById(R.id.event_title)).getText().toString();
	}

	@Test
	public void browsePlacesAndOpenOne() throws Exception {
		SwipeActivity a = openPlaces("MAP_LIST_CLASSIC", MapsListClassic.class);
		MapsListClassic list = Sections.find(a, MapsListClassic.class);
		// getmListItems holds the places only, without the navbar row, so item 0 is p0.
		assertEquals("p0", list.getmListItems().get(0).getTitle());

		GoogleMap map = Sections.mapWithMarkers(a, MapListFragment.class).getMap();
		assertEquals(3, map.getMarkers().size());
		assertEquals("Street 2", map.getMarkers().get(2).getSnippet());
		// Markers are in place order: marker 2 is p2 at latitude 45+2 and longitude 2+2.
		assertEquals(new LatLng(47, 4), map.getMarkers().get(2).getPosition());

		MapsDetailClassicActivity detail = tapPlace(a, MapsListClassic.class, 2);
		assertEquals("p2", title(detail));
		assertEquals("Street 2", ((TextView) Sections.currentPage(detail).getView().findViewById(R.id.event_address)).getText().toString());
	}

	@Test
	public void browsePlacesAsAGridAndOpenOne() throws Exception {
		SwipeActivity a = openPlaces("MAP_LIST_GRID", MapsListGrid.class);
		assertEquals(3, Sections.mapWithMarkers(a, MapListFragment.class).getMap().getMarkers().size());
		// Index 1 clicks row 2 of the grid's list, which is p1.
		assertEquals("p1", title(tapPlace(a, MapsListGrid.class, 1)));
	}

	@Test
	public void mapSectionShowsItsPlacesAndOpensOne() throws Exception {
		// The shipped settings, unchanged, provide the map section.
		Settings.loadFromAssets();
		SwipeActivity a = Sections.open("map");
		MapListFragment mapFragment = Sections.mapWithMarkers(a, MapListFragment.class);
		GoogleMap map = mapFragment.getMap();
		assertEquals(3, map.getMarkers().size());
		// Lets the camera move that fits the markers run before the camera is read.
		ShadowLooper.idleMainLooper();
		// the camera takes in every place
		CameraPosition camera = map.getCameraPosition();
		// The places run from 45,2 to 47,4, so the camera's centre lies near 46,3; the 0.5
		// tolerance allows for how the fitted view is computed.
		assertEquals(46, camera.target.latitude, 0.5);
		assertEquals(3, camera.target.longitude, 0.5);

		map.getMarkers().get(1).showInfoWindow();
		// The shown info window is the last child of the map's view, which tapInfoWindow clicks.
		Sections.tapInfoWindow(mapFragment);
		Intent intent = Sections.nextStarted(a, MapsDetailClassicActivity.class);
		// The intent carries the marker's index, so marker 1 opens p1.
		assertEquals(1, intent.getIntExtra("selectedItem", -1));
		MapsDetailClassicActivity detail = Robolectric.buildActivity(MapsDetailClassicActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("p1", title(detail));
	}
}
