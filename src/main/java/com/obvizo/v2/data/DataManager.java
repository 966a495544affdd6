/*
 * Singleton that gives the UI its settings, lists of items, comments, images, fonts, pages,
 * plugins and favorites. init runs on the items pool and works in three steps. It first loads the
 * saved or shipped settings. It then asks the backend for newer ones by timestamp. Last, it
 * fetches every image and font URL found in the settings, posting progress from 0 to 100. Lists
 * and comments are fetched on four threads and kept in memory per key. Images are decoded on three
 * threads into a memory-bounded LruCache. Every resource file resolves through getLocalFile: a
 * local path, the hashed cached file, a bundled asset, then a download; URLs that failed are
 * remembered until the next init.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.Blur;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Gets what the app shows: the settings, the items of the sections (with a memory cache of their pages),
 * the comments, the images and fonts, the favorites. Network calls run in the background and the
 * listeners are called on the main thread.
 *
 * The backend answers a list of items as {"items":[...], "next_page":"url of the next page" or null, "infos":{...}},
 * and says the app is deactivated with {"stat":"fail", "code":"APP_DEACTIVATED"}.
 */
public class DataManager implements IDataManager {

	private static final String TAG = DataManager.class.getSimpleName();

	/**
	 * Used both as the name of the asset shipped with the app and as the file name of the
	 * downloaded copy in the settings folder.
	 */
	private static final String SETTINGS_ASSET = "settings.json";
	/**
	 * Relative to the app's base URL; the saved timestamp is sent with it as a parameter.
	 */
	private static final String SETTINGS_URL = "/apiv3/getSettings/";
	/**
	 * The section id and a trailing slash are appended to it; the answer is read as a zip.
	 */
	private static final String PLUGIN_URL = "/apiv3/getPlugin/";
	private static final String LANGUAGES_PATH = "languages/";
	/**
	 * Only a 403 answer whose "code" field equals this marks the app deactivated.
	 */
	private static final String DEACTIVATED_CODE = "APP_DEACTIVATED";

	/**
	 * Timestamp of the settings last downloaded, in seconds when it comes from the clock; 0 means
	 * none was saved, and init then reads the asset.
	 */
	private static final String PREF_SETTINGS_TIMESTAMP = "GB_SETTINGS_TIMESTAMP";
	/**
	 * Holds a JSON array of {"sectionId", "item"} objects, in the order the favorites were added.
	 */
	private static final String PREF_FAVORITES = "GB_FAVORITES";

	/**
	 * Milliseconds the main thread waits in runBlocking before it gives up and gets null.
	 */
	private static final int BLOCKING_TIMEOUT = 15000;
	private static final int FADE_IN_TIME = 300;

	private static DataManager sInstance;

	/**
	 * Every listener callback is posted through this handler, so listeners always run on the main
	 * thread and in the order posted.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by init, item lists and comments; a running init holds one of the four threads until
	 * its prefetch ends.
	 */
	private final ExecutorService mNetworkExecutor = Executors.newFixedThreadPool(4, new BackgroundThreadFactory("items"));
	/**
	 * Image file fetches, decoding and blurring run here, three at a time.
	 */
	private final ExecutorService mImageExecutor = Executors.newFixedThreadPool(3, new BackgroundThreadFactory("images"));
	/**
	 * Grows as needed; used only by runBlocking when it is called from the main thread.
	 */
	private final ExecutorService mBlockingExecutor = Executors.newCachedThreadPool(new BackgroundThreadFactory("files"));
	private final ObjectMapper mMapper = new ObjectMapper();

	/** Pages of items retrieved, by section (or search url) */
	private final Map<String, ItemsPages> mItemsCache = new HashMap<String, ItemsPages>();
	/** Every item retrieved, by id, for the detail screens */
	private final Map<String, GBItem> mItemsById = new HashMap<String, GBItem>();
	/**
	 * Keyed by the comment URL alone; each entry holds only the page last downloaded for that URL.
	 */
	private final Map<String, ItemsPages> mCommentsCache = new HashMap<String, ItemsPages>();

	/**
	 * Null until getFavoritesMap reads it from the preferences; every access goes through methods
	 * that hold the lock on this.
	 */
	private LinkedHashMap<GBItem, String> mFavorites;

	/**
	 * Keys carry a prefix ("item:", "blur:", "settings:"), so the same URL can be kept plain,
	 * blurred and as a settings image side by side.
	 */
	private final LruCache<String, Bitmap> mBitmapCache;
	/**
	 * Decoded resource bitmaps are kept here for the life of the manager; clearItemsCache does not
	 * touch them.
	 */
	private final SparseArray<Bitmap> mResourcesBitmaps = new SparseArray<Bitmap>();
	/**
	 * A font that could not be read is stored as Typeface.DEFAULT, so it is not fetched again.
	 */
	private final Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();
	/**
	 * URLs that getLocalFile gave up on after trying a download; later lookups return null without
	 * the network until init clears the set.
	 */
	private final Set<String> mFailedUrls = new HashSet<String>();
	/**
	 * Last key asked for each view; weak keys let views that are gone drop out, and a late result
	 * is shown only if the view still waits for its key.
	 */
	private final Map<ImageView, String> mImageViewsUrls = new WeakHashMap<ImageView, String>();

	/**
	 * Set only by checkDeactivated and reset by any 2xx list answer that reaches parsing; volatile
	 * because network threads write it and the UI reads it.
	 */
	private volatile boolean mAppDeactivated = false;
	/** The backend could not be reached at init: resources are then not downloaded while the UI waits */
	private volatile boolean mOffline = false;

	/**
	 * Pages of one list: url is the first page's URL, items are all the pages appended in order,
	 * nextPage is the page after the last, and infos come from the latest page that had some.
	 */
	private static class ItemsPages {
		String url;
		List<GBItem> items = new ArrayList<GBItem>();
		String nextPage;
		Object infos;
	}

	/**
	 * Names the threads per pool with a counter under the factory's lock; daemon threads do not
	 * keep the process alive on their own.
	 */
	private static class BackgroundThreadFactory implements ThreadFactory {
		private final String mName;
		private int mCount = 0;

		BackgroundThreadFactory(String name) {
			mName = name;
		}

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DataManager-" + mName + "-" + (++mCount));
			t.setDaemon(true);
			return t;
		}
	}

	/**
	 * Created lazily under the class lock, so two threads calling at once still share one
	 * instance.
	 */
	public static synchronized DataManager instance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}
		return sInstance;
	}

	private DataManager() {
		// One eighth of the heap, capped at 32 MiB: a 192 MiB heap gives 24 MiB, while a 512 MiB
		// heap gives 64 MiB, capped to 32.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024);
		mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size in bytes, so the cap is a byte budget: a 1080×1920 ARGB_8888 bitmap counts
				// 4320×1920 = 8,294,400 bytes, about three of them per 24 MiB.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	private static Context getContext() {
		return GBApplication.getAppContext();
	}

	// MARK: - Init and settings

	/**
	 * Loads the settings (the last ones downloaded, or the ones shipped with the app), then asks the backend
	 * for newer ones and loads them, then gets the images and fonts they name. Calls the listener on the main thread.
	 */
	public void init(final InitListener listener) {
		// Every URL that failed before gets one new chance at each init.
		synchronized (mFailedUrls) {
			mFailedUrls.clear();
		}
		mNetworkExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The final callback is posted after every progress post of doInit, so onInitDone
				// always comes last.
				final boolean ok = doInit(listener);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onInitDone(ok);
					}
				});
			}
		});
	}

	private boolean doInit(InitListener listener) {
		postInitProgress(listener, 0);
		String settings = null;
		// The downloaded copy is used only when a timestamp is saved too; the two are written
		// together below.
		File downloaded = getDownloadedSettingsFile();
		if (getSettingsTimestamp() > 0 && downloaded.isFile()) {
			settings = readFile(downloaded);
		}
		// Falls back to the shipped asset when the copy is missing or unreadable; if the asset
		// fails too, init ends false before any network call.
		if (settings == null || !loadSettings(settings)) {
			settings = readAsset(SETTINGS_ASSET);
			if (settings == null || !loadSettings(settings)) {
				GBLog.e(TAG, "No settings could be loaded");
				return false;
			}
		}
		postInitProgress(listener, 10);

		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", String.valueOf(getSettingsTimestamp()));
		HttpResult r = GBNetworkManager.instance().get(GBApplication.getAppBaseUrl() + SETTINGS_URL, params);
		// An HTTP code of -1 is taken as no connection; mOffline then skips the prefetch below and
		// stops downloads in getLocalFileBlocking until the next init.
		mOffline = r.getHTTPCode() == -1;
		if (r.is2XX()) {
			String newSettings = readStream(r.getDownloadStream());
			// Uses the answer's Last-Modified time when there is one, else the current time in
			// seconds.
			long timestamp = r.getLastModifiedTimestamp() > 0 ? r.getLastModifiedTimestamp() : System.currentTimeMillis() / 1000;
			// Accepted only when non-blank and strictly newer: with 1000 saved, an answer stamped
			// 1000 keeps the current settings.
			if (newSettings != null && newSettings.trim().length() > 0 && timestamp > getSettingsTimestamp()) {
				// Parsed before anything is written, so a body that cannot be read never replaces
				// the saved file or timestamp.
				if (loadSettings(newSettings)) {
					GBLog.i(TAG, "Newer settings loaded, timestamp " + timestamp);
					writeFile(getDownloadedSettingsFile(), newSettings);
					setSettingsTimestamp(timestamp);
					// The resource scan below must list the URLs of the settings now loaded, not
					// the earlier ones.
					settings = newSettings;
				} else {
					GBLog.w(TAG, "Newer settings could not be read, keeping the previous ones");
				}
			}
		} else {
			// On a non-2xx answer the settings loaded above stay; only the deactivated flag may
			// change.
			checkDeactivated(r);
		}
		Languages.invalidateLanguage();
		postInitProgress(listener, 20);

		// Images and fonts named by the settings
		if (!mOffline) {
			List<String> urls = new ArrayList<String>();
			try {
				// The settings are parsed again as a tree; a parse failure leaves the list empty
				// and init still ends true.
				collectResourceUrls(mMapper.readTree(settings), urls);
			} catch (Exception e) {
				GBLog.e(TAG, "Settings resources could not be listed", e);
			}
			for (int i = 0; i < urls.size(); i++) {
				// rememberFailure is false here, so a failed prefetch does not block later lookups
				// of the same URL.
				getLocalFile(urls.get(i), getResourcesDir(), false, true);
				// Progress goes from 20 to 100 in equal integer steps: with 3 URLs it posts 46, 73
				// and 100.
				postInitProgress(listener, 20 + (80 * (i + 1)) / urls.size());
			}
		}
		postInitProgress(listener, 100);
		return true;
	}

	private void postInitProgress(final InitListener listener, final int progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitProgress(progress);
			}
		});
	}

	/**
	 * Any exception thrown while parsing counts as unreadable settings.
	 */
	private boolean loadSettings(String json) {
		try {
			Settings.loadSettings(json);
			return true;
		} catch (Exception e) {
			GBLog.e(TAG, "Settings could not be read", e);
			return false;
		}
	}

	/**
	 * Walks the whole tree; a text value is kept once, in the order found, when its part before
	 * '?' ends with an image or font extension. For example, "img/Logo.PNG?v=2" is lowered to
	 * "img/logo.png" and matches, and the original string with its query is kept.
	 */
	private void collectResourceUrls(JsonNode node, List<String> into) {
		if (node == null) {
			return;
		}
		if (node.isTextual()) {
			String s = node.asText();
			String lower = s.toLowerCase(java.util.Locale.US);
			int q = lower.indexOf('?');
			if (q >= 0) {
				lower = lower.substring(0, q);
			}
			if (lower.matches(".*\\.(png|jpg|jpeg|gif|webp|ttf|otf)") && !into.contains(s)) {
				into.add(s);
			}
		} else if (node.isContainerNode()) {
			for (JsonNode child : node) {
				collectResourceUrls(child, into);
			}
		}
	}

	public long getSettingsTimestamp() {
		return getGeneralPreferences().getLong(PREF_SETTINGS_TIMESTAMP, 0);
	}

	/**
	 * A timestamp older than the backend's (-1) makes the next start load the settings again
	 */
	public void setSettingsTimestamp(long timestamp) {
		// commit writes the preferences synchronously before returning.
		getGeneralPreferences().edit().putLong(PREF_SETTINGS_TIMESTAMP, timestamp).commit();
	}

	private SharedPreferences getGeneralPreferences() {
		// The file name carries the sandbox prefix, so each prefix keeps its own timestamp and
		// favorites.
		return getContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.APP_GENERAL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * @return true when the backend answered that the app is deactivated
	 */
	public boolean isAppDeactivate() {
		return mAppDeactivated;
	}

	/**
	 * Reading the body uses up the answer's stream; a body that cannot be parsed is logged and
	 * gives false.
	 */
	private boolean checkDeactivated(HttpResult r) {
		if (r.getHTTPCode() == 403 && r.getDownloadStream() != null) {
			try {
				JsonNode n = mMapper.readTree(readStream(r.getDownloadStream()));
				if (n != null && DEACTIVATED_CODE.equals(n.path("code").asText())) {
					GBLog.w(TAG, "The app is deactivated");
					mAppDeactivated = true;
					return true;
				}
			} catch (Exception e) {
				GBLog.e(TAG, "Error while reading the answer", e);
			}
		}
		return false;
	}

	public JsonNode getLanguage(String lang) {
		// An empty or null language falls back to "en".
		String code = Utils.isStringValid(lang) ? lang : "en";
		// Resolved like any resource: the cached file, an asset at "languages/<code>.json", or a
		// download from the backend at that path.
		File f = getLocalFileBlocking(LANGUAGES_PATH + code + ".json", getResourcesDir());
		if (f != null) {
			try {
				return mMapper.readTree(readFile(f));
			} catch (Exception e) {
				GBLog.e(TAG, "Language " + code + " could not be read", e);
			}
		}
		// An empty object rather than null, so callers can read from it without a null check.
		return JsonNodeFactory.instance.objectNode();
	}

	// MARK: - Items

	/**
	 * Gets the items of a section, or of one of its subsections, from the url the settings give
	 */
	public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache) {
		// A subsectionIndex of -1 means the section itself; the list is kept in cache, with no
		// sorting, and is not a search.
		getItems(listener, getSectionContentUrl(sectionId, subsectionIndex), sectionId, subsectionIndex, null, useCache, false, true, false);
	}

	/**
	 * @param useCache answer the pages kept for this url when there are some
	 * @param isRTLM the url is the next page of the list shown ("release to load more")
	 * @param saveInCache keep the pages for the section
	 * @param isSearch the url is a search, kept apart from the section's list
	 */
	public void getItems(final ItemsListener listener, final String url, final String sectionId, final int subsectionIndex, final String sortingName,
			final boolean useCache, final boolean isRTLM, final boolean saveInCache, final boolean isSearch) {
		// No POST parameters, so the request is a GET and the cache key has no parameter suffix.
		requestItems(listener, url, null, sectionId, subsectionIndex, sortingName, useCache, isRTLM, saveInCache, isSearch);
	}

	/**
	 * Same as getItems, with the device's last location in place of [GEOLOC]
	 */
	public void getItemsByGeoloc(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sortingName,
			boolean useCache, boolean isRTLM, boolean saveInCache) {
		// Only [GEOLOC] is replaced here; any other pattern must already be gone from the URL.
		getItems(listener, replaceGeoloc(url), sectionId, subsectionIndex, sortingName, useCache, isRTLM, saveInCache, false);
	}

	public void searchUsers(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache, Map<String, String> params) {
		// The search URL from the settings has its patterns replaced first; saveInCache is false,
		// but isSearch still caches it under a "url:" key.
		String url = replacePatterns(Settings.getGbsettingsSectionsSearchurl(sectionId), sectionId, subsectionIndex, null);
		searchUsers(listener, url, sectionId, subsectionIndex, null, useCache, false, false, true, params);
	}

	/**
	 * Posts the search (keywords, filters) to the url
	 */
	public void searchUsers(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sortingName,
			boolean useCache, boolean isRTLM, boolean saveInCache, boolean isSearch, Map<String, String> params) {
		// Non-null params make requestItems POST them and add them to the cache key.
		requestItems(listener, url, params, sectionId, subsectionIndex, sortingName, useCache, isRTLM, saveInCache, isSearch);
	}

	public void searchUsersByGeoloc(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sortingName,
			boolean useCache, boolean isRTLM, boolean saveInCache, Map<String, String> params) {
		searchUsers(listener, replaceGeoloc(url), sectionId, subsectionIndex, sortingName, useCache, isRTLM, saveInCache, true, params);
	}

	/**
	 * The subsection's URL is preferred; the section's URL is used when the index is -1 or the
	 * subsection has none.
	 */
	private String getSectionContentUrl(String sectionId, int subsectionIndex) {
		String url = null;
		if (subsectionIndex != -1) {
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(sectionId, subsectionIndex);
		}
		if (!Utils.isStringValid(url)) {
			url = Settings.getGbsettingsSectionsContentUrl(sectionId);
		}
		return replacePatterns(url, sectionId, subsectionIndex, null);
	}

	/**
	 * [SORT] becomes the sorting name or nothing, [GROUP] the subsection id or nothing, and
	 * [GEOLOC] is removed: "list?sort=[SORT]&group=[GROUP]" with no sort and index -1 gives
	 * "list?sort=&group=".
	 */
	private String replacePatterns(String url, String sectionId, int subsectionIndex, String sortingName) {
		if (url == null) {
			return null;
		}
		url = url.replace("[SORT]", Utils.isStringValid(sortingName) ? sortingName : "");
		if (url.contains("[GROUP]")) {
			String group = subsectionIndex != -1 ? Settings.getGbsettingsSectionsSubsectionsIds(sectionId, subsectionIndex) : null;
			url = url.replace("[GROUP]", group != null ? group : "");
		}
		return url.replace("[GEOLOC]", "");
	}

	private String replaceGeoloc(String url) {
		if (url == null || !url.contains("[GEOLOC]")) {
			return url;
		}
		Location loc = getLastLocation();
		// Gives "latitude,longitude" as the two doubles joined by a comma, or nothing when no
		// location is known.
		return url.replace("[GEOLOC]", loc != null ? loc.getLatitude() + "," + loc.getLongitude() : "");
	}

	/**
	 * Takes the most recent fix among the enabled providers; any exception, such as a missing
	 * location permission, gives null.
	 */
	private Location getLastLocation() {
		try {
			LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			return best;
		} catch (Exception e) {
			GBLog.w(TAG, "No location: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Searches and lists without a section are keyed by URL; others by section, subsection and
	 * sorting, so "s1#-1#" is section s1 with no subsection and no sort, and its next pages land
	 * in the same entry.
	 */
	private static String getCacheKey(String url, String sectionId, int subsectionIndex, String sortingName, boolean isSearch) {
		if (isSearch || sectionId == null) {
			return "url:" + url;
		}
		return sectionId + "#" + subsectionIndex + "#" + (sortingName != null ? sortingName : "");
	}

	private void requestItems(final ItemsListener listener, final String url, final Map<String, String> postParams, final String sectionId,
			final int subsectionIndex, final String sortingName, final boolean useCache, final boolean isRTLM, final boolean saveInCache, final boolean isSearch) {
		if (!Utils.isStringValid(url)) {
			GBLog.w(TAG, "No url for the items of section " + sectionId);
			postItemsNotRetrieved(listener);
			return;
		}
		final String key = getCacheKey(url, sectionId, subsectionIndex, sortingName, isSearch)
				+ (postParams != null ? "#" + new TreeMap<String, String>(postParams) : "");
		// A next page is never answered from the cache; it always goes to the network.
		if (useCache && !isRTLM) {
			synchronized (mItemsCache) {
				ItemsPages pages = mItemsCache.get(key);
				// A key holds the pages of one URL only; when the same key comes with another URL
				// the request goes to the network.
				if (pages != null && url.equals(pages.url)) {
					final ItemsContainer container = new ItemsContainer();
					// A copy of the list is given, so the listener cannot change the cached pages.
					container.items = new ArrayList<GBItem>(pages.items);
					container.nextPage = pages.nextPage;
					container.infos = pages.infos;
					container.isRTLM = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.itemsRetrieved(container);
						}
					});
					return;
				}
			}
		}

		mNetworkExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ItemsContainer container = downloadItems(url, postParams);
				if (container == null) {
					postItemsNotRetrieved(listener);
					return;
				}
				container.isRTLM = isRTLM;
				// Searches are cached even when saveInCache is false.
				if (saveInCache || isSearch) {
					synchronized (mItemsCache) {
						ItemsPages pages = mItemsCache.get(key);
						// A first page replaces the entry, and a next page is appended to it: 20
						// items then a 20-item next page give 40 items with the second page's
						// nextPage.
						if (!isRTLM || pages == null) {
							pages = new ItemsPages();
							pages.url = url;
							mItemsCache.put(key, pages);
						}
						pages.items.addAll(container.items);
						pages.nextPage = container.nextPage;
						// A page without infos keeps those of the page before.
						if (container.infos != null) {
							pages.infos = container.infos;
						}
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.itemsRetrieved(container);
					}
				});
			}
		});
	}

	private void postItemsNotRetrieved(final ItemsListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.itemsNotRetrieved();
			}
		});
	}

	/**
	 * @return the page at the url, or null when it could not be had
	 */
	private ItemsContainer downloadItems(String url, Map<String, String> postParams) {
		String absoluteUrl = getAbsoluteUrl(url);
		// A request with parameters is posted; one without is a plain GET.
		HttpResult r = postParams != null ? GBNetworkManager.instance().post(absoluteUrl, postParams) : GBNetworkManager.instance().get(absoluteUrl, null);
		if (!r.is2XX()) {
			GBLog.w(TAG, "Items not retrieved (" + r.getHTTPCode() + ") " + absoluteUrl);
			checkDeactivated(r);
			return null;
		}
		try {
			// A null body throws here and, like any parse error, ends in null.
			String text = readStream(r.getDownloadStream()).trim();
			mAppDeactivated = false;
			// A bare JSON array is taken as the items of a page with no next page and no infos.
			JSONObject root = text.startsWith("[") ? new JSONObject().put("items", new JSONArray(text)) : new JSONObject(text);
			ItemsContainer container = new ItemsContainer();
			container.items = new ArrayList<GBItem>(GBItem.createItems(root.optJSONArray("items")));
			// Every item downloaded, comments included, is indexed by id; a later item with the
			// same id replaces the earlier one.
			synchronized (mItemsById) {
				for (GBItem item : container.items) {
					mItemsById.put(item.getId(), item);
				}
			}
			// optString turns a JSON null into the text "null", so isNull is checked first; a
			// null, missing or empty next_page means this was the last page.
			String next = root.isNull("next_page") ? null : root.optString("next_page", null);
			container.nextPage = Utils.isStringValid(next) ? next : null;
			container.infos = GBItem.createPageInfos(root.optJSONObject("infos"));
			return container;
		} catch (Exception e) {
			GBLog.e(TAG, "Items could not be read from " + absoluteUrl, e);
			return null;
		}
	}

	/**
	 * @return the items of the ids (those the manager retrieved), in the order of the ids
	 */
	public synchronized List<GBItem> getItemsFromCacheForDetails(List<String> ids) {
		List<GBItem> items = new ArrayList<GBItem>();
		if (ids == null) {
			return items;
		}
		// Ids found neither among the items nor among the favorites are skipped, so the list can
		// be shorter than the ids.
		synchronized (mItemsById) {
			for (String id : ids) {
				GBItem item = mItemsById.get(id);
				if (item == null) {
					item = findFavorite(id, null);
				}
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Forgets the items and images retrieved and the favorites
	 */
	public void clearItemsCache() {
		// The caches are cleared first, then the favorites are emptied and saved under the lock on
		// this.
		clearItemsCacheWithoutFavorites();
		synchronized (this) {
			getFavoritesMap().clear();
			saveFavorites();
		}
	}

	/**
	 * Forgets the items and images retrieved; the favorites stay
	 */
	public void clearItemsCacheWithoutFavorites() {
		synchronized (mItemsCache) {
			mItemsCache.clear();
		}
		synchronized (mItemsById) {
			mItemsById.clear();
		}
		synchronized (mCommentsCache) {
			mCommentsCache.clear();
		}
		mBitmapCache.evictAll();
		// Only the item images on disk are deleted; the resources folder and the downloaded
		// settings stay.
		deleteContent(getImagesDir());
	}

	// MARK: - Comments

	/**
	 * Gets the comments at the url; without forceReload, the ones already retrieved for the url are given
	 */
	public void getComments(final ItemsListener listener, final String url, boolean forceReload) {
		if (!Utils.isStringValid(url)) {
			postItemsNotRetrieved(listener);
			return;
		}
		// Without forceReload, a cached page is given without any network call.
		if (!forceReload) {
			synchronized (mCommentsCache) {
				ItemsPages pages = mCommentsCache.get(url);
				if (pages != null) {
					final ItemsContainer container = new ItemsContainer();
					container.items = new ArrayList<GBItem>(pages.items);
					container.nextPage = pages.nextPage;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.itemsRetrieved(container);
						}
					});
					return;
				}
			}
		}
		mNetworkExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ItemsContainer container = downloadItems(url, null);
				if (container == null) {
					postItemsNotRetrieved(listener);
					return;
				}
				// A new entry is made at each download, so the cache holds only the page at this
				// URL.
				ItemsPages pages = new ItemsPages();
				pages.url = url;
				pages.items.addAll(container.items);
				pages.nextPage = container.nextPage;
				synchronized (mCommentsCache) {
					mCommentsCache.put(url, pages);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.itemsRetrieved(container);
					}
				});
			}
		});
	}

	// MARK: - Favorites

	private LinkedHashMap<GBItem, String> getFavoritesMap() {
		// Read once; if parsing fails part way, the favorites read before the error stay, and
		// items that createItem turns into null are skipped.
		if (mFavorites == null) {
			mFavorites = new LinkedHashMap<GBItem, String>();
			String saved = getGeneralPreferences().getString(PREF_FAVORITES, null);
			if (saved != null) {
				try {
					JSONArray a = new JSONArray(saved);
					for (int i = 0; i < a.length(); i++) {
						JSONObject o = a.getJSONObject(i);
						GBItem item = GBItem.createItem(o.getJSONObject("item"));
						if (item != null) {
							mFavorites.put(item, o.optString("sectionId"));
						}
					}
				} catch (Exception e) {
					GBLog.e(TAG, "Favorites could not be read", e);
				}
			}
		}
		return mFavorites;
	}

	private void saveFavorites() {
		// The whole list is rewritten on each change, in insertion order.
		JSONArray a = new JSONArray();
		try {
			for (Map.Entry<GBItem, String> e : getFavoritesMap().entrySet()) {
				a.put(new JSONObject().put("sectionId", e.getValue()).put("item", e.getKey().toJSON()));
			}
		} catch (JSONException e) {
			GBLog.e(TAG, "Favorites could not be written", e);
		}
		getGeneralPreferences().edit().putString(PREF_FAVORITES, a.toString()).commit();
	}

	/**
	 * @param type the item's type, or null for any
	 */
	private GBItem findFavorite(String id, String type) {
		// A linear scan matching on id and, when a type is given, on type.
		for (GBItem item : getFavoritesMap().keySet()) {
			if (item.getId() != null && item.getId().equals(id) && (type == null || type.equals(item.getType()))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @return the favorite items, with the id of the section each was added from
	 */
	public synchronized Map<GBItem, String> getFavorites() {
		// A copy, so callers can iterate it without holding the lock.
		return new LinkedHashMap<GBItem, String>(getFavoritesMap());
	}

	public synchronized boolean isFavorite(GBItem item) {
		return item != null && findFavorite(item.getId(), item.getType()) != null;
	}

	public synchronized void addFavorite(GBItem item, String sectionId) {
		// An item with an id and type already there is ignored; a new one goes to the end of the
		// order.
		if (item == null || isFavorite(item)) {
			return;
		}
		getFavoritesMap().put(item, sectionId);
		saveFavorites();
	}

	public synchronized void deleteFavorite(GBItem item) {
		if (item == null) {
			return;
		}
		// The stored instance is removed; it can be another object than the argument with the same
		// id and type.
		GBItem favorite = findFavorite(item.getId(), item.getType());
		if (favorite != null) {
			getFavoritesMap().remove(favorite);
			saveFavorites();
		}
	}

	// MARK: - Images

	/**
	 * Shows the image of the url in the view, the default bitmap until it is there
	 */
	public void loadItemImage(String url, ImageView imageView, Bitmap defaultBitmap) {
		loadItemImage(url, imageView, defaultBitmap, false, true, false);
	}

	/**
	 * @param fadeIn fade the image in when it comes
	 * @param useMemoryCache keep the image in memory, and show it from there next time
	 * @param blur show the image blurred
	 */
	public void loadItemImage(final String url, final ImageView imageView, Bitmap defaultBitmap, final boolean fadeIn, final boolean useMemoryCache,
			final boolean blur) {
		if (imageView == null) {
			return;
		}
		// The prefix keeps the blurred and plain images of one URL apart, both in the memory cache
		// and in the view map.
		final String key = (blur ? "blur:" : "item:") + url;
		synchronized (mImageViewsUrls) {
			// Recorded before any early return, so a later call for the same view, even with no
			// URL, stops an earlier pending load from showing.
			mImageViewsUrls.put(imageView, key);
		}
		if (!Utils.isStringValid(url)) {
			if (defaultBitmap != null) {
				imageView.setImageBitmap(defaultBitmap);
			}
			return;
		}
		// A memory hit is shown at once on the caller's thread, with no fade.
		Bitmap cached = useMemoryCache ? mBitmapCache.get(key) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultBitmap != null) {
			imageView.setImageBitmap(defaultBitmap);
		}
		final Context context = imageView.getContext();
		mImageExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The file on disk is reused or fetched; on failure the default bitmap stays and
				// the URL is remembered as failed.
				File f = getLocalFile(url, getImagesDir(), true, true);
				if (f == null) {
					return;
				}
				DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
				// Sampled down toward the screen size, so the cached bitmap is no larger than
				// needed.
				Bitmap b = ImageResizer.decodeSampledBitmapFromFile(f.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
				if (b == null) {
					GBLog.w(TAG, "Image could not be decoded " + url);
					return;
				}
				if (blur) {
					b = Blur.fastblur(context, b, 20);
				}
				if (useMemoryCache) {
					// Cached even if the view has moved on, so the next request for this key is
					// served from memory.
					mBitmapCache.put(key, b);
				}
				final Bitmap bitmap = b;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mImageViewsUrls) {
							// The bitmap is shown only if the view still waits for this key;
							// removing the entry drops a second result for the same key.
							if (!key.equals(mImageViewsUrls.get(imageView))) {
								return;
							}
							mImageViewsUrls.remove(imageView);
						}
						imageView.setImageBitmap(bitmap);
						if (fadeIn) {
							AlphaAnimation fade = new AlphaAnimation(0f, 1f);
							fade.setDuration(FADE_IN_TIME);
							imageView.startAnimation(fade);
						}
					}
				});
			}
		});
	}

	/**
	 * Gets a photo of an item into a file, scaled down when it is larger than needed (reqWidth, reqHeight, -1 for
	 * as it is), then gives the listener the photo id and the file path
	 */
	public void getItemPhoto(final String photoId, final String url, final ImageListener listener, final int reqWidth, final int reqHeight) {
		// The listener is not called at all for an empty URL or when no file can be had.
		if (!Utils.isStringValid(url)) {
			return;
		}
		mImageExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File f = getLocalFile(url, getImagesDir(), true, true);
				if (f == null) {
					return;
				}
				File result = f;
				// Both sizes must be positive; -1 gives the file as it is.
				if (reqWidth > 0 && reqHeight > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(f.getAbsolutePath(), options);
					// A scaled copy is made only when the sample size is above 1.
					if (ImageResizer.calculateInSampleSize(options, reqWidth, reqHeight) > 1) {
						File resized = new File(f.getParentFile(), f.getName() + "_" + reqWidth + "x" + reqHeight);
						if (!resized.isFile()) {
							Bitmap b = ImageResizer.decodeSampledBitmapFromFile(f.getAbsolutePath(), reqWidth, reqHeight);
							if (b != null) {
								// PNG sources are kept as PNG; everything else is written as JPEG
								// at quality 90.
								writeBitmap(b, "image/png".equals(options.outMimeType), resized);
							}
						}
						// If the copy could not be written, the original file is given.
						if (resized.isFile()) {
							result = resized;
						}
					}
				}
				final String path = result.getAbsolutePath();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.imageRetrieved(photoId, path);
					}
				});
			}
		});
	}

	/**
	 * @return the bitmap of an image that the settings name, or null
	 */
	public Bitmap getSettingsBitmap(String url) {
		if (!Utils.isStringValid(url)) {
			return null;
		}
		String key = "settings:" + url;
		Bitmap b = mBitmapCache.get(key);
		if (b == null) {
			// On the main thread this can wait up to the blocking timeout.
			File f = getLocalFileBlocking(url, getResourcesDir());
			if (f != null) {
				b = BitmapFactory.decodeFile(f.getAbsolutePath());
				if (b != null) {
					mBitmapCache.put(key, b);
				}
			}
		}
		return b;
	}

	/**
	 * @return a BitmapDrawable of an image that the settings name; its bitmap is null when there is no image
	 */
	public Drawable getSettingsDrawable(String url) {
		return new BitmapDrawable(getContext().getResources(), getSettingsBitmap(url));
	}

	/**
	 * @return the part of the image between the fractions left, top, right, bottom of its size, blurred
	 */
	public Drawable getSettingsDrawableWithBlur(Context context, String url, int radius, double left, double top, double right, double bottom) {
		Bitmap b = getSettingsBitmap(url);
		if (b == null) {
			return new BitmapDrawable(getContext().getResources(), (Bitmap) null);
		}
		// Fractions are clamped to the image and the part is at least 1×1: a 200×100 image with
		// 0.25, 0, 0.75, 0.5 gives x 50, y 0, w 100 and h 50.
		int x = (int) (b.getWidth() * Math.max(0, left));
		int y = (int) (b.getHeight() * Math.max(0, top));
		int w = Math.max(1, Math.min(b.getWidth() - x, (int) (b.getWidth() * (Math.min(1, right) - left))));
		int h = Math.max(1, Math.min(b.getHeight() - y, (int) (b.getHeight() * (Math.min(1, bottom) - top))));
		// When the area is the whole image the bitmap is blurred as it is, without a copy.
		Bitmap part = (x == 0 && y == 0 && w == b.getWidth() && h == b.getHeight()) ? b : Bitmap.createBitmap(b, x, y, w, h);
		return new BitmapDrawable(getContext().getResources(), Blur.fastblur(context, part, radius));
	}

	/**
	 * @return the image that the settings name, or the colour when there is none
	 */
	public static Drawable getDefaultDrawable(String url, int color) {
		Bitmap b = instance().getSettingsBitmap(url);
		if (b != null) {
			return new BitmapDrawable(getContext().getResources(), b);
		}
		return new ColorDrawable(color);
	}

	/**
	 * Same as getDefaultDrawable, for an image made for a width of x + width: when it is also high enough, only its part
	 * (x, y, width, height) is kept (a navigation bar image that holds the status bar above it)
	 */
	public static Drawable getDefaultDrawableRecized(String url, int color, int x, int y, int width, int height) {
		Bitmap b = instance().getSettingsBitmap(url);
		if (b == null) {
			return new ColorDrawable(color);
		}
		// Scale is the bitmap width over the design width x + width: a 1080-wide bitmap for 0 +
		// 360 gives 3. With y 24 and height 56 the bitmap must be at least 240 high, and rows 72
		// to 240 are kept.
		float scale = b.getWidth() / (float) (x + width);
		if (scale > 0 && b.getHeight() >= (int) ((y + height) * scale)) {
			int w = Math.min(b.getWidth() - (int) (x * scale), (int) (width * scale));
			int h = Math.min(b.getHeight() - (int) (y * scale), (int) (height * scale));
			if (w > 0 && h > 0) {
				b = Bitmap.createBitmap(b, (int) (x * scale), (int) (y * scale), w, h);
			}
		}
		return new BitmapDrawable(getContext().getResources(), b);
	}

	public Bitmap getBitmapFromResources(int resId) {
		synchronized (mResourcesBitmaps) {
			// Cached by resource id; decodeResource gives null for drawables that are not bitmaps,
			// which are then drawn on a canvas at their intrinsic size, at least 1×1, since that
			// size can be -1.
			Bitmap b = mResourcesBitmaps.get(resId);
			if (b == null) {
				b = BitmapFactory.decodeResource(getContext().getResources(), resId);
				if (b == null) {
					Drawable d = getContext().getResources().getDrawable(resId);
					int w = Math.max(1, d.getIntrinsicWidth());
					int h = Math.max(1, d.getIntrinsicHeight());
					b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(b);
					d.setBounds(0, 0, w, h);
					d.draw(c);
				}
				mResourcesBitmaps.put(resId, b);
			}
			return b;
		}
	}

	private static void writeBitmap(Bitmap b, boolean png, File f) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Quality 90 only affects JPEG; PNG is lossless and ignores it.
			b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			GBLog.e(TAG, "Image could not be written " + f, e);
		} finally {
			closeQuietly(out);
		}
	}

	// MARK: - Fonts, texts, html

	/**
	 * @return the font at the url, or the default one
	 */
	public Typeface getTypeface(String url) {
		if (!Utils.isStringValid(url)) {
			return Typeface.DEFAULT;
		}
		synchronized (mTypefaces) {
			Typeface t = mTypefaces.get(url);
			if (t != null) {
				return t;
			}
		}
		// A font that could not be read is cached as DEFAULT, so the file is not read again.
		Typeface t = Typeface.DEFAULT;
		File f = getLocalFileBlocking(url, getResourcesDir());
		if (f != null) {
			try {
				t = Typeface.createFromFile(f);
			} catch (Exception e) {
				GBLog.w(TAG, "Font could not be read " + url);
				t = Typeface.DEFAULT;
			}
		}
		synchronized (mTypefaces) {
			mTypefaces.put(url, t);
		}
		return t;
	}

	/**
	 * @return the path of the file that holds the resource at the url (a font, an image), got when it is not there yet
	 */
	public String getItemsAbsoluteUrl(String url) {
		if (!Utils.isStringValid(url)) {
			return "";
		}
		File f = getLocalFileBlocking(url, getResourcesDir());
		// When no file can be had, the path where it would be is given, although that file does
		// not exist.
		return f != null ? f.getAbsolutePath() : getLocalFileFor(url, getResourcesDir()).getAbsolutePath();
	}

	public String getStringFromResources(int resId) {
		InputStream in = null;
		try {
			in = getContext().getResources().openRawResource(resId);
			return readStream(in);
		} catch (Exception e) {
			GBLog.e(TAG, "Resource " + resId + " could not be read", e);
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * @return the html page at the url, the last one got when the backend cannot be reached, or null
	 */
	public String getHTML(String url) {
		if (!Utils.isStringValid(url)) {
			return null;
		}
		final File f = getLocalFileFor(url, getResourcesDir());
		final String absoluteUrl = getAbsoluteUrl(url);
		// A fresh download into the cached file is always tried first; its result is not needed,
		// as the file itself is checked next.
		runBlocking(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return download(absoluteUrl, f);
			}
		});
		if (!f.isFile()) {
			// With no file at all, the resource lookup may still copy an asset or download it into
			// the same file.
			getLocalFileBlocking(url, getResourcesDir());
		}
		return f.isFile() ? readFile(f) : null;
	}

	/**
	 * @return the base url of the pages of the from scratch home: the folder of its page on the backend
	 */
	public String getRootScratchBaseUrl() {
		String url = GBApplication.getBackendUrl(getAbsoluteUrl(Settings.getGbsettingsRootScratchControllerurl()));
		int q = url.indexOf('?');
		if (q >= 0) {
			url = url.substring(0, q);
		}
		int slash = url.lastIndexOf('/');
		return slash > url.indexOf("//") + 1 ? url.substring(0, slash) : url;
	}

	public GeoJSONObject getGeojson(String url) {
		if (!Utils.isStringValid(url)) {
			return null;
		}
		// Runs on the caller's thread, without runBlocking.
		HttpResult r = GBNetworkManager.instance().get(getAbsoluteUrl(url), null);
		if (!r.is2XX()) {
			GBLog.w(TAG, "Geojson not retrieved (" + r.getHTTPCode() + ") " + url);
			return null;
		}
		try {
			return GeoJSON.parse(readStream(r.getDownloadStream()));
		} catch (Exception e) {
			GBLog.e(TAG, "Geojson could not be read " + url, e);
			return null;
		}
	}

	// MARK: - Plugins

	/**
	 * @return the folder of the plugin files of the section, got from the backend when it is not there yet
	 */
	public String getPluginsBasePathWithSectionId(final String sectionId) {
		final File dir = new File(getPluginsDir(), sectionId);
		// The plugin is downloaded only when its folder is absent; an existing folder is reused as
		// it is.
		if (!dir.isDirectory()) {
			runBlocking(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The download result is not used; the path is given even if the folder could
					// not be made.
					return downloadPlugin(sectionId, dir);
				}
			});
		}
		return dir.getAbsolutePath();
	}

	public String getPluginsBaseUrl(String sectionId) {
		return "file://" + getPluginsBasePathWithSectionId(sectionId);
	}

	private boolean downloadPlugin(String sectionId, File dir) {
		HttpResult r = GBNetworkManager.instance().get(getAbsoluteUrl(PLUGIN_URL + sectionId + "/"), null);
		if (!r.is2XX() || r.getDownloadStream() == null) {
			GBLog.w(TAG, "Plugin of section " + sectionId + " not retrieved (" + r.getHTTPCode() + ")");
			return false;
		}
		// Unzipped into "<section>.tmp", then renamed, so a partly unzipped plugin never shows
		// under the final name; deleteContent also removes an earlier .tmp folder itself.
		File tmp = new File(dir.getParentFile(), dir.getName() + ".tmp");
		deleteContent(tmp);
		tmp.mkdirs();
		ZipInputStream zip = new ZipInputStream(r.getDownloadStream());
		try {
			ZipEntry e;
			while ((e = zip.getNextEntry()) != null) {
				File f = new File(tmp, e.getName());
				// Entries whose resolved path leaves the temporary folder, such as names with
				// "..", are skipped.
				if (!f.getCanonicalPath().startsWith(tmp.getCanonicalPath())) {
					continue;
				}
				if (e.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					// The zip stream is not closed, so the next entry can be read; only the
					// entry's file is closed.
					copy(zip, new FileOutputStream(f), false);
				}
			}
			return tmp.renameTo(dir);
		} catch (IOException ex) {
			GBLog.e(TAG, "Plugin of section " + sectionId + " could not be unzipped", ex);
			return false;
		} finally {
			closeQuietly(zip);
		}
	}

	/**
	 * @return the answer kept for a plugin request to the url, or null
	 */
	public String getPluginDataRequest(String url) {
		// The file name is the md5 of the URL, so each URL keeps one answer, replaced at each
		// save.
		File f = new File(getPluginsDataDir(), CryptoHelper.md5(url));
		return f.isFile() ? readFile(f) : null;
	}

	public void savePluginDataRequest(String data, String url) {
		writeFile(new File(getPluginsDataDir(), CryptoHelper.md5(url)), data);
	}

	public void savePluginDataMedia(InputStream in, String fileName) {
		File f = new File(getPluginsMediaDir(), fileName);
		try {
			copy(in, new FileOutputStream(f), true);
		} catch (IOException e) {
			GBLog.e(TAG, "Plugin media could not be saved " + fileName, e);
		}
	}

	public String getPluginAbsoluteMediaPath(String fileName) {
		return new File(getPluginsMediaDir(), fileName).getAbsolutePath();
	}

	// MARK: - Files

	private static File dir(File parent, String name) {
		// The folder is made when missing, so callers can write in it at once.
		File d = new File(parent, GBApplication.getSandboxDirPrefix() + name);
		d.mkdirs();
		return d;
	}

	private File getDownloadedSettingsFile() {
		// Kept in the files folder, unlike the resources and images, which are in the cache folder
		// that Android may clear.
		return new File(dir(getContext().getFilesDir(), "settings"), SETTINGS_ASSET);
	}

	/** Images and fonts of the settings, pages, languages */
	private File getResourcesDir() {
		return dir(getContext().getCacheDir(), "resources");
	}

	/** Images of the items */
	private File getImagesDir() {
		return dir(getContext().getCacheDir(), "images");
	}

	private File getPluginsDir() {
		return dir(getContext().getFilesDir(), "plugins");
	}

	private File getPluginsDataDir() {
		return dir(getContext().getFilesDir(), "pluginsdata");
	}

	private File getPluginsMediaDir() {
		return dir(getContext().getFilesDir(), "pluginsmedia");
	}

	/**
	 * @return the url on the backend: an url without scheme is taken from the app's base url
	 */
	private static String getAbsoluteUrl(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		if (url.startsWith("//")) {
			return "https:" + url;
		}
		// The base URL from the settings is used once they are loaded, and the app's own base URL
		// before that.
		String base = Settings.isLoaded() ? Settings.getBaseUrl() : GBApplication.getAppBaseUrl();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (url.startsWith("/") ? "" : "/") + url;
	}

	/**
	 * The name is the md5 of the full URL plus its extension, taken after the last '/' and before
	 * '?' and kept to letters, digits and dots: "fonts/A.ttf?v=2" gives the hash plus ".ttf".
	 */
	private static File getLocalFileFor(String url, File dir) {
		String path = url;
		int q = path.indexOf('?');
		String ext = "";
		int dot = (q >= 0 ? path.substring(0, q) : path).lastIndexOf('.');
		if (dot >= 0 && dot > path.lastIndexOf('/')) {
			ext = (q >= 0 ? path.substring(dot, q) : path.substring(dot)).replaceAll("[^A-Za-z0-9.]", "");
		}
		return new File(dir, CryptoHelper.md5(url) + ext);
	}

	private File getLocalFileBlocking(final String url, final File dir) {
		File f = runBlocking(new Callable<File>() {
			@Override
			public File call() {
				// Downloads are allowed only when the backend could be reached at init.
				return getLocalFile(url, dir, true, !mOffline);
			}
		});
		return f;
	}

	/**
	 * @return the file that holds the resource at the url: a local file, a file kept from before, an asset
	 *         of the app at the url's path, or the file downloaded; null when none can be had
	 */
	private File getLocalFile(String url, File dir, boolean rememberFailure, boolean allowDownload) {
		if (!Utils.isStringValid(url)) {
			return null;
		}
		if (url.startsWith("file://")) {
			File f = new File(url.substring("file://".length()));
			return f.isFile() ? f : null;
		}
		// An absolute path that exists is used; otherwise it is looked up as a relative URL, as an
		// asset or on the backend.
		if (url.startsWith("/")) {
			File f = new File(url);
			if (f.isFile()) {
				return f;
			}
		}
		File f = getLocalFileFor(url, dir);
		// An empty file counts as missing.
		if (f.isFile() && f.length() > 0) {
			return f;
		}
		// Checked after the cached file, so a file kept from before is still found for a URL that
		// failed.
		synchronized (mFailedUrls) {
			if (mFailedUrls.contains(url)) {
				return null;
			}
		}
		// A non-http URL is first looked for as a bundled asset at the same path, without its
		// leading '/' or query.
		if (!url.startsWith("http://") && !url.startsWith("https://") && copyAsset(url.startsWith("/") ? url.substring(1) : url, f)) {
			return f;
		}
		if (allowDownload && download(getAbsoluteUrl(url), f)) {
			return f;
		}
		// A failure is remembered only when a download was actually tried and the caller asked for
		// it.
		if (rememberFailure && allowDownload) {
			synchronized (mFailedUrls) {
				mFailedUrls.add(url);
			}
		}
		return null;
	}

	private boolean copyAsset(String path, File f) {
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		try {
			copy(getContext().getAssets().open(path), new FileOutputStream(f), true);
			return true;
		} catch (IOException e) {
			// A partly copied file is deleted, so it cannot later pass as cached.
			f.delete();
			return false;
		}
	}

	private boolean download(String absoluteUrl, File f) {
		HttpResult r = GBNetworkManager.instance().get(absoluteUrl, null);
		if (!r.is2XX() || r.getDownloadStream() == null) {
			GBLog.w(TAG, "Not retrieved (" + r.getHTTPCode() + ") " + absoluteUrl);
			closeQuietly(r.getDownloadStream());
			return false;
		}
		// The temporary name holds the thread id, so two threads fetching one URL write apart; the
		// file appears under its final name only when complete.
		File tmp = new File(f.getParentFile(), f.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			copy(r.getDownloadStream(), new FileOutputStream(tmp), true);
			return tmp.renameTo(f);
		} catch (IOException e) {
			GBLog.e(TAG, "Error while downloading " + absoluteUrl, e);
			tmp.delete();
			return false;
		}
	}

	/**
	 * Runs the task, in the background when called from the main thread (the network is not used there)
	 */
	private <T> T runBlocking(Callable<T> task) {
		try {
			// Off the main thread the task runs directly; on it, the task runs on the blocking
			// pool and is waited for up to 15 seconds. On a timeout or an exception null is
			// returned, but the task keeps running and may still finish later.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return task.call();
			}
			return mBlockingExecutor.submit(task).get(BLOCKING_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			GBLog.e(TAG, "Task failed", e);
			return null;
		}
	}

	private String readAsset(String path) {
		try {
			return readStream(getContext().getAssets().open(path));
		} catch (IOException e) {
			GBLog.e(TAG, "Asset " + path + " could not be read", e);
			return null;
		}
	}

	/**
	 * The whole file is read as UTF-8; a read error gives null.
	 */
	private static String readFile(File f) {
		try {
			return readStream(new FileInputStream(f));
		} catch (IOException e) {
			GBLog.e(TAG, "File " + f + " could not be read", e);
			return null;
		}
	}

	private static void writeFile(File f, String text) {
		try {
			f.getParentFile().mkdirs();
			// Written to a .tmp file, then renamed, so readers never see half a file.
			File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
			copy(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")), new FileOutputStream(tmp), true);
			if (!tmp.renameTo(f)) {
				GBLog.w(TAG, "File " + f + " could not be written");
			}
		} catch (IOException e) {
			GBLog.e(TAG, "File " + f + " could not be written", e);
		}
	}

	private static String readStream(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, true);
			return out.toString("UTF-8");
		} catch (IOException e) {
			GBLog.e(TAG, "Stream could not be read", e);
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out, boolean closeInput) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			if (closeInput) {
				closeQuietly(in);
			}
			// The output is always closed, even when the input is kept open.
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * Empties the folder recursively; the folder itself is deleted only when its name ends in
	 * ".tmp", so the cache folders stay.
	 */
	private static void deleteContent(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteContent(f);
				}
				f.delete();
			}
		}
		if (dir.getName().endsWith(".tmp")) {
			dir.delete();
		}
	}
}
