package com.obvizo.v2;

import android.content.res.Resources;

import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonConstants {

	// MARK: - Shared preferences (names are prefixed by GBApplication.getSandboxDirPrefix())

	public static final String APP_GENERAL_SHARED_PREFERENCES = "GB_APP_GENERAL";
	public static final String APP_START_SHARED_PREFERENCES = "GB_APP_START";
	public static final String STAT_SHARED_PREFERENCES = "GB_STATS";
	public static final String SOCIAL_NETWORK_SHARED_PREFERENCES = "GB_SOCIAL_NETWORK";

	// Keys inside the preferences above
	public static final String CURRENT_PLAYING_SHARED_PREFERENCES = "GB_CURRENT_PLAYING_FILENAME";
	public static final String FACEBOOK_SHARED_PREFERENCES = "GB_FACEBOOK_ENABLED";
	public static final String TWITTER_SHARED_PREFERENCES = "GB_TWITTER_ENABLED";

	// MARK: - Maps (settings of the app, see res/values)

	public static final String MAPBOX_ID = getAppString(R.string.mapbox_id);
	public static final String MAPBOX_ACCESSTOKEN = getAppString(R.string.mapbox_access_token);

	// MARK: - Dimensions

	/** Height of the navbar in pixels */
	public static final int NAVBAR_HEIGHT = getAppDimensionPixelSize(R.dimen.navbar_height);

	// MARK: - Templates

	public enum MinimalMode {
		PICTURE,
		COLOR
	}

	// MARK: - Date formatters

	public static CommonFormater DATE_OUTPUT_FORMATTER_dd = new CommonFormater("dd");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEE = new CommonFormater("EEEE");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyy_HHmm = new CommonFormater("dd/MM/yy HH:mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm = new CommonFormater("yyyy/MM/dd HH:mm");

	// Formats of the settings, set again by Utils.reinitFormatters() once the settings are loaded
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATEHOUR = new CommonFormater("HH:mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT1 = new CommonFormater("dd/MM/yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT2 = new CommonFormater("d MMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT3 = new CommonFormater("d MMMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT4 = new CommonFormater("EEEE d MMMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT5 = new CommonFormater("EEE d MMM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT6 = new CommonFormater("d MMMM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT7 = new CommonFormater("MMMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT8 = new CommonFormater("EEEE");

	/**
	 * A date format pattern, applied in the date locale of the settings
	 */
	public static class CommonFormater {

		private final String mPattern;
		private String mLocaleName;
		private SimpleDateFormat mDateFormat;

		public CommonFormater(String pattern) {
			mPattern = pattern;
		}

		/**
		 * @return a date format of the pattern for the current date locale (one per call: date formats are not thread safe)
		 */
		public synchronized SimpleDateFormat getDateFormat() {
			String localeName = Settings.getGbsettingsDatelocalisationLocale();
			if (mDateFormat == null || (localeName == null ? mLocaleName != null : !localeName.equals(mLocaleName))) {
				mLocaleName = localeName;
				mDateFormat = new SimpleDateFormat(mPattern, toLocale(localeName));
			}
			return (SimpleDateFormat) mDateFormat.clone();
		}

		private static Locale toLocale(String localeName) {
			if (localeName == null || localeName.length() == 0) {
				return Locale.getDefault();
			}
			String[] parts = localeName.split("[_-]");
			return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
	}

	private static String getAppString(int resId) {
		Resources res = GBApplication.getAppResources();
		return res == null ? "" : res.getString(resId);
	}

	private static int getAppDimensionPixelSize(int resId) {
		Resources res = GBApplication.getAppResources();
		return res == null ? 0 : res.getDimensionPixelSize(resId);
	}
}
