package com.lannero.android.publisher.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class LanneRoUtils {
	
	/** The device id of the phone, or the Android id when the app may not read it. */
	@SuppressWarnings("deprecation")
	public static String getDeviceID(Context context) {
		String deviceId = null;
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					deviceId = telephonyManager.getDeviceId();
				}
			} catch (SecurityException e) {
				deviceId = null;
			}
		}
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId == null ? "" : deviceId;
	}
	
	/** The MAC address of the Wi-Fi, or an empty string when the app may not read it. */
	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		String macAddress = null;
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					macAddress = wifiInfo.getMacAddress();
				}
			}
		}
		return macAddress == null ? "" : macAddress;
	}
	
	/** The width of the screen in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
