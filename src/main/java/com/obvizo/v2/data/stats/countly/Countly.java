/*
 * Keeps a session for the app's screens and queues Countly requests that are sent one at a time on
 * a single background thread. init must succeed first; until then every public call returns at
 * once. onStart and onStop count the screens: the first start queues begin_session and schedules
 * mSessionUpdate on the main thread, and the last stop queues the end. Events wait in mEvents
 * until ten are recorded or a session request flushes them. All state is guarded by the instance
 * lock, which the main thread and the executor both take.
 */
package com.obvizo.v2.data.stats.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Countly analytics: sessions and events sent to the Countly server of the settings, as Countly's API takes them,
 * GET <server>/i?app_key=...&device_id=...&timestamp=...&sdk_version=... with
 *   begin_session=1&metrics={...}    when the first screen of the app starts,
 *   session_duration=s               every minute while a screen shows,
 *   end_session=1&session_duration=s when the last screen stops,
 *   events=[{"key","count","segmentation","timestamp"}, ...]  the events recorded (sent by ten, and with the
 *                                    session's requests).
 * The requests are sent in their order; one that fails stays first in the queue and is sent again later.
 */
public class Countly {

	private static final String TAG = Countly.class.getSimpleName();

	public static final String SDK_VERSION = "15.06";

	private static final String PREFERENCES = "COUNTLY_STORE";
	private static final int EVENTS_BY_REQUEST = 10;
	private static final long SESSION_UPDATE_MILLIS = 60 * 1000;

	private static Countly sSharedInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Requests in order; the head stays in the list while it is being sent and after a failed
	 * send, so it is retried before the others.
	 */
	private final LinkedList<Map<String, String>> mRequests = new LinkedList<>();
	/**
	 * Events waiting to be sent, at most ten at once since recordEvent flushes at ten.
	 */
	private final List<JSONObject> mEvents = new ArrayList<>();

	private Context mContext;
	private String mServerUrl;
	private String mAppKey;
	private String mDeviceId;
	/**
	 * Screens started and not yet stopped; the session lasts while it is above zero.
	 */
	private int mActivityCount;
	/**
	 * When the last session duration was taken; each duration counts from here.
	 */
	private long mLastSessionTime;
	/**
	 * True while one request is on the executor, so at most one is in flight.
	 */
	private boolean mSending;

	/**
	 * Every minute while a screen shows, sends the seconds since the last duration plus any
	 * pending events, then schedules itself again; it stops once the count is zero.
	 */
	private final Runnable mSessionUpdate = new Runnable() {
		@Override
		public void run() {
			synchronized (Countly.this) {
				if (mActivityCount > 0) {
					Map<String, String> request = newRequest();
					request.put("session_duration", String.valueOf(takeSessionDuration()));
					addRequest(request);
					flushEvents();
					mHandler.postDelayed(this, SESSION_UPDATE_MILLIS);
				}
			}
		}
	};

	public static synchronized Countly sharedInstance() {
		if (sSharedInstance == null)
			sSharedInstance = new Countly();
		return sSharedInstance;
	}

	private Countly() {
	}

	/**
	 * @param serverUrl the Countly server, e.g. https://countly.example.com
	 * @param appKey the app's key on the server
	 */
	public synchronized void init(Context context, String serverUrl, String appKey) {
		if (!Utils.isStringValid(serverUrl) || !Utils.isStringValid(appKey)) {
			GBLog.w(TAG, "No Countly server or app key: Countly is off");
			return;
		}
		mContext = context.getApplicationContext();
		// A trailing slash is dropped so that the path "/i" is not doubled.
		mServerUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		mAppKey = appKey;
		SharedPreferences preferences = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES, Context.MODE_PRIVATE);
		// The device id is a random UUID kept in preferences, so it stays the same across
		// launches.
		mDeviceId = preferences.getString("DEVICE_ID", null);
		if (mDeviceId == null) {
			mDeviceId = UUID.randomUUID().toString();
			preferences.edit().putString("DEVICE_ID", mDeviceId).apply();
		}
		GBLog.i(TAG, "Countly on " + mServerUrl);
	}

	private boolean isInitialized() {
		// Only a successful init sets the server, so this tells whether Countly is on.
		return mServerUrl != null;
	}

	/**
	 * A screen of the app starts: the first one begins the session
	 */
	public synchronized void onStart() {
		if (!isInitialized())
			return;
		mActivityCount++;
		// Only the first screen begins the session; later starts only raise the count.
		if (mActivityCount == 1) {
			mLastSessionTime = System.currentTimeMillis();
			Map<String, String> request = newRequest();
			request.put("begin_session", "1");
			request.put("metrics", getMetrics());
			addRequest(request);
			mHandler.postDelayed(mSessionUpdate, SESSION_UPDATE_MILLIS);
		}
	}

	/**
	 * A screen of the app stops: the last one ends the session
	 */
	public synchronized void onStop() {
		// A stop without a start is ignored, so the count never goes below zero.
		if (!isInitialized() || mActivityCount == 0)
			return;
		mActivityCount--;
		if (mActivityCount == 0) {
			// The pending update is removed first so that no duration is sent after end_session.
			mHandler.removeCallbacks(mSessionUpdate);
			// Pending events go out before end_session, inside the session.
			flushEvents();
			Map<String, String> request = newRequest();
			request.put("end_session", "1");
			request.put("session_duration", String.valueOf(takeSessionDuration()));
			addRequest(request);
		}
	}

	public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
		if (!isInitialized())
			return;
		if (!Utils.isStringValid(key) || count < 1) {
			GBLog.w(TAG, "Event not recorded: key " + key + ", count " + count);
			return;
		}
		try {
			JSONObject event = new JSONObject();
			event.put("key", key);
			event.put("count", count);
			// In seconds, as are the request timestamps.
			event.put("timestamp", System.currentTimeMillis() / 1000);
			if (segmentation != null && !segmentation.isEmpty()) {
				JSONObject segments = new JSONObject();
				for (Map.Entry<String, String> e : segmentation.entrySet())
					segments.put(e.getKey(), e.getValue());
				event.put("segmentation", segments);
			}
			mEvents.add(event);
		} catch (JSONException e) {
			GBLog.e(TAG, "Event not recorded", e);
		}
		// The tenth event sends all ten in one request.
		if (mEvents.size() >= EVENTS_BY_REQUEST)
			flushEvents();
	}

	private void flushEvents() {
		if (mEvents.isEmpty())
			return;
		Map<String, String> request = newRequest();
		// The events are serialized before the list is cleared, so the request keeps them.
		request.put("events", new JSONArray(mEvents).toString());
		mEvents.clear();
		addRequest(request);
	}

	private long takeSessionDuration() {
		long now = System.currentTimeMillis();
		// Rounded to whole seconds: 59.6 s since the last duration gives 60, and the clock
		// restarts from now.
		long seconds = Math.round((now - mLastSessionTime) / 1000.0);
		mLastSessionTime = now;
		return seconds;
	}

	private Map<String, String> newRequest() {
		Map<String, String> request = new HashMap<>();
		request.put("app_key", mAppKey);
		request.put("device_id", mDeviceId);
		request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		request.put("sdk_version", SDK_VERSION);
		return request;
	}

	private String getMetrics() {
		JSONObject metrics = new JSONObject();
		try {
			metrics.put("_os", "Android");
			metrics.put("_os_version", Build.VERSION.RELEASE);
			metrics.put("_device", Build.MODEL);
			metrics.put("_resolution", mContext.getResources().getDisplayMetrics().widthPixels + "x"
					+ mContext.getResources().getDisplayMetrics().heightPixels);
			metrics.put("_locale", Locale.getDefault().toString());
			metrics.put("_app_version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (Exception e) {
			GBLog.w(TAG, "Metrics incomplete: " + e.getMessage());
		}
		return metrics.toString();
	}

	private void addRequest(Map<String, String> request) {
		mRequests.add(request);
		sendRequests();
	}

	/** Sends the queued requests one after the other, on the executor */
	private void sendRequests() {
		if (mSending || mRequests.isEmpty())
			return;
		mSending = true;
		// The head is read but not removed; it leaves the queue only once it has been sent.
		final Map<String, String> request = mRequests.getFirst();
		final String url = mServerUrl + "/i";
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpResult r = GBNetworkManager.instance().get(url, request);
				boolean sent = r.is2XX();
				// The body is not read, only closed.
				if (r.getDownloadStream() != null) {
					try {
						r.getDownloadStream().close();
					} catch (IOException e) {
						// nothing read from it
					}
				}
				if (!sent)
					GBLog.w(TAG, "Countly request not sent (" + r.getHTTPCode() + "), kept for later");
				// On failure the head stays and mSending is cleared, so the next addRequest sends
				// it again; on success it is removed and the next request is sent.
				synchronized (Countly.this) {
					mSending = false;
					if (sent) {
						mRequests.remove(request);
						sendRequests();
					}
				}
			}
		});
	}
}
