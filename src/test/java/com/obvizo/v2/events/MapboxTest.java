/*
 * Runs the places section with Mapbox enabled against a local TestBackend, which serves the map's
 * TileJSON, features, markers, marker icon and tiles for two zoom ranges, and tests both the app's
 * screens and the offline downloader. ShadowMapboxNetworkUtils sends the SDK's requests to that
 * backend. setUp starts the backend, drops the downloader and database manager singletons through
 * restart, and writes every file the map needs. The first test goes from the list to a marker's
 * tooltip and then to the detail, accepts the offer to take the map offline, and reads tiles back
 * from the saved database. The second test deletes one tile so that a download fails, then
 * restores it. A Recorder collects the downloader's callbacks from its thread, and the tests poll
 * it with TestBackend.waitFor.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.CoordinateRegion;
import com.mapbox.mapboxsdk.geometry.CoordinateSpan;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.offline.OfflineDatabaseManager;
import com.mapbox.mapboxsdk.offline.OfflineMapDatabase;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.TilesOverlay;
import com.mapbox.mapboxsdk.util.MapboxUtils;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.fragments.map.MapboxListPagerFragment;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.utils.GBMapOfflineDownloader;
import com.obvizo.v2.utils.GBMapOfflineDownloader.MBXGBMapOfflineDownloaderState;
import com.obvizo.v2.views.MapboxGBView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The places section on Mapbox (mapboxenabled, the map appbuilder.places of the app's settings), with its map's
 * tiles served by the backend stand-in under files/v4/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapboxNetworkUtils.class, instrumentedPackages = "com.mapbox.mapboxsdk.util")
public class MapboxTest {

	/**
	 * Map id used both as a path segment of every served file and as the offline database's id;
	 * the second test checks that no database file name starts with it.
	 */
	private static final String MAP = "appbuilder.places";
	/**
	 * A finished download and a failed one both report these two states in this order, as each
	 * test asserts.
	 */
	private static final MBXGBMapOfflineDownloaderState RUNNING = MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateRunning;
	private static final MBXGBMapOfflineDownloaderState AVAILABLE = MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable;

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// Done before any file is served, so each test starts with no downloader or database
		// manager held in the static fields.
		restart();
		// Places p0..p2, where place pi sits at latitude 45+i and longitude 2+i.
		backend.file("sections/places.json", Sections.places(3));
		// the map: its TileJSON (bounds west, south, east, north), features, markers, a marker's icon and its tiles
		backend.file("files/v4/" + MAP + ".json", "{\"tilejson\":\"2.0.0\",\"tiles\":[\"{{BASE_URL}}/v4/" + MAP + "/{z}/{x}/{y}.png\"],"
				+ "\"minzoom\":10,\"maxzoom\":15,\"bounds\":[2.0,45.0,2.1,45.05],\"center\":[2.05,45.025,12]}");
		backend.file("files/v4/" + MAP + "/features.json", "{\"type\":\"FeatureCollection\",\"features\":[]}");
		// A single marker at the centre of the box; its size, symbol and colour make up the icon
		// file name served on the next line, which the first test reads back through
		// markerIconURL.
		backend.file("files/v4/" + MAP + "/markers.geojson", "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":"
				+ "{\"type\":\"Point\",\"coordinates\":[2.05,45.025]},\"properties\":{\"marker-size\":\"medium\",\"marker-symbol\":\"park\",\"marker-color\":\"#ff0000\"}}]}");
		backend.file("files/v4/marker/pin-m-park+ff0000.png", "icon");
		// Zooms 10 to 12 over the whole box; they match minzoom 10 and the 10, 12 that download
		// passes.
		tiles(2.0, 45.0, 2.1, 45.05, 10, 12);
		// the region's trail, whose tiles are taken closer in
		backend.file("files/geojson/trail.json", "{\"type\":\"Feature\",\"properties\":{\"stroke\":\"#ff0000\"},\"geometry\":{\"type\":\"LineString\","
				+ "\"coordinates\":[[2.01,45.01],[2.02,45.02]]}}");
		// Only these calls serve zooms 13 to 15, and only around the trail; they match the 13, 15
		// given to beginDownloadingMapID.
		tiles(2.01, 45.01, 2.02, 45.02, 13, 15);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void browsePlacesOnMapboxOpenOneAndTakeTheMapOffline() throws Exception {
		JSONObject s = Sections.shippedSettings();
		JSONObject places = Sections.section(s, "places");
		// With this key on, the section shows a MapboxListPagerFragment holding a MapboxGBView
		// next to the list.
		places.put("mapboxenabled", true);
		// Region points are written "latitude,longitude", while the TileJSON bounds are in west,
		// south, east, north order.
		places.put("regions", new JSONArray().put(new JSONObject().put("geojsonurl", "https://app.appbuilder.example/geojson/trail.json")
				.put("boundssouthwest", "45.0,2.0").put("boundsnortheast", "45.05,2.1").put("center", "45.025,2.05")));
		Sections.load(s);
		final SwipeActivity a = Sections.open("places");
		// The list counts 4 rows: a first row for the space under the navbar, then the three
		// places.
		TestBackend.waitFor(() -> {
			MapsListClassic list = Sections.find(a, MapsListClassic.class);
			return list != null && Sections.findView(list.getView(), ListView.class).getAdapter().getCount() == 4;
		});
		final MapboxGBView map = Sections.findView(Sections.find(a, MapboxListPagerFragment.class).getView(), MapboxGBView.class);
		// The first itemized overlay holds the places, in list order: item 2 is p2 at latitude
		// 45+2 and longitude 2+2.
		ItemizedIconOverlay markers = map.getItemizedOverlays().get(0);
		assertEquals(3, markers.size());
		assertEquals("p2", markers.getItem(2).getTitle());
		assertEquals(new LatLng(47, 4), markers.getItem(2).getPoint());

		// a tap on the tooltip of a place opens it
		map.selectMarker(markers.getItem(1));
		// Selecting marker 1 shows its tooltip; a down followed by an up on the tooltip's view
		// makes a tap, which opens place p1.
		View tooltip = map.getCurrentTooltip().getView();
		tooltip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tooltip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Any other activity started earlier, such as the interstitial, is passed over.
		Intent intent = Sections.nextStarted(a, MapsDetailClassicActivity.class);
		MapsDetailClassicActivity detail = Robolectric.buildActivity(MapsDetailClassicActivity.class, intent).setup().get();
		// Lets the detail's pager create its page before the title is read.
		ShadowLooper.idleMainLooper();
		assertEquals("p1", ((TextView) Sections.currentPage(detail).getView().findViewById(R.id.event_title)).getText().toString());

		// once the trail is drawn the app offers to take the map offline (the map's bounds come from its TileJSON)
		TestBackend.waitFor(() -> {
			// ProgressDialog extends AlertDialog, so it is ruled out here. North 45.05 is
			// bounds[3] of the TileJSON, which shows the map's bounds have been loaded.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing() && map.getTileProvider().getBoundingBox().getLatNorth() == 45.05;
		});
		// Registered before the click, so the first state change is not missed.
		Recorder recorder = new Recorder();
		GBMapOfflineDownloader.getOfflineMapDownloader(a).addOfflineMapDownloaderListener(recorder);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the database is complete and the map has put on a TilesOverlay for it.
		TestBackend.waitFor(() -> recorder.completed != null && hasOfflineTiles(map));
		assertEquals(Arrays.asList(RUNNING, AVAILABLE), recorder.states);
		// Every file counted up front was written.
		assertEquals(recorder.expected, recorder.written);

		OfflineMapDatabase db = recorder.completed;
		assertEquals(MAP, db.getMapID());
		// Centre of the box at zoom 12: x = floor(182.05 / 360 × 4096) = floor(2071.32) = 2071.
		int x = tileX(2.05, 12);
		int y = tileY(45.025, 12);
		// The database is keyed by the same URL the SDK builds for the tile, at the database's own
		// image quality; its bytes must equal the text that tiles wrote.
		assertArrayEquals(bytes("tile 12/" + x + "/" + y), db.dataForURL(MapboxUtils.getMapTileURL(a, MAP, 12, x, y, db.getImageQuality())));
		// A zoom 15 tile exists only from the trail's tiles call, so this checks that the trail's
		// closer zooms were downloaded too.
		x = tileX(2.015, 15);
		y = tileY(45.015, 15);
		assertArrayEquals(bytes("tile 15/" + x + "/" + y), db.dataForURL(MapboxUtils.getMapTileURL(a, MAP, 15, x, y, db.getImageQuality())));
		assertArrayEquals(bytes("icon"), db.dataForURL(MapboxUtils.markerIconURL(a, "medium", "park", "#ff0000")));
	}

	@Test
	public void aDownloadThatFailsMidwayLeavesNoRegionAndOneThatEndsIsKept() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Centre 45.025, 2.05 with a span of 0.05 in latitude and 0.1 in longitude covers the same
		// box, 45.0 to 45.05 and 2.0 to 2.1, as the TileJSON bounds.
		CoordinateRegion region = new CoordinateRegion(new LatLng(45.025, 2.05), new CoordinateSpan(0.05, 0.1));
		// A tile that the download needs; deleting it from the backend's directory makes its
		// request fail partway through.
		File tile = new File(backend.dir, tilePath(12, tileX(2.05, 12), tileY(45.025, 12)));
		byte[] content = Files.readAllBytes(tile.toPath());
		assertTrue(tile.delete());

		Recorder failed = download(app, region);
		assertTrue(failed.failed);
		// Some files were written, but not all of them.
		assertTrue(failed.written > 0 && failed.written < failed.expected);
		assertEquals(Arrays.asList(RUNNING, AVAILABLE), failed.states);
		// No database is kept under the map id, whether checked through the downloader or by
		// database file name.
		assertFalse(GBMapOfflineDownloader.getOfflineMapDownloader(app).isMapIdAlreadyAnOfflineMapDatabase(MAP));
		for (String name : app.databaseList()) {
			assertFalse(name, name.startsWith(MAP));
		}
		// A fresh downloader, as after a restart, finds nothing either.
		restart();
		assertFalse(GBMapOfflineDownloader.getOfflineMapDownloader(app).isMapIdAlreadyAnOfflineMapDatabase(MAP));

		// with the tile served again the download ends, and the region is found after a restart
		Files.write(tile.toPath(), content);
		Recorder ended = download(app, region);
		assertEquals(ended.expected, ended.written);
		// After a restart, the completed region is still found.
		restart();
		assertTrue(GBMapOfflineDownloader.getOfflineMapDownloader(app).isMapIdAlreadyAnOfflineMapDatabase(MAP));
	}

	/** Downloads the region of the map as MapboxListPagerFragment does, and waits for the end. */
	private static Recorder download(Context app, CoordinateRegion region) throws Exception {
		// A new Recorder for each download keeps the counts of the two downloads apart.
		final Recorder recorder = new Recorder();
		GBMapOfflineDownloader downloader = GBMapOfflineDownloader.getOfflineMapDownloader(app);
		downloader.addOfflineMapDownloaderListener(recorder);
		// Zooms 10 to 12 for the region and 13 to 15 for the trail, the same ranges setUp served.
		downloader.beginDownloadingMapID(MAP, region, 10, 12, true, true, null, 13, 15);
		// Ends on either outcome, so a failed download does not leave the wait hanging.
		TestBackend.waitFor(() -> recorder.completed != null || recorder.failed);
		return recorder;
	}

	/** A new downloader and Mapbox database manager, as after a restart of the app. */
	private static void restart() throws Exception {
		clear(GBMapOfflineDownloader.class, "sOfflineMapDownloader");
		clear(OfflineDatabaseManager.class, "offlineDatabaseManager");
	}

	/**
	 * The field must be static, since it is set on a null instance.
	 */
	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The map shows its offline tiles through a TilesOverlay.
	 */
	private static boolean hasOfflineTiles(MapboxGBView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof TilesOverlay) {
				return true;
			}
		}
		return false;
	}

	/** Tiles of the box from minZ to maxZ, one more on each side. */
	private void tiles(double west, double south, double east, double north, int minZ, int maxZ) throws Exception {
		for (int z = minZ; z <= maxZ; z++) {
			// One extra column on each side. At zoom 10 both 2.0 and 2.1 fall in column 517, so
			// columns 516 to 518 are served.
			for (int x = tileX(west, z) - 1; x <= tileX(east, z) + 1; x++) {
				// Tile rows grow southward, so the loop runs from north to south. At zoom 10 the
				// box falls in row 368, so rows 367 to 369 are served, which makes nine tiles in
				// all.
				for (int y = tileY(north, z) - 1; y <= tileY(south, z) + 1; y++) {
					// Each body names its own tile, so the tests can compare exact bytes.
					backend.file(tilePath(z, x, y), "tile " + z + "/" + x + "/" + y);
				}
			}
		}
	}

	private static String tilePath(int z, int x, int y) {
		return "files/v4/" + MAP + "/" + z + "/" + x + "/" + y + ".png";
	}

	/**
	 * Standard Web Mercator tile column; for example, longitude 2.0 at zoom 10 gives floor(182 /
	 * 360 × 1024) = floor(517.69) = 517.
	 */
	private static int tileX(double longitude, int z) {
		return (int) Math.floor((longitude + 180) / 360 * (1 << z));
	}

	private static int tileY(double latitude, int z) {
		double r = Math.toRadians(latitude);
		// Web Mercator tile row; for example, latitude 45.0 at zoom 10 gives ln(1 + √2) / π ≈
		// 0.2805, then (1 − 0.2805) / 2 × 1024 ≈ 368.4, so row 368.
		return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** What the downloader tells its listeners (from its own thread). */
	private static class Recorder implements GBMapOfflineDownloader.GBMapOfflineMapDownloaderListener {
		/**
		 * The downloader's thread writes these fields while the test thread polls them, hence the
		 * synchronized add and the volatile fields.
		 */
		final List<MBXGBMapOfflineDownloaderState> states = new ArrayList<MBXGBMapOfflineDownloaderState>();
		volatile int expected;
		volatile int written;
		volatile OfflineMapDatabase completed;
		volatile boolean failed;

		@Override
		public synchronized void stateChanged(MBXGBMapOfflineDownloaderState newState) {
			states.add(newState);
		}

		@Override
		public void initialCountOfFiles(Integer numberOfFiles) {
			expected = numberOfFiles;
		}

		@Override
		public void progressUpdate(Integer numberOfFilesWritten, Integer numberOfFilesExpected) {
			// Keeps only the last count written; the expected count given here is not used.
			written = numberOfFilesWritten;
		}

		/**
		 * HTTP errors are not recorded; a failure is seen through completionOfDownloadWithErrors.
		 */
		@Override
		public void httpStatusError(Throwable error) {
		}

		@Override
		public void completionOfOfflineDatabaseMap(OfflineMapDatabase offlineMapDatabase) {
			completed = offlineMapDatabase;
		}

		@Override
		public void completionOfDownloadWithErrors() {
			failed = true;
		}
	}
}
