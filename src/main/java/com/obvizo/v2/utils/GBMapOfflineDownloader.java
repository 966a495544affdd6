/*
 * One instance per process, from getOfflineMapDownloader, lists the offline map databases found at
 * construction and those it completes later. beginDownloadingMapID is refused while mState is
 * running or the map already has a database; otherwise it sets the state to running and runs
 * download on a new thread. download gathers the urls into one ordered set, writes metadata rows
 * and an empty resource row per url into the partial database, fills each row as its file arrives,
 * then renames and registers the result or deletes it. Listeners are called over copies of the
 * listener list.
 */
package com.obvizo.v2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.constants.MapboxConstants;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.CoordinateRegion;
import com.mapbox.mapboxsdk.offline.OfflineDatabaseHandler;
import com.mapbox.mapboxsdk.offline.OfflineDatabaseManager;
import com.mapbox.mapboxsdk.offline.OfflineMapDatabase;
import com.mapbox.mapboxsdk.offline.OfflineMapURLGenerator;
import com.mapbox.mapboxsdk.util.MapboxUtils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Downloads the tiles of a Mapbox map for offline use: the tiles of a region between two zoom levels, and the
 * tiles around the paths of the map (their bounding boxes) at closer zoom levels, with the map's metadata and
 * markers when asked. The tiles go into the offline database of the map (Mapbox's format, read by
 * OfflineMapDatabase and OfflineMapTileProvider), built under a temporary name and kept only once every file
 * is downloaded. The listeners are told of the progress from the downloading thread.
 */
public class GBMapOfflineDownloader {

	private static final String TAG = GBMapOfflineDownloader.class.getSimpleName();

	/**
	 * The partial database is named by the lowercased map id plus this suffix; the constructor
	 * skips names containing partial, so leftovers of an interrupted download are not loaded.
	 */
	private static final String PARTIAL_SUFFIX = "-PARTIAL";
	/**
	 * Passed as the timeout of every request, the markers fetch included.
	 */
	private static final int HTTP_TIMEOUT = 15000;

	public enum MBXGBMapOfflineDownloaderState {
		/** A download is in progress */
		MBXGBMapOfflineDownloaderStateRunning,
		/** No download is in progress: a new one can begin */
		MBXGBMapOfflineDownloaderStateAvailable
	}

	/**
	 * Call order: stateChanged(running) on the caller's thread, then on the download thread
	 * initialCountOfFiles, a progressUpdate or httpStatusError per file fetched, and finally
	 * stateChanged(available) with one of the two completion calls.
	 */
	public interface GBMapOfflineMapDownloaderListener {
		void stateChanged(MBXGBMapOfflineDownloaderState newState);

		void initialCountOfFiles(Integer numberOfFiles);

		void progressUpdate(Integer numberOfFilesWritten, Integer numberOfFilesExpected);

		void httpStatusError(Throwable error);

		void completionOfOfflineDatabaseMap(OfflineMapDatabase offlineMapDatabase);

		void completionOfDownloadWithErrors();
	}

	/**
	 * Holds the application context, not the caller's, since the instance lives as long as the
	 * process.
	 */
	private static GBMapOfflineDownloader sOfflineMapDownloader;

	private Context mContext;
	private List<GBMapOfflineMapDownloaderListener> mListeners = new ArrayList<GBMapOfflineMapDownloaderListener>();
	private ArrayList<OfflineMapDatabase> mMutableOfflineMapDatabases = new ArrayList<OfflineMapDatabase>();
	/**
	 * Written on the download thread and read on the callers' threads, hence volatile.
	 */
	private volatile MBXGBMapOfflineDownloaderState mState = MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable;

	public static synchronized GBMapOfflineDownloader getOfflineMapDownloader(Context context) {
		if (sOfflineMapDownloader == null) {
			sOfflineMapDownloader = new GBMapOfflineDownloader(context.getApplicationContext());
		}
		return sOfflineMapDownloader;
	}

	/**
	 * Finds the offline databases already on the device
	 */
	private GBMapOfflineDownloader(Context context) {
		mContext = context;

		for (String name : mContext.databaseList()) {
			String lowerName = name.toLowerCase(Locale.US);
			// The databases folder also lists SQLite journal files; those, partial downloads and
			// databases with no mapID metadata row are skipped.
			if (lowerName.contains("partial") || lowerName.contains("journal") || !isOfflineMapDatabase(name)) {
				continue;
			}
			// The manager gets a handler for this name before the OfflineMapDatabase is built, as
			// completeDatabase does for a new download.
			OfflineDatabaseManager.getOfflineDatabaseManager(mContext).getOfflineDatabaseHandlerForMapId(name, true);
			OfflineMapDatabase db = new OfflineMapDatabase(mContext, name);
			// A database is listed only when it initializes.
			if (db.initializeDatabase()) {
				mMutableOfflineMapDatabases.add(db);
			}
		}
		GBLog.d(TAG, mMutableOfflineMapDatabases.size() + " offline map databases");
	}

	/**
	 * @return true when the database of that name holds the metadata of an offline map
	 */
	private boolean isOfflineMapDatabase(String name) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// Opened read-only; any failure, such as a missing metadata table or a file that is
			// not a database, counts as not a map.
			db = SQLiteDatabase.openDatabase(mContext.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// download writes a mapID metadata row in every database it builds, so its presence
			// marks one.
			c = db.rawQuery("SELECT value FROM metadata WHERE name=?;", new String[] { "mapID" });
			return c.moveToFirst();
		} catch (Exception e) {
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized boolean addOfflineMapDownloaderListener(GBMapOfflineMapDownloaderListener listener) {
		// A listener already added is refused and gives false.
		return !mListeners.contains(listener) && mListeners.add(listener);
	}

	/**
	 * The live list, not a copy.
	 */
	public ArrayList<OfflineMapDatabase> getMutableOfflineMapDatabases() {
		return mMutableOfflineMapDatabases;
	}

	public boolean isMapIdAlreadyAnOfflineMapDatabase(String mapID) {
		return getOfflineMapDatabase(mapID) != null;
	}

	private OfflineMapDatabase getOfflineMapDatabase(String mapID) {
		for (OfflineMapDatabase db : mMutableOfflineMapDatabases) {
			// Matched without case, as database file names are lowercased ids.
			if (db.getMapID() != null && db.getMapID().equalsIgnoreCase(mapID)) {
				return db;
			}
		}
		return null;
	}

	/**
	 * Deletes the offline database of the map
	 * @return true when it existed and is deleted
	 */
	public boolean removeOfflineMapDatabaseWithID(String mapID) {
		OfflineMapDatabase db = getOfflineMapDatabase(mapID);
		if (db == null) {
			return false;
		}
		db.invalidate();
		db.closeDatabase();
		mMutableOfflineMapDatabases.remove(db);
		// The file name is the lowercased id completeDatabase gave it; the result tells only
		// whether the file was deleted, the list entry being gone already.
		return mContext.deleteDatabase(mapID.toLowerCase(Locale.US));
	}

	/**
	 * Starts downloading the map in the background, unless a download is running or the map is downloaded already.
	 *
	 * @param mapID the Mapbox id of the map
	 * @param mapRegion the region whose tiles are downloaded from minimumZ to maximumZ
	 * @param includeMetadata also downloads the map's TileJSON and features
	 * @param includeMarkers also downloads the map's markers and their icons
	 * @param pathsBoxes the boxes around the paths of the map, whose tiles are downloaded from pathsMinimumZ to pathsMaximumZ
	 */
	public synchronized void beginDownloadingMapID(final String mapID, final CoordinateRegion mapRegion, final int minimumZ, final int maximumZ,
			final boolean includeMetadata, final boolean includeMarkers, final List<BoundingBox> pathsBoxes, final int pathsMinimumZ, final int pathsMaximumZ) {
		// This check and the setState below run under the method's lock, so of two concurrent
		// callers only one starts; download's thread sets the state back.
		if (mState != MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable) {
			GBLog.w(TAG, "A download is running already, state = " + mState);
			return;
		}
		// A downloaded map must go through removeOfflineMapDatabaseWithID before it can be
		// downloaded again.
		if (isMapIdAlreadyAnOfflineMapDatabase(mapID)) {
			GBLog.w(TAG, "Map " + mapID + " is downloaded already, delete it before downloading it again");
			return;
		}

		// Listeners hear of the running state on the caller's thread, before the thread starts.
		setState(MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateRunning);

		new Thread(new Runnable() {
			@Override
			public void run() {
				download(mapID, mapRegion, minimumZ, maximumZ, includeMetadata, includeMarkers, pathsBoxes, pathsMinimumZ, pathsMaximumZ);
			}
		}, TAG).start();
	}

	private void download(String mapID, CoordinateRegion mapRegion, int minimumZ, int maximumZ, boolean includeMetadata, boolean includeMarkers,
			List<BoundingBox> pathsBoxes, int pathsMinimumZ, int pathsMaximumZ) {
		double latitude = mapRegion.getCenter().getLatitude();
		double longitude = mapRegion.getCenter().getLongitude();
		// The region is its center plus or minus half its span: latitude 48.0 with a delta of 0.2
		// covers 47.9 to 48.1.
		double latitudeDelta = mapRegion.getSpan().getLatitudeSpan();
		double longitudeDelta = mapRegion.getSpan().getLongitudeSpan();
		MapboxConstants.RasterImageQuality imageQuality = MapboxConstants.RasterImageQuality.MBXRasterImageQualityFull;

		Hashtable<String, String> metadata = new Hashtable<String, String>();
		// A new random id for each download.
		metadata.put("uniqueID", UUID.randomUUID().toString());
		metadata.put("mapID", mapID);
		metadata.put("includesMetadata", includeMetadata ? "YES" : "NO");
		metadata.put("includesMarkers", includeMarkers ? "YES" : "NO");
		metadata.put("imageQuality", String.format(Locale.US, "%d", imageQuality.getValue()));
		metadata.put("region_latitude", String.valueOf(latitude));
		metadata.put("region_longitude", String.valueOf(longitude));
		metadata.put("region_latitude_delta", String.valueOf(latitudeDelta));
		metadata.put("region_longitude_delta", String.valueOf(longitudeDelta));

		// The files to download
		Set<String> urls = new LinkedHashSet<String>();
		if (includeMetadata) {
			urls.add(String.format(Locale.US, MapboxConstants.MAPBOX_BASE_URL_V4 + "%s.json?secure&access_token=%s", mapID, MapboxUtils.getAccessToken()));
			urls.add(String.format(Locale.US, MapboxConstants.MAPBOX_BASE_URL_V4 + "%s/%s?access_token=%s", mapID, "features.json", MapboxUtils.getAccessToken()));
		}
		if (includeMarkers) {
			String markersUrl = String.format(Locale.US, MapboxConstants.MAPBOX_BASE_URL_V4 + "%s/%s?access_token=%s", mapID, "markers.geojson", MapboxUtils.getAccessToken());
			urls.add(markersUrl);
			// The markers file is fetched here to list its icons, and again with the other files
			// below.
			urls.addAll(getMarkerIconUrls(markersUrl));
		}
		addTileUrls(urls, mapID, imageQuality, new OfflineMapURLGenerator(latitude - latitudeDelta / 2, latitude + latitudeDelta / 2,
				longitude - longitudeDelta / 2, longitude + longitudeDelta / 2, minimumZ, maximumZ));
		// Null boxes mean only the region's tiles; boxes pass their bounds in the same south,
		// north, west, east order as the region.
		if (pathsBoxes != null) {
			for (BoundingBox box : pathsBoxes) {
				addTileUrls(urls, mapID, imageQuality, new OfflineMapURLGenerator(box.getLatSouth(), box.getLatNorth(),
						box.getLonWest(), box.getLonEast(), pathsMinimumZ, pathsMaximumZ));
			}
		}

		String partialName = mapID.toLowerCase(Locale.US) + PARTIAL_SUFFIX;
		// Removes the leftover of an earlier interrupted download, so the rows below start from
		// empty tables.
		mContext.deleteDatabase(partialName);
		OfflineDatabaseHandler handler = new OfflineDatabaseHandler(mContext, partialName);
		int written = 0;
		int errors = 0;
		final int expected = urls.size();
		try {
			// Metadata and one resource row per url, with no data yet, go in one transaction: all
			// of them or none.
			SQLiteDatabase db = handler.getWritableDatabase();
			db.beginTransaction();
			try {
				for (Map.Entry<String, String> entry : metadata.entrySet()) {
					ContentValues values = new ContentValues();
					values.put("name", entry.getKey());
					values.put("value", entry.getValue());
					db.replace("metadata", null, values);
				}
				for (String url : urls) {
					ContentValues values = new ContentValues();
					values.put("url", url);
					db.insert("resources", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			GBLog.i(TAG, "Downloading " + expected + " files of map " + mapID);
			notifyInitialCount(expected);

			for (String url : urls) {
				// Files are fetched one at a time on this thread, in the set's order.
				HttpResult result = GBNetworkManager.instance().get(url, null, HTTP_TIMEOUT);
				byte[] data = result.is2XX() && result.getDownloadStream() != null ? Utils.getBinaryFromStream(result.getDownloadStream()) : null;
				// A non-2XX status, no stream or no bytes counts as an error; the row stays empty
				// and the loop goes on to the next url.
				if (data == null) {
					errors++;
					notifyHttpStatusError(new Exception(String.format(Locale.US, "HTTP Status Error %d, for url = %s", result.getHTTPCode(), url)));
					continue;
				}

				ContentValues values = new ContentValues();
				values.put("data", data);
				values.put("status", result.getHTTPCode());
				// Fills the url's row with the bytes and the HTTP code, e.g. 200.
				db.update("resources", values, "url=?", new String[] { url });
				written++;
				notifyProgress(written, expected);
			}
		} catch (Exception e) {
			GBLog.e(TAG, "Offline map database not written", e);
			// Any exception, from the database or the network, ends the loop and counts as one
			// error.
			errors++;
		} finally {
			// Closed before completeDatabase renames the file.
			handler.close();
		}

		// Success needs every file: 120 urls with 119 written and 1 error lead to the error path
		// and the partial database is deleted.
		if (errors == 0 && written == expected) {
			OfflineMapDatabase offlineMapDatabase = completeDatabase(mapID, partialName);
			if (offlineMapDatabase != null) {
				// The state is available before completion is told, so a listener may start
				// another download from its callback.
				setState(MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable);
				notifyCompletion(offlineMapDatabase);
				return;
			}
		}

		GBLog.w(TAG, "Download of map " + mapID + " ended with " + errors + " errors");
		// The partial database is deleted after any failure, including one in completeDatabase.
		mContext.deleteDatabase(partialName);
		setState(MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable);
		notifyCompletionWithErrors();
	}

	private void addTileUrls(Set<String> urls, String mapID, MapboxConstants.RasterImageQuality imageQuality, OfflineMapURLGenerator generator) {
		// The generator gives a count of tile urls and the url at each index.
		int count = generator.getURLCount();
		for (int i = 0; i < count; i++) {
			urls.add(generator.getURLForIndex(mContext, mapID, imageQuality, i));
		}
	}

	/**
	 * @return the urls of the icons of the point markers of the map's markers GeoJSON
	 */
	private Set<String> getMarkerIconUrls(String markersUrl) {
		Set<String> iconUrls = new LinkedHashSet<String>();
		HttpResult result = GBNetworkManager.instance().get(markersUrl, null, HTTP_TIMEOUT);
		// Without the markers file the icon list is empty and the download goes on without icons.
		if (!result.is2XX() || result.getDownloadStream() == null) {
			GBLog.w(TAG, "Markers not retrieved (" + result.getHTTPCode() + ")");
			return iconUrls;
		}
		try {
			JSONArray features = new JSONObject(Utils.getTextFromStream(result.getDownloadStream())).getJSONArray("features");
			for (int i = 0; i < features.length(); i++) {
				JSONObject feature = features.getJSONObject(i);
				JSONObject geometry = feature.optJSONObject("geometry");
				JSONObject properties = feature.optJSONObject("properties");
				// Only Point features with both geometry and properties have icons.
				if (geometry == null || properties == null || !"Point".equals(geometry.optString("type"))) {
					continue;
				}
				String size = properties.optString("marker-size");
				String color = properties.optString("marker-color");
				String symbol = properties.optString("marker-symbol");
				// optString gives an empty string for a missing key; an icon url is added only
				// when Utils.areStringValid accepts size, color and symbol.
				if (Utils.areStringValid(size, color, symbol)) {
					iconUrls.add(MapboxUtils.markerIconURL(mContext, size, symbol, color));
				}
			}
		} catch (Exception e) {
			// A parse failure keeps the icons found before it.
			GBLog.w(TAG, "Markers could not be read: " + e.getMessage());
		}
		return iconUrls;
	}

	/**
	 * Gives the downloaded database its name and opens it as an offline map
	 */
	private OfflineMapDatabase completeDatabase(String mapID, String partialName) {
		String name = mapID.toLowerCase(Locale.US);
		File partialFile = mContext.getDatabasePath(partialName);
		File file = mContext.getDatabasePath(name);
		// Any database already under the final name is deleted so the rename can take its place.
		mContext.deleteDatabase(name);
		if (!partialFile.renameTo(file)) {
			GBLog.e(TAG, "Offline map database " + partialFile + " not renamed");
			return null;
		}

		OfflineDatabaseManager manager = OfflineDatabaseManager.getOfflineDatabaseManager(mContext);
		if (!manager.switchHandlerFromPartialToRegular(mapID)) {
			// When the manager cannot switch the partial handler, it registers a new handler for
			// the map id.
			manager.getOfflineDatabaseHandlerForMapId(mapID, true);
		}

		OfflineMapDatabase offlineMapDatabase = new OfflineMapDatabase(mContext, mapID);
		// A database that fails to initialize is not listed and gives null, so download takes the
		// error path.
		if (!offlineMapDatabase.initializeDatabase()) {
			return null;
		}
		// Once listed, isMapIdAlreadyAnOfflineMapDatabase refuses another download of this map.
		mMutableOfflineMapDatabases.add(offlineMapDatabase);
		return offlineMapDatabase;
	}

	private void setState(MBXGBMapOfflineDownloaderState state) {
		mState = state;
		// Listeners run on the thread that changes the state: the caller's on start, the download
		// thread at the end.
		for (GBMapOfflineMapDownloaderListener listener : getListeners()) {
			listener.stateChanged(state);
		}
	}

	private void notifyInitialCount(int expected) {
		for (GBMapOfflineMapDownloaderListener listener : getListeners()) {
			listener.initialCountOfFiles(expected);
		}
	}

	private void notifyProgress(int written, int expected) {
		for (GBMapOfflineMapDownloaderListener listener : getListeners()) {
			listener.progressUpdate(written, expected);
		}
	}

	private void notifyHttpStatusError(Throwable error) {
		for (GBMapOfflineMapDownloaderListener listener : getListeners()) {
			listener.httpStatusError(error);
		}
	}

	private void notifyCompletion(OfflineMapDatabase offlineMapDatabase) {
		for (GBMapOfflineMapDownloaderListener listener : getListeners()) {
			listener.completionOfOfflineDatabaseMap(offlineMapDatabase);
		}
	}

	private void notifyCompletionWithErrors() {
		for (GBMapOfflineMapDownloaderListener listener : getListeners()) {
			listener.completionOfDownloadWithErrors();
		}
	}

	/**
	 * Copied under the lock, so a listener added during a notification does not disturb the loop,
	 * and callbacks run without holding the lock.
	 */
	private synchronized List<GBMapOfflineMapDownloaderListener> getListeners() {
		return new ArrayList<GBMapOfflineMapDownloaderListener>(mListeners);
	}
}
