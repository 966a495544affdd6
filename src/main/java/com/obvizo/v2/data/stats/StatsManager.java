/*
 * Collects app usage statistics and sends them to a stats web API as a periodic ping, while also
 * forwarding page views and events to whichever analytics libraries are configured. Counters,
 * per-item tallies and session time live in static fields. They are saved to a private
 * SharedPreferences file when tracking stops and reloaded when it starts. A ping goes out only
 * after a location attempt has finished and the push token state is known. initStats starts that
 * sequence, and startTracking restarts it once more than a day has passed since the last ping; a
 * successful ping resets every counter and stamps the ping date.
 */
package com.obvizo.v2.data.stats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.flurry.android.FlurryAgent;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.GCMRegistrationService;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.stats.countly.Countly;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemForStats;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.TimeoutableLocationListener;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is built by getInstance. Most state is static, so instance methods, static
 * helpers and the ping task all read and write the same fields.
 */
public class StatsManager implements TimeoutableLocationListener.GeolocationListener {

	static private StatsManager singleStatsManager;

	/**
	 * Opened only in getInstance; most methods use it without a null check and so assume
	 * getInstance has already run.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * Created in initTrackers only when a Google Analytics key is configured; trackPageView and
	 * trackEvent use it only behind the same mGaKey check.
	 */
	private static Tracker mGATracker;
	private ATTag mAttag;
	/**
	 * Start of the current foreground stretch. It is null while stopped, which stopTracking checks
	 * before adding elapsed time.
	 */
	private static GregorianCalendar mSessionStartGregorianCalendar;

	/**
	 * A position of exactly 0,0 means no location throughout: the ping then omits lat and lng, and
	 * reverse geocoding is skipped.
	 */
	private static double mLat = 0;
	private static double mLng = 0;

	/**
	 * Keeps Countly.init to a single call; it is cleared only when getInstance first builds the
	 * singleton.
	 */
	private static   boolean mFirstTrackingIsOcurred;

	private boolean isTracking;
	/**
	 * mGotLocation and mGotToken are the two gates checked by
	 * checkIfTokenAndLocationAreReadyForPing. Each is set true by its own callback, and both are
	 * cleared after a successful ping.
	 */
	private static boolean mGotLocation;
	private static boolean mGotFBSocialUser;
	private static boolean mGotToken;

	/**
	 * The device and locale values below are filled by setDeviceInfos just before a ping and set
	 * to null again by initAfterSendingRequest.
	 */
	private static String mUdid;
	private static String mDeviceToken;
	private static String mBinaryVersion;
	private static String mJsonVersion;

	private static String mOsVersion;
	private static String mDeviceName;
	private static String mLanguage;
	private static String mCountry;
	private static String mCity;
	private static String mTimezone;
	/**
	 * Usage counters for the current ping period. They are saved and restored around each
	 * foreground stretch, so they add up across launches until a ping succeeds.
	 */
	private static int mNbComments = 0;
	private static int mNbSharings = 0;
	private static int mNbPageViews = 0;
	/**
	 * Milliseconds spent in the foreground during the period; the ping divides this by the session
	 * count.
	 */
	private static long mSessionTime = 0;
	/**
	 * Sent as ping_type; initPingTypeForStats chooses between 0, 1 and 2.
	 */
	private static int mPingType;

	// social Users
	private static GBSocialUser mFBSocialUser;
	private static GBSocialUser mTWSocialUser;

	// GBItems dictionnary
	private static ArrayList<GBItemForStats> mItems = new ArrayList<>();

	private static LocationManager mLocationManager;
	/**
	 * Sessions since the last successful ping. It is raised on first creation and after each
	 * background stay over 10 seconds, and reset to 1 after a ping.
	 */
	private static int mNbSessions = 0;
	/**
	 * Stays 0 until the first stopTracking, so startTracking adds no session on the very first
	 * start.
	 */
	private static long mTimeInBackground = 0; // Time when app goes in background

	private static String TAG = StatsManager.class.getSimpleName();

	// Google Analytics stuff
	private String mGaKey;

	// radium one stuff
	private String mRadiumOneAppID;

	//	 flurry stuff
	private String mFlurryKey;

	// Countly stuff

	private String mCountlyApiHost;
	private String mCountlyKey;

	// AT Internet stuff

	private String mATTagInfoSiteId;
	private String mATTagInfoSubDomain;

	// Google Conversion stuff

	private String mGoogleConversionId;
	private String mGoogleConversionLabelPagesViews;

	/**
	 * Posts a social user profile to the stats API off the main thread. The reply is only logged,
	 * and nothing is returned to the caller.
	 */
	public static class StatsManagerCreateSocialUserAsyncTask extends AsyncTask<Void, Void, Void>
	{
		GBSocialUser socialUser;

		public StatsManagerCreateSocialUserAsyncTask(GBSocialUser socialUser) {
			this.socialUser = socialUser;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpResult r = GBNetworkManager.instance().post("https://api.stats.example/api/", getHttpParamsObviZoCreateSocialUser(this.socialUser));
				if (!r.is2XX()) {
					GBLog.w(TAG, "Impossible to submit POST request");
					return null;
				}

				// Only the first line of the response body is read.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(r.getDownloadStream()));
				String s = reader.readLine();
				reader.close();
				GBLog.d(TAG, "String received : " + s);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Builds the createSocialUser request: the shared signed fields first, then optional profile
	 * fields only when Utils.isStringValid accepts them, then the service, user id and profile
	 * URL, which are always sent.
	 */
	private static Map<String, String> getHttpParamsObviZoCreateSocialUser(GBSocialUser socialUser) {

		Map<String, String> params = new HashMap<>();

		//basic
		params.put("api_key", getWmApiKey());
		params.put("api_sig", getApiSigWithMethodName("obvizo.createSocialUser"));	//need to be recalculated every time
		params.put("format", "json");
		params.put("method", "obvizo.createSocialUser");
		// udid and token come from static fields, so doCreateSocialUser reloads them from
		// preferences before starting the task.
		params.put("udid", mUdid);
		params.put("token", mDeviceToken);
		params.put("platform", "android");

		if (Utils.isStringValid(socialUser.mName))
		{
			params.put("name",socialUser.mName);
		}
		if(Utils.isStringValid(socialUser.mProfilePictureUrlBig))
		{
			params.put("picture",socialUser.mProfilePictureUrlBig);
		}
		if (Utils.isStringValid(socialUser.mGender))
		{
			params.put("gender",socialUser.mGender);
		}
		if(Utils.isStringValid(socialUser.mBirthdate))
		{
			params.put("birthDate",socialUser.mBirthdate);
		}
		if(Utils.isStringValid(socialUser.mLocalization))
		{
			params.put("location",socialUser.mLocalization);
		}
		if(Utils.isStringValid(socialUser.mLanguage))
		{
			params.put("language",socialUser.mLanguage);
		}

		params.put("nbConnections",String.valueOf(socialUser.mNbConnections));//integer
		params.put("service",	socialUser.mSocialServiceType);
		params.put("userID",socialUser.mUserId);

		// The username is used unless it is the empty string. Then the email is used unless it is
		// empty too, in which case no username key is sent.
		if (!"".equals(socialUser.mUsername))
		{
			params.put("username",socialUser.mUsername);
		}
		else if (!"".equals(socialUser.mEmail))
		{
			params.put("username",socialUser.mEmail);
		}

		params.put("profileUrl",socialUser.mProfileUrl);

		return  params;

	}




	private StatsManager() {
	}

	/**
	 * On first call it opens the stats preferences and creates and stores a device id if none
	 * exists. It then marks AppWasKilled true until initStats clears it, loads the saved session
	 * count and adds one for this launch. The method is synchronized so two threads cannot both
	 * build the instance.
	 */
	public static synchronized StatsManager getInstance() {

		if (singleStatsManager == null) {
			mSharedPreferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = mSharedPreferences.edit();

			String uuid = mSharedPreferences.getString("UDID", null);
			if (uuid == null) {
				// The id is a SHA-1 over the Android id, SDK level, a random UUID and the current
				// time, so each fresh generation differs. Once stored, it is reused for as long as
				// the preferences exist.
				uuid = android.provider.Settings.Secure.getString(GBApplication.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				uuid = CryptoHelper.toSHA1(uuid
						+ android.os.Build.VERSION.SDK_INT
						+ UUID.randomUUID() + System.currentTimeMillis());
				GBLog.important(TAG, "generated uuid = " + uuid);

				ed.putString("UDID", uuid);
			}
			ed.putBoolean("AppWasKilled", true);
			ed.commit();

			mNbSessions = mSharedPreferences.getInt("nbSessions", 0);

			mGotLocation = false;
			mGotToken = false;
			mGotFBSocialUser = false;
			// For example, a stored nbSessions of 2 becomes 3 for this launch;
			// setDefaultValuesToSharedPreferences writes it back.
			mNbSessions++;
			mFirstTrackingIsOcurred = false;
			singleStatsManager = new StatsManager();
		}
		return singleStatsManager;
	}

	public  double getLatitude()
	{
		return mLat;
	}

	public  double getLongitude()
	{
		return mLng;
	}

	public  void setGotLocation(boolean b)
	{
		GBLog.important(TAG, "gotLocation" +b);
		mGotLocation = b;
	}

	public  void setGotPushToken(boolean b)
	{
		GBLog.important(TAG , " got device token for push " +b);
		mGotToken = b;
	}

	public  void setGotFbSocialUser(boolean b)
	{
		mGotFBSocialUser = b;
	}

	public boolean isFbSocialUserComplete()
	{
		return mGotFBSocialUser;
	}

	/**
	 * Recognises only the Facebook and Twitter service constants and returns null for any other
	 * name; pServiceName must not be null.
	 */
	public static GBSocialUser getSocialUserWithServiceName(String pServiceName)
	{
		if (pServiceName.contentEquals(GBSocialUser.SERVICE_TYPE_FACEBOOK))
		{
			return mFBSocialUser;
		}
		else if (pServiceName.contentEquals(GBSocialUser.SERVICE_TYPE_TWITTER))
		{
			return mTWSocialUser;
		}
		else {
			return null;
		}
	}

	/**
	 * Service names it does not recognise are ignored.
	 */
	public static void setSocialUserWithServiceName(String pServiceName,GBSocialUser socialUser)
	{
		if (pServiceName.contentEquals(GBSocialUser.SERVICE_TYPE_FACEBOOK))
		{
			mFBSocialUser = socialUser;
		}
		else if (pServiceName.contentEquals(GBSocialUser.SERVICE_TYPE_TWITTER))
		{
			mTWSocialUser = socialUser;
		}


	}

	/**
	 * Runs after a successful ping. It clears every counter and device field, restarts the session
	 * clock, counts this as session 1, empties the item list and closes both ping gates. It then
	 * saves the zeroed state and stamps lastPingRequestDate, so the next 24-hour check counts from
	 * now.
	 */
	public  void initAfterSendingRequest() {
		mUdid = null;
		mDeviceToken = null;
		mBinaryVersion = null;
		mJsonVersion = null;
		mOsVersion = null;
		mDeviceName = null;
		mLanguage = null;
		mCountry = null;
		mCity = null;
		mLat = 0;
		mLng = 0;
		mTimezone = null;
		mNbComments = 0;
		mNbSharings = 0;
		mNbPageViews = 0;

		mSessionStartGregorianCalendar = new GregorianCalendar();
		mSessionTime = 0;
		mNbSessions = 1;

		mItems.clear();
		mGotLocation =false;
		mGotToken = false;

		// The save must come after the reset, or the next startTracking would reload the old
		// counts.
		setDefaultValuesToSharedPreferences();
		SharedPreferences.Editor ed = mSharedPreferences.edit();
		ed.putLong("lastPingRequestDate", System.currentTimeMillis());
		ed.commit();
		GBLog.d(TAG, "init after request OK");
	}



	/**
	 * Used when the server answers pingType "ok": stores 0 without touching the saved app version
	 * code.
	 */
	private static void initPingTypeAfterPingRequest() {

		getInstance().setPingType(0, false);
	}

	/**
	 * Begins a foreground stretch: decides whether this counts as a new session, reloads saved
	 * counters, may launch the daily ping, then starts the session clock.
	 */
	public void startTracking() {

		isTracking = true;
		// A gap over 10,000 ms counts as a new session. Coming back after 15 s adds one; coming
		// back after 5 s continues the old session.
		if (mTimeInBackground != 0 && System.currentTimeMillis() - mTimeInBackground > 10000)
			mNbSessions++;
		// Replaces the in-memory counters with the values stopTracking last saved.
		getDefaultValuesFromSharedPreferences();
		checkIfWeCanSendPingAfterBackgroundReturnAndDoIt();
		mSessionStartGregorianCalendar = new GregorianCalendar();
		mSessionStartGregorianCalendar.setTimeInMillis(System.currentTimeMillis());
		GBLog.d(TAG, "is now tracking");
	}


	/**
	 * Starts a session in each external library whose keys initTrackers loaded; a key left null
	 * switches that library off. Call this after initStats, because that is where the keys are
	 * set.
	 */
	public void startTrackingExternStats(final Activity a) {
		if (mFlurryKey != null) {
			FlurryAgent.setReportLocation(false);
			FlurryAgent.setCaptureUncaughtExceptions(false);
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			FlurryAgent.onStartSession(a, mFlurryKey);
		}

		// initialize Countly
		if (mCountlyApiHost != null && mCountlyKey != null) {
			// Countly is initialised once per process, with the first activity passed in; later
			// calls only signal onStart.
			if (!mFirstTrackingIsOcurred) {
				mFirstTrackingIsOcurred = true;
				Countly.sharedInstance().init(a, mCountlyApiHost,mCountlyKey);
			}

			Countly.sharedInstance().onStart();
		}

		// initialize ATInternet
		if (mATTagInfoSiteId != null && mATTagInfoSubDomain != null) {

			// Each call replaces any earlier tag object; stopTrackingExternStats stops the current
			// one.
			mAttag = ATTag.init(a,mATTagInfoSubDomain,mATTagInfoSiteId,"");

		}

	}

	/**
	 * Counts the view locally, then reports it to each configured library. The local count becomes
	 * the next ping's pageViews value.
	 */
	public void trackPageView(String pageName) {
		++mNbPageViews;

		//Flurry
		if (mFlurryKey != null) {
			FlurryAgent.onPageView();
		}

		// Google Analytics
		if (mGaKey != null ) {
			// The screen name gets a leading slash, so "home" is sent as "/home".
			mGATracker.setScreenName("/" + pageName);
			mGATracker.send(new HitBuilders.AppViewBuilder().build());
		}

		GBLog.d(TAG, "pageViews: " + String.valueOf(mNbPageViews));

		// Countly
		if (mCountlyApiHost != null && mCountlyKey != null) {
			HashMap<String, String> segmentation = new HashMap<>();
			segmentation.put("pageName", pageName);
			Countly.sharedInstance().recordEvent("pageView", segmentation, 1);
		}

		// ATInternet

		if (mATTagInfoSiteId != null && mATTagInfoSubDomain != null) {
			ATParams atp = new ATParams();
			atp.setPage(pageName);
			atp.xt_sendTag();
		}

		// AdWords Google Conversion tracking
		if (mGoogleConversionId != null && mGoogleConversionLabelPagesViews != null)
		{
			GBLog.d(TAG, "tracking conversion");
			// Reports a conversion worth "0.00" on every page view, marked repeatable.
			AdWordsConversionReporter.reportWithConversionId(GBApplication.getAppContext(),mGoogleConversionId,mGoogleConversionLabelPagesViews, "0.00", true);
		}
	}

	public void trackSharing(String title) {
		++mNbSharings;
		trackEvent("Item", "Shared", title);
		GBLog.d(TAG, "nbSharings: " + String.valueOf(mNbSharings));
	}

	public void trackComments(String title) {

		++mNbComments;
		trackEvent("Item", "Commented", title);
		GBLog.d(TAG, "nbComments: " + String.valueOf(mNbComments));

	}

	/**
	 * Each library gets the event in its own shape. Flurry uses title as the event name with
	 * action mapped to label. Countly uses action as the event name with title mapped to label. AT
	 * Internet receives all three fields as one JSON string.
	 */
	public void trackEvent(String title, String action, String label) {

		if (mFlurryKey != null) {
			Map<String, String> params = new HashMap<>();
			params.put(action, label);
			FlurryAgent.logEvent(title, params);
		}
		if (mGaKey != null ) {
			mGATracker.send(new HitBuilders.EventBuilder()
					.setCategory(title)
					.setAction(action)
					.setLabel(label)
					.build());
		}
		if (mCountlyApiHost != null && mCountlyKey != null) {
			HashMap<String, String> segmentation = new HashMap<>();
			segmentation.put(title,label);
			Countly.sharedInstance().recordEvent(action, segmentation, 1);
		}
		if (mATTagInfoSiteId != null && mATTagInfoSubDomain != null) {

			ATParams atp = new ATParams();

			JSONObject json = new JSONObject();
			// If building the JSON fails, the tag is still sent, carrying an empty string.
			String result = "";

			try {
				json.put("title", title);
				json.put("action", action);
				json.put("label", label);

				result = json.toString();

			} catch (JSONException e) {
			}
			atp.put("stc", result);
			atp.xt_sendTag();
		}
	}

	/**
	 * Ends a foreground stretch: adds the elapsed time to the total, saves counters and items, and
	 * records the moment used by startTracking's 10-second session rule. For example, starting at
	 * 1,000,000 ms and stopping at 1,060,000 ms adds 60,000 ms.
	 */
	public void stopTracking() {
		isTracking = false;
		if (mSessionStartGregorianCalendar != null)
			mSessionTime += System.currentTimeMillis() - mSessionStartGregorianCalendar.getTimeInMillis();
		mSessionStartGregorianCalendar = null;
		setDefaultValuesToSharedPreferences();
		mTimeInBackground = System.currentTimeMillis();
		GBLog.d(TAG, "sessionTime " + String.valueOf(mSessionTime));
		GBLog.d(TAG, "not tracking anymore");

	}

	/**
	 * When AT Internet is configured, startTrackingExternStats must have run first, because mAttag
	 * is assigned only there.
	 */
	public void stopTrackingExternStats(final Activity a) {
		if (mFlurryKey != null)
			FlurryAgent.onEndSession(a);
		if (mCountlyApiHost != null && mCountlyKey != null) {
			Countly.sharedInstance().onStop();
		}
		if (mATTagInfoSiteId != null && mATTagInfoSubDomain != null) {
			mAttag.stop();
		}

	}

	private  void trackLocation(Location location) {
	}

	/**
	 * Reads the data from a SharedPreferences file and sets the members of this StatsManager with those values.
	 */
	private void getDefaultValuesFromSharedPreferences() {
		// The saved isTracking flag mirrors the in-memory state: it is true here and false when
		// setDefaultValuesToSharedPreferences saves.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Set that tracking is on
		editor.putBoolean("isTracking", true);
		editor.commit();
		mNbComments = mSharedPreferences.getInt("nbComments", 0);
		mNbSharings = mSharedPreferences.getInt("nbSharings", 0);
		mNbPageViews = mSharedPreferences.getInt("nbPageViews", 0);
		mSessionTime = mSharedPreferences.getLong("sessionTime", 0);

		// Replaces the whole in-memory list with the one stopTracking last saved.
		mItems = extractGBItemsFromSharedPreferences();

		GBLog.d(TAG, "preferences extracted");
		GBLog.d(TAG, "nbComments: " + String.valueOf(mNbComments));
		GBLog.d(TAG, "nbSharings: " + String.valueOf(mNbSharings));
		GBLog.d(TAG, "nbPageViews: " + String.valueOf(mNbPageViews));
		GBLog.d(TAG, "sessionTime: " + String.valueOf(mSessionTime));


	}

	/**
	 * Writes every counter, the session count and the serialized item list, and marks tracking
	 * off. A null or empty list is stored as the empty string, which
	 * extractGBItemsFromSharedPreferences reads back as an empty list.
	 */
	private void setDefaultValuesToSharedPreferences() {
		SharedPreferences.Editor ed = mSharedPreferences.edit();
		// Set that tracking is off
		ed.putBoolean("isTracking", false);

		ed.putInt("nbComments", mNbComments);
		ed.putInt("nbPageViews", mNbPageViews);
		ed.putInt("nbSharings", mNbSharings);
		ed.putLong("sessionTime", mSessionTime);
		ed.putInt("nbSessions", mNbSessions);

		if (mItems == null || mItems.size() == 0)
			ed.putString("items", "");
		else
			ed.putString("items", storeGBItemsToSharedPreferences());
		ed.commit();

		GBLog.d(TAG, "preferences saved");
		GBLog.d(TAG, "nbComments: " + String.valueOf(mNbComments));
		GBLog.d(TAG, "nbSharings: " + String.valueOf(mNbSharings));
		GBLog.d(TAG, "nbPageViews: " + String.valueOf(mNbPageViews));
		GBLog.d(TAG, "nbSessions: " + String.valueOf(mNbSessions));


	}

	/**
	 * On the first run it only stores the current time, so the first daily ping counts from now.
	 * Later, once more than 86,400,000 ms (24 h) have passed since the stamp, it restarts push and
	 * location, and their callbacks send the ping when both are ready.
	 */
	private void checkIfWeCanSendPingAfterBackgroundReturnAndDoIt() {
		if ( !mSharedPreferences.contains("lastPingRequestDate")) {
			SharedPreferences.Editor ed = mSharedPreferences.edit();
			ed.putLong("lastPingRequestDate", System.currentTimeMillis());
			ed.commit();
		} else {
			long lastRequest = mSharedPreferences.getLong("lastPingRequestDate", 0);
			long currentTime = System.currentTimeMillis();

			GBLog.d(TAG, "time for between now and last request" + String.valueOf(currentTime - lastRequest));

			// more than one day since the last ping
			if (currentTime - lastRequest > 24 * 60 * 60 * 1000) {
				initPush();
				getLocation();
			}


		}
	}

	// items are serialized and Base64-encoded into shared preferences

	private ArrayList<GBItemForStats> extractGBItemsFromSharedPreferences() {
		// Starts as an empty list, so an empty string, corrupt data or a missing class all yield
		// an empty list rather than null.
		ArrayList<GBItemForStats> result = new ArrayList<GBItemForStats>();
		byte[] b = mSharedPreferences.getString("items", "").getBytes();

		if (b.length != 0) {
			// The stored string is Base64 over Java-serialized bytes, the reverse of
			// storeGBItemsToSharedPreferences.
			Base64InputStream base64InputStream = new Base64InputStream(new ByteArrayInputStream(b), Base64.DEFAULT);
			try {
				ObjectInputStream in = new ObjectInputStream(base64InputStream);
				result = (ArrayList<GBItemForStats>) in.readObject();
				in.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Serializes the whole list with Java serialization, then Base64-encodes the bytes with
	 * default flags. Returns null if an IOException occurs.
	 */
	private String storeGBItemsToSharedPreferences() {
		String objString = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream o = new ObjectOutputStream(bos);
			o.writeObject(mItems);
			byte[] data = bos.toByteArray();
			o.close();
			bos.close();

			ByteArrayOutputStream bosb64 = new ByteArrayOutputStream();

			Base64OutputStream base64OutputStream = new Base64OutputStream(bosb64, Base64.DEFAULT);
			base64OutputStream.write(data);
			base64OutputStream.close();
			bosb64.close();
			objString = new String(bosb64.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}
		return objString;
	}

	/**
	 * Requests updates from whichever of the GPS and network providers are enabled, using one
	 * shared listener that gives up after 10,000 ms. If neither is enabled, or registration
	 * throws, locationFailed runs at once so the ping is not held up.
	 */
	@SuppressLint("NewApi")
	private void getLocation() {
		mLocationManager = (LocationManager)GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		boolean providerAvailable = false;
		try {
			TimeoutableLocationListener locationListener = new TimeoutableLocationListener(mLocationManager,10000, this );

			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// At least 1000 ms and 100 m between updates.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, locationListener);
				providerAvailable = true;
				GBLog.i(TAG, "GPS Provider OK");
			}

			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, locationListener);
				providerAvailable = true;
				GBLog.i(TAG, "Network Provider OK");
			}

			if(!providerAvailable) {
				GBLog.important(TAG, "not located: no provider available");
				locationFailed();
			}
		} catch (Exception ex)	{
			GBLog.i(TAG, "not located");
			locationFailed();
		}

	}

	public boolean getIfStatManagerIsTracking(){
		return isTracking;
	}

	public long getTimeInBackground(){
		return mTimeInBackground;
	}

	/**
	 * Called by the listener when it times out; handled the same way as having no provider.
	 */
	@Override
	public void onLocationFailed(String errorMsg) {
		GBLog.important(TAG, "not located : time out");
		locationFailed();
	}

	/**
	 * Keeps only fixes with an accuracy under 1000 m, and rejects an accuracy of 0. A 35 m fix is
	 * used while a 1500 m fix is ignored. A rejected fix leaves the gate closed, so a later fix or
	 * the timeout must finish the attempt.
	 */
	@Override
	public void onLocationChanged(Location location) {
		GBLog.important(TAG, "Location changed");
		if (location.getAccuracy() < 1000 && location.getAccuracy() != 0) {
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			GBLog.important(TAG, "Accuracy of position ok");
			trackLocation(location);
			setGotLocation(true);
			checkIfTokenAndLocationAreReadyForPing();
		}
	}

	/**
	 * A failure still opens the location gate, with 0,0 standing for no position, so the ping can
	 * go out without coordinates.
	 */
	private  void locationFailed()
	{
		GBLog.important(TAG, "location failed");
		mLat = mLng = 0;
		setGotLocation(true);
		checkIfTokenAndLocationAreReadyForPing();
	}

	/**
	 * Runs on the ping task's background thread. Country and city start empty and take the first
	 * geocoder match's country code and locality. With no location, no match or a geocoder
	 * IOException, they stay empty.
	 */
	private static void reverseGeocode() {
		mCountry = "";
		mCity = "";
		if (mLng != 0 || mLat != 0) {
			Geocoder geocoder = new Geocoder(GBApplication.getAppContext(), Locale.US);
			List<Address> addresses;
			try {
				addresses = geocoder.getFromLocation(mLat, mLng, 1);
				if (addresses.size() != 0) {
					mCountry = addresses.get(0).getCountryCode();
					mCity = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the static device fields just before a ping is built; does nothing if the preferences
	 * are not open yet.
	 */
	private static void setDeviceInfos() {
		if (mSharedPreferences != null) {
			setUdidAndDeviceToken();

			try {
				mBinaryVersion = GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionName;
				// Dots are removed from the version name, so "2.3.1" becomes "231"; "00" is used
				// when the package lookup fails.
				mBinaryVersion = mBinaryVersion.replace(".", "");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				mBinaryVersion = "00";
			}
			mJsonVersion = String.valueOf(DataManager.instance().getSettingsTimestamp());
			mOsVersion = android.os.Build.VERSION.RELEASE;
			mDeviceName = android.os.Build.MODEL;
			mLanguage = Locale.getDefault().getLanguage();

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// The "Z" pattern gives the RFC 822 offset, for example "+0100".
			mTimezone = new SimpleDateFormat("Z").format(cal.getTime());
			// Reloads the ping type, so the value sent is the one set by initPingTypeForStats or
			// reset by the server.
			mPingType = mSharedPreferences.getInt("pingType", 0);
		}
	}

	/**
	 * Stores the ping type. When checkAppVersion is true it also stores the current version code,
	 * so a later version rise can be detected.
	 */
	private void setPingType(int pingType, boolean checkAppVersion) {

		mPingType = pingType;
		SharedPreferences.Editor ed = mSharedPreferences.edit();
		ed.putInt("pingType", pingType);
		if (checkAppVersion == true) {
			ed.putInt("AppVersionCode", setAppVersion());
		}
		ed.commit();
		GBLog.d(TAG, "pingType = " + String.valueOf(pingType));

	}

	/**
	 * Returns the installed version code, or 0 if the package lookup fails.
	 */
	private int setAppVersion() {
		int versionCode =0;
		try {
			versionCode = GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		GBLog.d(TAG, "AppVersionCode = " + String.valueOf(versionCode));

		return versionCode;

	}

	/**
	 * Sends one ping in the background. On success, initAfterSendingRequest resets all counters.
	 * On failure, the session count rises by one and everything else is kept for the next attempt.
	 */
	public static void doStatsPing() {
		StatsManagerPingAsyncTask at = new StatsManagerPingAsyncTask(new PingListener(){

			@Override
			public void onPingSuccessful() {
				GBLog.important(TAG, "pingSuccessful");
				getInstance().initAfterSendingRequest();
			}

			@Override
			public void onPingFailed() {
				GBLog.important(TAG, "ping Failed");
				// Adds back the session taken off in onPreExecute. When the count was 1, nothing
				// was taken off, so it becomes 2.
				mNbSessions++;
			}});
		at.execute();
	}


	/**
	 * Builds the ping request from the static fields, so setDeviceInfos and reverseGeocode must
	 * run first, as the ping task does.
	 */
	public static Map<String, String> getHttpParamsObviZoPing(){
		Map<String, String> params = new HashMap<>();

		//basic
		params.put("api_key", getWmApiKey());
		params.put("api_sig", getApiSigWithMethodName("obvizo.ping"));	//need to be recalculated every time
		params.put("format", "json");
		params.put("method", "obvizo.ping");
		params.put("udid", mUdid);
		params.put("token", mDeviceToken);
		params.put("platform", "android");
		// Local Features
		params.put("binaryVersion", mBinaryVersion);
		params.put("jsonVersion", mJsonVersion);
		params.put("osVersion", mOsVersion);
		params.put("deviceName", mDeviceName);
		// session info
		params.put("language", mLanguage);
		// to get with reverse geolocation
		params.put("country", mCountry);
		params.put("city", mCity);
		///GPS FEATURE
		if (mLng != 0 || mLat != 0) {
			params.put("lat", String.valueOf(mLat));
			params.put("lng", String.valueOf(mLng));
		}
		params.put("timezone", mTimezone);

		// application usage by session
		params.put("sharings", String.valueOf(mNbSharings));
		params.put("pageViews", String.valueOf(mNbPageViews));
		// Guards the division below against a zero count; the change stays in the field.
		if (mNbSessions == 0) {
			mNbSessions = 1;
		}
		// Average seconds per session: 300,000 ms over 3 sessions sends 100, and integer division
		// drops any remainder.
		params.put("sessionTime", String.valueOf(mSessionTime / mNbSessions / 1000));
		params.put("nbComments", String.valueOf(mNbComments));
		params.put("ping_type", String.valueOf(mPingType));
		params.put("nbLaunchs", String.valueOf(mNbSessions));
		params.put("tablet", "0");

		// fromStore is "1" only when the installer package name contains the store's package id.
		if (isFromStore()) {
			params.put("fromStore", "1");
		} else {
			params.put("fromStore", "0");
		}

		// items info
		params.put("items", getItemsJsonStringForStats());

		return	params;

	}
	/**
	 * Decides success from the first response line. It returns true when a "stat" field exists and
	 * is not "fail", and false for a null line or a missing "stat". A "pingType" of "ok" alongside
	 * success also resets the stored ping type to 0.
	 */
	private static boolean getResponseStatusBoolean(String response) {
		boolean isPingSuccesful = false;
		if (response != null) {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = mapper.getFactory();
			JsonParser jp;
			try {
				jp = factory.createJsonParser(response);
				JsonNode actualObj = mapper.readTree(jp);
				if (actualObj.has("stat")) {
					if (!actualObj.get("stat").textValue().contentEquals("fail")) {

						isPingSuccesful = true;
						if (actualObj.has("pingType")) {
							if (actualObj.get("pingType").textValue().contentEquals("ok")) {
								getInstance().initPingTypeAfterPingRequest();
							}
						}
					}
				}
			} catch (JsonParseException e1) {
				e1.printStackTrace();
				// an unreadable response still counts as a successful ping
				isPingSuccesful = true;
			} catch (IOException e1) {
				// Other read errors are treated the same way and count as success.
				e1.printStackTrace();
				isPingSuccesful = true;
			}
		}

		return isPingSuccesful;
	}

	/**
	 * Runs one ping. It lowers the session count on the UI thread before starting, gathers device
	 * info and geocodes on the worker thread, posts the request, then passes the boolean outcome
	 * to the listener back on the UI thread.
	 */
	public static class StatsManagerPingAsyncTask extends AsyncTask<Void, Void, Boolean>{

		private PingListener listener = null;

		public StatsManagerPingAsyncTask(PingListener listener){
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			// Counts above 1 are lowered by one before being sent as nbLaunchs, so 3 becomes 2.
			if (mNbSessions > 1) {
				mNbSessions -- ;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			GBLog.important(TAG, "stats process begins");
			setDeviceInfos();
			reverseGeocode();
			try {
				HttpResult r = GBNetworkManager.instance().post("https://api.stats.example/api/", getHttpParamsObviZoPing());
				if (!r.is2XX()) {
					GBLog.w(TAG, "Impossible to submit POST request");
					// A non-2xx reply counts as failure, so onPingFailed keeps the counters.
					return false;
				}

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(r.getDownloadStream()));
				String s = reader.readLine();
				reader.close();
				GBLog.important(TAG, "String received : " + s);
				return getResponseStatusBoolean(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception while posting or reading also ends as failure.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			GBLog.i(TAG, "PING onPostExecute result: " + result);
			if(listener != null){
				if(result)
					listener.onPingSuccessful();
				else
					listener.onPingFailed();
			}
		}
	}

	/**
	 * Both callbacks run on the UI thread from onPostExecute, and exactly one of them is called
	 * per ping.
	 */
	public static interface PingListener {
		void onPingSuccessful();

		void onPingFailed();
	}

	
	/**
	 * Checks the installer recorded by the package manager; a null installer gives false.
	 */
	public static boolean isFromStore() {
		boolean fromStore = false;
		Context context = GBApplication.getAppContext();
		String packagename = context.getPackageName();
		String installerName = context.getPackageManager()
				.getInstallerPackageName(packagename);
		if ((installerName != null) && (installerName.contains("com.android.vending"))) {
			GBLog.important("FROMSTORE","true");
			fromStore = true;
		} else {
			GBLog.important("FROMSTORE","false");
			fromStore = false;
		}
		return fromStore;

	}

	// Here the items are handling
	public void checkListAndAddItemForStats(GBItem item, String basicUrl,String sectionId)
	{
		// The lookup removes any matching entry from the list, so adding it back moves it to the
		// end while keeping one entry per item and section. A new entry is built from the item,
		// section and URL; an existing one has its view count raised.
		GBItemForStats statsItem = getItemIfItAlreadyExistInStatItemsList(item,sectionId);

		if (statsItem == null) {
			statsItem = new GBItemForStats(item,sectionId,basicUrl);
			mItems.add(statsItem);
		}
		else
		{
			statsItem.addItemNbViews();
			mItems.add(statsItem);
		}
		// getInstance() returns this same singleton.
		getInstance().trackEvent("Item Detail View", "Did Appear",item.getTitle());
	}

	/**
	 * Always counts a sharing and sends the event. The per-item tally rises only when the item is
	 * already listed, because no new entry is created here.
	 */
	public void trackItemShared(String itemId, String sectionId,String itemTitle) {

		GBItemForStats statsItem;
		trackSharing(itemTitle);
		statsItem = getItemIfItAlreadyExistInStatItemsList(itemId , sectionId);
		if (statsItem != null)
		{
			statsItem.addItemNbSharings();
			mItems.add(statsItem);
		}
	}


	/**
	 * Follows the same pattern as trackItemShared: the global comment count always rises, the
	 * per-item count only for items already listed.
	 */
	public void trackItemCommented(String itemId, String sectionId,String title) {
		GBItemForStats statsItem;
		trackComments(title);
		statsItem = getItemIfItAlreadyExistInStatItemsList(itemId , sectionId);
		if (statsItem != null)
		{
			statsItem.addItemNbComments();
			mItems.add(statsItem);
		}
	}

	/**
	 * Unlike sharing and comments, a favourite creates the entry when it is missing, built with
	 * the thumbnail URL, and then counts one favourite.
	 */
	public void trackItemFavorite(GBItem item,String idSection,String thumbUrl)
	{
		GBItemForStats statsItem;
		statsItem = getItemIfItAlreadyExistInStatItemsList(item , idSection);
		if (statsItem != null)
		{
			statsItem.addItemNbFavorites();
			mItems.add(statsItem);
		}
		else
		{
			statsItem = new GBItemForStats(item,idSection,thumbUrl);
			statsItem.addItemNbFavorites();
			mItems.add(statsItem);
		}
	}

	// removes the matching item from the list and returns it, or null if absent
	private GBItemForStats getItemIfItAlreadyExistInStatItemsList(GBItem item, String section) {
		GBLog.v(TAG, "checkItem");
		int i = 0;
		boolean searchTarget = true;
		GBItemForStats listItem = null;
		GBItemForStats targetItem = null;

		if (mItems.size() == 0 ) {
		} else {
			// Stops at the first entry matching both item id and section id. After index i is
			// removed, the loop exits because searchTarget is false, so the index shift skips no
			// entries.
			while (i < mItems.size() && searchTarget == true) {
				listItem = mItems.get(i);
				if (
						listItem.getGBItemId().contentEquals(item.getId()) &&
								listItem.getItemSectionId().contentEquals(section) ) {
					targetItem = listItem;
					searchTarget = false;
					mItems.remove(i);
				}
				++i;
			}
		}
		return targetItem;
	}

	/**
	 * The same search keyed by a raw item id. It also removes the match, so a caller must add it
	 * back to keep it.
	 */
	private GBItemForStats getItemIfItAlreadyExistInStatItemsList(String iditemId, String section) {
		GBLog.v(TAG, "checkItem");
		int i = 0;
		boolean searchTarget = true;
		GBItemForStats listItem = null;
		GBItemForStats targetItem = null;

		if (mItems.size() == 0 ) {
		} else {
			while (i < mItems.size() && searchTarget == true) {
				listItem = mItems.get(i);
				if (
						listItem.getGBItemId().contentEquals(iditemId) &&
								listItem.getItemSectionId().contentEquals(section) ) {
					targetItem = listItem;
					searchTarget = false;
					mItems.remove(i);
				}
				++i;
			}
		}
		return targetItem;
	}

	/**
	 * Wraps the tracked items as {"items":[...]}, each built by createJsonItem; with no items the
	 * array is empty.
	 */
	private static String getItemsJsonStringForStats() {
		ObjectMapper mapper = new ObjectMapper();
		String jsonString;
		if (mItems.size() == 0) {
			ObjectNode node = mapper.createObjectNode();
			node.putArray("items");
			jsonString = node.toString();
		} else {
			ArrayNode an =  new ArrayNode(null);
			for (int i = 0; i< mItems.size(); i++) {
				an.add(createJsonItem(mItems.get(i)));
			}
			ObjectNode node = mapper.createObjectNode();
			node.put("items",an);
			jsonString = node.toString();
		}
		return jsonString;
	}

	/**
	 * These key names are what the stats API receives for each item; the four counters come from
	 * the view, sharing, favourite and comment tallies.
	 */
	private static JsonNode createJsonItem(GBItemForStats item) {

		ObjectMapper mapper = new ObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put("id_item",item.getGBItemId());
		node.put("id_section",item.getItemSectionId());
		node.put("titre",item.getGBItemTitle());
		node.put("url",item.getGBItemUrl());
		node.put("thumbUrl",item.getGBItemThumbUrl());
		node.put("date",item.getGBItemDate());
		node.put("nbvues",item.getItemNbViews());
		node.put("nbsharings",item.getItemNbSharings());
		node.put("nbfavoris",item.getItemNbFavorites());
		node.put("nbcomments",item.getItemNbComments());

		return node;
	}

	/// methods for the service call

	private static String getApiSigWithMethodName(String methodName)
	{
		// The signature is the lowercased MD5 of secret, key and method name joined together. It
		// depends on the method name, so each API method gets its own.
		String toBeCrypted = getWmApiSecret() + getWmApiKey() + methodName;
		String afterMd5 = CryptoHelper.md5(toBeCrypted);
		return afterMd5.toLowerCase();
	}

	private static String getWmApiKey()
	{
		return GBApplication.getApiKey();
	}

	private static String getWmApiSecret()
	{
		return GBApplication.getApiSecretKey();
	}

	// the ping is only sent once both the location and the push token are known
	private void checkIfTokenAndLocationAreReadyForPing(){
		if (mGotLocation && mGotToken) {
			doStatsPing();
		}
	}

	/**
	 * Starts the stats cycle: clears the AppWasKilled flag set in getInstance, loads tracker keys,
	 * resolves the push token, sets the ping type and starts locating. The ping follows once push
	 * and location have both reported in.
	 */
	public void initStats(Context c) {
		SharedPreferences.Editor ed = mSharedPreferences.edit();
		ed.putBoolean("AppWasKilled", false);
		ed.commit();
		initTrackers();
		initPush();
		initPingTypeForStats(c);
		getLocation();

	}


	// Tracking & Conversion tools initialization
	private void initTrackers() {

		// A null setting leaves the matching library switched off in every tracking method.
		mFlurryKey = com.obvizo.v2.data.Settings.getGbsettingsFlurry();

		mGaKey = com.obvizo.v2.data.Settings.getGbsettingsGoogleanalytics();

		GoogleAnalytics ga = GoogleAnalytics.getInstance((GBApplication.getAppContext()));
		if (mGaKey != null) {
			mGATracker = ga.newTracker(mGaKey);
			// Sends queued hits every 10 seconds.
			ga.setLocalDispatchPeriod(10);

		}


		mCountlyKey = com.obvizo.v2.data.Settings.getGbsettingsCountlyappkey();
		mCountlyApiHost = com.obvizo.v2.data.Settings.getGbsettingsCountlyapihost();


		mATTagInfoSiteId = com.obvizo.v2.data.Settings.getGbsettingsAttaginfositeid();
		mATTagInfoSubDomain = com.obvizo.v2.data.Settings.getGbsettingsAttaginfosubdomain();

		mGoogleConversionId = com.obvizo.v2.data.Settings.getGbsettingsGoogleconversionid();
		mGoogleConversionLabelPagesViews = com.obvizo.v2.data.Settings.getGbsettingsGoogleconversionpagesviewsandroid();
		mRadiumOneAppID = com.obvizo.v2.data.Settings.getGbsettingsRadiumoneappid();

    }




	// ping type
	private void initPingTypeForStats(Context c) {
		// Stays 0 if the version lookup fails, and 0 never counts as an upgrade.
		int newAppVersion = 0;
		// With no stored ping type, type 1 is stored together with the current version code.
		if ( !mSharedPreferences.contains("pingType")) {
			getInstance().setPingType(1, true);
		} else {
			try {
				newAppVersion =  c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Only a stored type of 0 is checked again. If the saved version code is below the
			// installed one, such as 41 saved and 42 installed, type 2 is stored with the new
			// code; otherwise 0 stays. A stored 1 or 2 is kept until the server answers pingType
			// "ok".
			if (mSharedPreferences.getInt("pingType", 1) == 0) {
				if (mSharedPreferences.getInt("AppVersionCode", 0) < newAppVersion) {
					getInstance().setPingType(2, true);
				} else {
					this.setPingType(0, false);
				}
			}
		}
	}


	/// initialized the push


	private void initPush() {
		// Sandbox builds and devices marked unregistered ping with an empty token and open the
		// gate at once.
		if (GBApplication.isSandboxApp() || mSharedPreferences.getBoolean("deviceUnregistered", false)) {
			mDeviceToken = "";
			setGotPushToken(true);
		}
		else {
			String olddeviceToken = mSharedPreferences.getString("deviceToken", "");
			// With no saved token the gate stays closed until setDeviceToken is called.
			if(olddeviceToken == null || olddeviceToken.isEmpty()) {
				setGotPushToken(false);
				getInstance().registerDeviceForPush(true);
			}
			else {
				GBLog.d(TAG, "PUSH: no registration");
				setGotPushToken(true);
			}
		}
	}

	/**
	 * Starts the registration service with register set to true, passing pingServer through as an
	 * extra and offline as false.
	 */
	public void registerDeviceForPush(boolean pingServer) {
		GBLog.d(TAG, "PUSH: registering");
		GBApplication.getAppContext().startService(new Intent(GBApplication.getAppContext(), GCMRegistrationService.class)
						.putExtra("register", true)
						.putExtra("pingServer", pingServer)
						.putExtra("offline", false)
		);
	}

	public void unregisterDeviceForPush() {
		GBLog.d(TAG, "PUSH: unregistering");
		GBApplication.getAppContext().startService(new Intent(GBApplication.getAppContext(), GCMRegistrationService.class)
						.putExtra("register", false)
						.putExtra("offline", false)
		);
	}


	/**
	 * Stores the token, opens the push gate, and sends the ping if the location attempt has
	 * already finished.
	 */
	public void setDeviceToken(String token) {
		mDeviceToken = token;
		setGotPushToken(true);
		GBLog.important(TAG, "device token for push: " + mDeviceToken);
		checkIfTokenAndLocationAreReadyForPing();
	}


	/**
	 * Reloads udid and token from preferences first, because the request reads the static fields
	 * and a successful ping sets them to null.
	 */
	public void doCreateSocialUser(GBSocialUser socialUser)
	{
		setUdidAndDeviceToken();
		StatsManagerCreateSocialUserAsyncTask at = new StatsManagerCreateSocialUserAsyncTask(socialUser);

		at.execute();
	}


	/**
	 * The token defaults to empty and the udid to null when not stored; nothing happens if the
	 * preferences are not open.
	 */
	private static void setUdidAndDeviceToken(){
		if (mSharedPreferences != null) {
			mDeviceToken = mSharedPreferences.getString("deviceToken", "");
			mUdid = mSharedPreferences.getString("UDID", null);
		}

	}

}
