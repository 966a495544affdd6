package com.obvizo.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;

public class VersionUtils {


	/**
	 * Check if the App Version has changed (was Updated) since last app launch.
	 * Always persists the current App Version.
	 * 
	 * @param context
	 * @return boolean 
	 */
	public static boolean wasAppUpdated(Context context) {
		boolean result = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int appVersionCode = packageInfo.versionCode;
			SharedPreferences prefs = context.getSharedPreferences(
					GBApplication.getSandboxDirPrefix() + CommonConstants.APP_GENERAL_SHARED_PREFERENCES,
					Context.MODE_PRIVATE);
			// Defaults to 0 when nothing is stored, so a first launch reports true.
			int lastVersionCode = prefs.getInt("GB_VERSION_CODE", 0);
			// Always save this last version Code
			prefs.edit().putInt("GB_VERSION_CODE", appVersionCode).apply();
			if (lastVersionCode < appVersionCode) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

}
