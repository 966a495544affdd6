package com.obvizo.v2.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.TimeoutableLocationListener;

/**
 * Knows the device's location for the geolocated requests ([GEOLOC] in the urls): the most recent location
 * of the location providers or of the last fix it asked for. When what it knows is missing or old, it asks
 * the providers for a new fix, which the next requests get.
 */
public class GBGeolocManager implements TimeoutableLocationListener.GeolocationListener {

	private static final String TAG = GBGeolocManager.class.getSimpleName();

	private static final long LOCATION_TIMEOUT = 10000;
	private static final long LOCATION_MAX_AGE = 5 * 60 * 1000;

	private static GBGeolocManager sInstance;

	private LocationManager mLocationManager;
	private Location mLastLocation;
	private boolean mLocating = false;

	public static synchronized GBGeolocManager getInstance() {
		if (sInstance == null) {
			sInstance = new GBGeolocManager();
		}
		return sInstance;
	}

	private GBGeolocManager() {
		mLocationManager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return the most recent location known, null when there is none
	 */
	public synchronized Location getLastLocation() {
		Location best = mLastLocation;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			GBLog.w(TAG, "location not allowed: " + e.getMessage());
		}
		mLastLocation = best;

		if (best == null || System.currentTimeMillis() - best.getTime() > LOCATION_MAX_AGE) {
			requestLocation();
		}
		return best;
	}

	/**
	 * Asks the enabled providers for one new location
	 */
	private void requestLocation() {
		if (mLocating) {
			return;
		}
		try {
			boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gps && !network) {
				GBLog.i(TAG, "no location provider enabled");
				return;
			}

			TimeoutableLocationListener listener = new TimeoutableLocationListener(mLocationManager, LOCATION_TIMEOUT, this);
			mLocating = true;
			if (gps) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
			}
			if (network) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			GBLog.w(TAG, "location not allowed: " + e.getMessage());
		}
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		GBLog.d(TAG, "location received " + location);
		mLocating = false;
		if (location != null && (mLastLocation == null || location.getTime() >= mLastLocation.getTime())) {
			mLastLocation = location;
		}
	}

	@Override
	public synchronized void onLocationFailed(String errorMsg) {
		GBLog.i(TAG, "location failed: " + errorMsg);
		mLocating = false;
	}
}
