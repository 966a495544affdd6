/*
 * Checks location handling: a places section whose URL holds a [GEOLOC] placeholder, listed
 * nearest first, and the single fix request of GBGeolocManager with its time out. setUp starts the
 * backend, resets the geoloc state and lets only the GPS provider report, so the listener counts
 * seen on the shadow location manager come from the requests under test.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.fragments.map.MapListFragment;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeolocTest {

	private TestBackend backend;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// GBGeolocManager is reached through getInstance, so its state is reset for each test.
		Sections.resetGeoloc();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		locations = shadowOf(lm);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The network provider is off, so each location request adds at most one GPS listener.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static Location at(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(10);
		// Stamped with the current time so the fix is recent when it is read.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void placesNearTheDeviceComeFirst() throws Exception {
		backend.file("sections/places.json", Sections.places(12));
		// The fix is known before the section opens, so it can fill the URL's placeholder.
		locations.simulateLocation(at(56, 13));
		JSONObject s = Sections.shippedSettings();
		// The backend's places answer is expected to be ordered by distance to the fix at 56, 13.
		Sections.section(s, "places").getJSONObject("content").put("url", "https://app.appbuilder.example/apiv3/getLastItems/places/?geoloc=[GEOLOC]");
		Sections.load(s);
		final SwipeActivity a = Sections.open("places");
		TestBackend.waitFor(() -> {
			MapsListClassic list = Sections.find(a, MapsListClassic.class);
			// The first page holds 10 of the 12 places.
			return list != null && list.getmListItems().size() == 10;
		});
		final MapsListClassic list = Sections.find(a, MapsListClassic.class);
		// p11 is at 56,13, then p10, p9, ...
		assertEquals("p11", list.getmListItems().get(0).getId());
		assertEquals("p2", list.getmListItems().get(9).getId());
		assertEquals("p11", Sections.mapWithMarkers(a, MapListFragment.class).getMap().getMarkers().get(0).getTitle());

		// the next page, pulled up at the end of the list, is asked near the device too
		((PullToRefreshLayout) list.getView().findViewById(R.id.items_list)).onPullUp(2000, false);
		TestBackend.waitFor(() -> list.getmListItems().size() == 12);
		assertEquals("p1", list.getmListItems().get(10).getId());
		assertEquals("p0", list.getmListItems().get(11).getId());
	}

	@Test
	public void locationThatTimesOut() throws Exception {
		GBGeolocManager geoloc = GBGeolocManager.getInstance();
		// nothing known: one fix is asked for, once
		assertNull(geoloc.getLastLocation());
		// A second call while the first request is pending adds no listener.
		assertNull(geoloc.getLastLocation());
		assertEquals(1, locations.getLocationUpdateListeners().size());

		// none before the time out: the request ends, and the next call asks again
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(1, locations.getLocationUpdateListeners().size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, locations.getLocationUpdateListeners().size());
		// After the time out, the next call starts a new request.
		assertNull(geoloc.getLastLocation());
		assertEquals(1, locations.getLocationUpdateListeners().size());

		// a fix in time ends the request, and its time out passes without effect
		locations.simulateLocation(at(48.85, 2.35));
		ShadowLooper.idleMainLooper();
		assertEquals(0, locations.getLocationUpdateListeners().size());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(48.85, geoloc.getLastLocation().getLatitude(), 1e-6);
		assertEquals(0, locations.getLocationUpdateListeners().size());
	}
}
