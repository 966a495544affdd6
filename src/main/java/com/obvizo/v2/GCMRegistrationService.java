package com.obvizo.v2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device for push notifications, or unregisters it, with the push service through the builder's API
 * (StatsManager.registerDeviceForPush / unregisterDeviceForPush start it):
 *   POST http://api.wmaker.net/api/ method=obvizo.registerPush (udid, platform) answers {"stat":"ok","token":"..."}
 *   POST http://api.wmaker.net/api/ method=obvizo.unregisterPush (udid, token)
 * The token is kept in the stats preferences ("deviceToken"), where the stats ping and the settings read it;
 * "deviceUnregistered" says the user turned the notifications off. With "pingServer", StatsManager is given the
 * token (an empty one when the registration failed), which lets its ping go.
 */
public class GCMRegistrationService extends IntentService {

	private static final String TAG = GCMRegistrationService.class.getSimpleName();

	private static final String PUSH_API_URL = "http://api.wmaker.net/api/";

	public GCMRegistrationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		SharedPreferences preferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
				Context.MODE_PRIVATE);
		if (intent.getBooleanExtra("register", true))
			register(preferences, intent.getBooleanExtra("pingServer", false));
		else
			unregister(preferences);
	}

	private void register(SharedPreferences preferences, boolean pingServer) {
		String token = null;
		try {
			JSONObject answer = callPushApi("obvizo.registerPush", preferences, null);
			if (answer != null && "ok".equals(answer.optString("stat")))
				token = answer.optString("token", null);
		} catch (Exception e) {
			GBLog.e(TAG, "PUSH: registration failed", e);
		}

		if (Utils.isStringValid(token)) {
			GBLog.i(TAG, "PUSH: registered");
			preferences.edit().putString("deviceToken", token).putBoolean("deviceUnregistered", false).commit();
		} else {
			GBLog.w(TAG, "PUSH: no token");
			token = "";
		}

		if (pingServer) {
			final String deviceToken = token;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					StatsManager.getInstance().setDeviceToken(deviceToken);
				}
			});
		}
	}

	private void unregister(SharedPreferences preferences) {
		String token = preferences.getString("deviceToken", "");
		try {
			callPushApi("obvizo.unregisterPush", preferences, token);
		} catch (Exception e) {
			GBLog.e(TAG, "PUSH: unregistration not sent", e);
		}
		// The user turned the notifications off: no token from now on, even if the service was not told
		preferences.edit().putString("deviceToken", "").putBoolean("deviceUnregistered", true).commit();
		GBLog.i(TAG, "PUSH: unregistered");
	}

	private JSONObject callPushApi(String method, SharedPreferences preferences, String token) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("api_key", GBApplication.getApiKey());
		params.put("api_sig", Utils.getApiSigWithMethodName(method));
		params.put("format", "json");
		params.put("method", method);
		params.put("platform", "android");
		params.put("udid", preferences.getString("UDID", ""));
		if (token != null)
			params.put("token", token);

		HttpResult r = GBNetworkManager.instance().post(PUSH_API_URL, params);
		if (!r.is2XX() || r.getDownloadStream() == null) {
			GBLog.w(TAG, "PUSH: " + method + " answered " + r.getHTTPCode());
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream(), "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			text.append(line);
		reader.close();
		return new JSONObject(text.toString());
	}
}
