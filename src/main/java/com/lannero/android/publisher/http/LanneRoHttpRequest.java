/*
 * Builds ad request URLs by appending a fixed set of device, locale and SDK query parameters to a
 * base URL, and then lets the ad view add its own. getUrl and getMobSearchUrl both store the pool
 * id, ad view and context in fields that buildUri then reads, so these must be set before buildUri
 * runs. getMobSearchUrl also starts a LanneRoGetCampaign with the built URL, and
 * setLanneRoQueryListener forwards the listener to that task.
 */
package com.lannero.android.publisher.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lannero.android.publisher.search.LanneRoQueryListener;
import com.lannero.android.publisher.utils.LanneRoGetCampaign;
import com.lannero.android.publisher.utils.LanneRoUtils;
import com.lannero.android.publisher.views.LanneRoAdView;

import java.util.Locale;

public final class LanneRoHttpRequest {

	/** List of URL Parameters. */
	// API url for the SDK:
	private final String API_URL = "https://api.adnetwork.example/?";
	private final String API_URL_MOBSEARCH = "https://api.adnetwork.example/?";
	/**
	 * Query parameter names; each is the key for one appendQueryParameter call in buildUri.
	 */
	private final String PARAM_POOL_ID = "pool";

	// Generic parameters.
	private final String PARAM_ANDROID_ID = "androidid";
	private final String PARAM_UNIQUE_ID = "deviceid";
	private final String PARAM_MAC = "macadress";
	private final String PARAM_REFERRER = "referrer";
	private final String PARAM_LANG = "lang";
	
	// SDK source parameter:
	private final String PARAM_SDK_SOURCE = "source";

	// Device Info parameters
	private final String PARAM_OS_VERSION = "osversion_name";
	private final String PARAM_MODEL = "model_name";
	private final String PARAM_BRAND = "brand_name";
	private final String PARAM_OS_NAME = "os_name";
	
	// SDK source
    private String mSdkSource = "sdk_android-4_0";

	/**
	 * Overwritten on every getUrl or getMobSearchUrl call; buildUri takes the pool id and the ad
	 * view from these fields rather than from its arguments.
	 */
	private Context mContext;
	private String mPoolId;
	
	private LanneRoQueryListener mLanneRoQueryListener = null;
	/**
	 * Created only by getMobSearchUrl and null until then.
	 */
	private LanneRoGetCampaign getCampaignTask;
	private LanneRoAdView mAd = null;

	/** Builds the ad request URL for the given pool and ad view. */
	public String getUrl(Context context, String pPoolId, LanneRoAdView ad) {
		mPoolId = pPoolId;
		mAd = ad;
		mContext = context;
		// Only returns the URL; nothing is sent from here.
		return buildUri(mContext, API_URL);
	}

	public String getMobSearchUrl(Context context, String pPoolId, LanneRoAdView ad) {
		mPoolId = pPoolId;
		mAd = ad;
		mContext = context;
		String url = buildUri(mContext, API_URL_MOBSEARCH);
		// Each call makes a new task and replaces the previous one held in this field.
		getCampaignTask = new LanneRoGetCampaign();
		getCampaignTask.context = mContext;
		getCampaignTask.url = url;
		getCampaignTask.execute();
		return url;
	}
	
	/** Build full query uri string. */
	private String buildUri(Context context, String pURL) {

		// Uri.Builder percent-encodes each value, so device strings with spaces, such as a model
		// name, stay valid in the query.
		Uri uri = Uri.parse(pURL);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(PARAM_POOL_ID, mPoolId);
		builder.appendQueryParameter(PARAM_OS_NAME, "Android");
		builder.appendQueryParameter(PARAM_OS_VERSION, Build.VERSION.RELEASE);
		builder.appendQueryParameter(PARAM_BRAND, Build.BRAND);
		builder.appendQueryParameter(PARAM_MODEL, Build.MODEL);
		builder.appendQueryParameter(PARAM_ANDROID_ID, Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
        builder.appendQueryParameter(PARAM_UNIQUE_ID, LanneRoUtils.getDeviceID(context));
        builder.appendQueryParameter(PARAM_MAC, LanneRoUtils.getMacAddress(context));
        builder.appendQueryParameter(PARAM_REFERRER, context.getApplicationContext().getPackageName());
        builder.appendQueryParameter(PARAM_LANG, Locale.getDefault().getLanguage());
        builder.appendQueryParameter(PARAM_SDK_SOURCE, mSdkSource);
		
		// Runs after the common parameters, so the ad view's parameters come last; mAd must be
		// non-null or this throws.
		mAd.appendSpecificQueryParameters(builder);
		
		return builder.build().toString();
	}
	
	/**
	 * Must be called after getMobSearchUrl, because getCampaignTask is null before that and the
	 * forwarding below would throw a NullPointerException.
	 */
	public void setLanneRoQueryListener(LanneRoQueryListener listener) {
		mLanneRoQueryListener = listener;
		getCampaignTask.mLanneRoQueryListener = this.mLanneRoQueryListener;
	}
	
	public LanneRoQueryListener getQueryListener() {
		return mLanneRoQueryListener;
	}
}
