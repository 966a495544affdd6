package com.lannero.android.publisher.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Gets the Google advertising id in the background and hands it to the listener:
 * an empty string when Google Play services can't give it.
 */
public class LanneRoGetGAID extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = "LanneRoGetGAID";
	
	public interface LanneRoAsyncTaskListener {
		void onPostExecuteConcluded(String result);
	}
	
	public Context context;
	private LanneRoAsyncTaskListener mListener;
	
	public void setListener(LanneRoAsyncTaskListener listener) {
		mListener = listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null && adInfo.getId() != null) {
				return adInfo.getId();
			}
		} catch (Exception e) {
			Log.w(TAG, "No advertising id: " + e);
		}
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecuteConcluded(result);
		}
	}
}
