package com.obvizo.v2.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A LocationListener waiting for one location: the first one received is given to the GeolocationListener,
 * and if none comes before the time out, the GeolocationListener is told the location failed.
 * Either way the listener then stops the location updates it was registered for.
 */
public class TimeoutableLocationListener implements LocationListener {

	private static final String TAG = TimeoutableLocationListener.class.getSimpleName();

	public interface GeolocationListener {
		public void onLocationChanged(Location location);

		public void onLocationFailed(String errorMsg);
	}

	private LocationManager mLocationManager;
	private GeolocationListener mListener;
	private Handler mHandler;
	private boolean mDone = false;

	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (finish()) {
				GBLog.i(TAG, "no location before the time out");
				mListener.onLocationFailed("timeout");
			}
		}
	};

	/**
	 * @param locationManager the manager this listener is registered with
	 * @param timeOutMS time in milliseconds after which the location is given up
	 * @param listener told of the location, or of its failure
	 */
	public TimeoutableLocationListener(LocationManager locationManager, long timeOutMS, GeolocationListener listener) {
		mLocationManager = locationManager;
		mListener = listener;

		Looper looper = Looper.myLooper();
		mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
		mHandler.postDelayed(mTimeoutRunnable, timeOutMS);
	}

	/**
	 * Stops the timer and the location updates
	 * @return false when the listener had already finished
	 */
	private synchronized boolean finish() {
		if (mDone) {
			return false;
		}
		mDone = true;
		mHandler.removeCallbacks(mTimeoutRunnable);
		try {
			mLocationManager.removeUpdates(this);
		} catch (Exception e) {
			GBLog.w(TAG, "location updates not removed: " + e.getMessage());
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (finish()) {
			mListener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
