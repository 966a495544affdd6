package com.obvizo.v2.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.media.SoundManager;

import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class Utils {

	final static String TAG = Utils.class.getSimpleName();

	public static String getTextFromStream(InputStream is)
	{
		// Returns null on any read or decode failure, so callers must check for null. The bytes
		// are always decoded as UTF-8, and the stream is left open for the caller to close.
		String sIs = null;

		try
		{
			StringWriter writer = new StringWriter();
			IOUtils.copy(is, writer, Charset.forName("UTF-8"));
			sIs =  writer.toString();
		}
		catch (Exception e) {
			GBLog.e(TAG, "Can't read text from stream", e);
		}

		return sIs;
	}

	public static byte[] getBinaryFromStream(InputStream is)
	{
		byte[] bIs = null;
		try
		{
			// Returns null, not an empty array, when reading fails.
			bIs = IOUtils.toByteArray(is);
		}
		catch (Exception e)
		{
			GBLog.e(TAG, "Can't read bytes from stream", e);
		}

		return bIs;
	}



	/**
	 * All the methods below return a boolean about the API level of the device.
	 * @return true if the current API level of the device is greater or equal to
	 * the one required by the method
	 */
	public static boolean hasFroyo_API8() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread_API9() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb_API11() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1_API12() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasHoneycombMR2_API13() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasIceCream_API14() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJellyBean_API17() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean hasKitkat_API19() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop_API21() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}


	/**
	 * Try to parse the date string with the CommonFormater formats array
	 * @param dateString String to parse according to CommonFormater formats
	 * @param formats Array on CommonFormater
	 * @return Date if a format is matching else null
	 */
	public static Date parseDate(String dateString, CommonConstants.CommonFormater[] formats) {
		CommonConstants.CommonFormater[] formatArray = formats;
		int formatCount = formatArray.length;

		Date date = null;
		// Formats are tried in array order and the first one that parses wins, so a looser pattern
		// placed earlier hides stricter ones after it. An empty array gives null.
		for(int index = 0; index < formatCount; ++index) {
			CommonConstants.CommonFormater dateFormat = formatArray[index];

			try {
				// A null formatter, date format or dateString throws NullPointerException here. It
				// is swallowed and the next format is tried.
				date = dateFormat.getDateFormat().parse(dateString);

				break;

			} catch (ParseException e) {

			} catch (NullPointerException e) {}
		}

		return date;
	}

	/**
	 * Return a date formatter for only the day of one date string
	 * @param dateString String on which the forma have to be applied
	 * @return day of the date string
	 */
	public static String getDayOfMonth(Date dateString){
		// Pattern "d" gives the day without a leading zero, e.g. "5". The locale comes from the
		// date localisation setting.
		SimpleDateFormat f = new SimpleDateFormat("d", new Locale(Settings.getGbsettingsDatelocalisationLocale()));
		String result = null;
		try {
			result = f.format(dateString);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Return the correct suffix string according to the day of the date
	 * @param day
	 * @return "st", "nd", "rd" or "th"
	 */
	public static String getSuffixDateStringForUs(int day){
		String suffix = "";
		// Only the listed days get "st", "nd" or "rd", so 11, 12 and 13 fall through to "th", as
		// does any out-of-range value.
		if(day ==1 || day==21 || day == 31){
			suffix = "st";
		} else if(day==2 || day==22){
			suffix = "nd";
		} else if(day==3 || day==23){
			suffix = "rd";
		} else {
			suffix = "th";
		}
		return suffix;
	}

	/**
	 * Function to convert milliseconds time to
	 * Timer Format
	 * Hours:Minutes:Seconds
	 */
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";

		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		// For example, 3,725,000 ms gives 1 h, 2 min and 5 s, so "01:02:05". 125,000 ms gives
		// "02:05". Hours are not wrapped at 24.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			// Locale.ENGLISH keeps ASCII digits whatever the device locale is.
			finalTimerString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
		}else{
			finalTimerString = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
		}

		// return timer string
		return finalTimerString;
	}


	/**
	 * Function to convert Seconds time to
	 * Timer Format
	 * Hours:Minutes:Seconds
	 */
	public static String secondsToTimer(long seconds){
		return milliSecondsToTimer(seconds*1000);
	}

	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;

		// Both values are cut to whole seconds first, so 1,999 ms counts as 1 s. For example,
		// 45,500 of 180,000 ms gives 45/180, which is 25. A total under 1,000 ms makes the double
		// division yield NaN (intValue 0) or Infinity (intValue Integer.MAX_VALUE).
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to current duration
	 * @param progress -
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// The total is cut to whole seconds before scaling, so the result is always a multiple of
		// 1000. For example, progress 25 of 185,000 ms gives 185 * 0.25 = 46.25, so 46,000.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	public static String fontFaceCss(String fontName, String fontPath)
	{ //fontFaceCss('fontName', 'absoluteFontPath')
		String absoluftePath = "file://" + fontPath;
		return "@font-face { font-family: '"+ fontName +"'; src: url('" + absoluftePath + "'); }";
	}


	public static String fontCss(String fontName, float fontSize, int colorback, String alignment)
	{//fontCss('fontName', someSize, 'color', 'left|right|center')
		// fontSize is written with Float.toString, e.g. "14.0", and no unit is appended.
		return "font-family:'"+ fontName +"';font-size:"+ fontSize +";color:"+ UiUtils.colorForCss(colorback) + ";text-align:" + alignment + ";";
	}

	public static String fontCss(String fontName, float fontSize, int color)
	{//fontCss('fontName', someSize, 'color')
		return "font-family:'"+ fontName +"';font-size:"+ fontSize +";color:"+ UiUtils.colorForCss(color) + ";";
	}

	public static String getApiSigWithMethodName(String methodName)
	{
		String result;
		// The concatenation order is secret key, then API key, then method name. Changing it
		// changes the signature. The hash is lowercased after hashing.
		String togogolson = GBApplication.getApiSecretKey() + GBApplication.getApiKey() + methodName;
		result = CryptoHelper.md5(togogolson);

		result = result.toLowerCase();
		return result;
	}


	public static String getValidSectionProperty(String property, String defaultStringValueToParse) {
		// An empty string is treated the same as null.
		return (property == null || property.length() == 0) ?	defaultStringValueToParse : property;
	}

	public static boolean isStringValid(String string) {
		return (string != null && string.length() > 0);
	}

	public static boolean areStringValid(String... strings) {
		// With no arguments the loop never runs and the result is true.
		for (String string : strings) {
			if (!isStringValid(string)) {
				return false;
			}
		}
		return true;
	}

	public static void stopMediaPlayer() {
		if( SoundManager.instance().isPlaying()){
			SoundManager.instance().stop();
		}
	}

	public static String findParamInUrl(String urlString, String pattern, String defaultReturnString){
		// The pattern must have at least one capturing group, or group(1) throws. Only the first
		// match is used.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(urlString);
		if(m.find()) {
			return m.group(1);
		} else {
			return defaultReturnString;
		}
	}

	/**
	 * Take the appBaseUrl and append the store version of the application
	 * @return
	 */
	public static String getAppUrlInStore() {
		String appUrlinStore = Settings.getMobileUrl();
		if (appUrlinStore  == null || appUrlinStore.length() == 0) {
			appUrlinStore = GBApplication.getAppBaseUrl() + "/apiv3/download";
		} else {
			// Check if there is the base domain URL: MobileURL can be a page in this domain
			// that is not an application store page
			if (!appUrlinStore.contains(GBApplication.getAppBaseUrl() + "/")) {
				// We are trying to use MobileURL as a store url
				appUrlinStore += "/apiv3/download";
			} else {
				// We cannot trust anychange inside MobileURL: it's a page in our domain urls
				appUrlinStore = GBApplication.getAppBaseUrl() + "/apiv3/download";
			}
		}
		return appUrlinStore;
	}

	public static boolean isPDFEmbedded(String url) {
		// The match is case-sensitive and prefix-only. A null url throws NullPointerException.
		return (url.startsWith("http://docs.google.com/gview?embedded=true&url=") ||
				url.startsWith("https://docs.google.com/gview?embedded=true&url=") ||
				url.startsWith("http://drive.google.com/viewerng/viewer?embedded=true&url=") ||
				url.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url="));
	}

	public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener positiveButtonListener, String positiveButtonTitle, DialogInterface.OnClickListener alternativeListener, String alternativeTitle) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The Cancel button is always added. The neutral and positive buttons appear only when
		// their titles are non-null.
		builder.setNegativeButton(Languages.getCancel(), negativeButtonListener);
		if (alternativeTitle != null) {
			builder.setNeutralButton(alternativeTitle, alternativeListener);
		}
		if (positiveButtonTitle != null) {
			builder.setPositiveButton(positiveButtonTitle, positiveButtonListener);
		}
		builder.show();
	}

	public static boolean canResolveIntent(Context c, Intent intent) {
		final PackageManager packageManager = c.getPackageManager();
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						0);
		return list != null && list.isEmpty() == false;
	}


	public static boolean canResolveIntent(Intent intent) {
		// Uses the application context, so this overload works without an Activity.
		return (intent.resolveActivity(GBApplication.getAppContext().getPackageManager()) !=null);
	}

	public static void showSandboxDisableFeatureToast() {
		Toast.makeText(GBApplication.getAppContext(), Languages.getSandboxFeatureDisabled(), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Converts km to miles
	 * @param km
	 * @return miles
	 */
	public static float convertKmIntoMiles(float km) {
		return 0.6213712F * km;
	}

	/**
	 * Determining whether a device is an English speaker or not and displays the distance unit of measurement accordingly.
	 * @return boolean true if we'll convert to miles
	 */
	public static boolean useMilesByDefault() {
		// This is a substring test on the language code, so any code containing "en" counts.
		return Locale.getDefault().getLanguage().contains("en"); // if the device is for an english-speaking user, we use miles instead of kilometers
	}
	public static boolean useMilesFromPreferences() {
		// A stored choice always wins. The locale default applies only while the key is absent.
		return GBApplication.getAppContext().getSharedPreferences(
				GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
				Context.MODE_PRIVATE).getBoolean("favorite_distance_unit_is_miles", useMilesByDefault());
	}

	/**
	 * Allows to check the validity of a string using a regex pattern (case insensitive)
	 * @param stringToTest
	 * @param regexPattern
	 * @return boolean
	 */
	public static boolean isRegexValid(String stringToTest, String regexPattern) {
		// matches() requires the whole string to match, unlike find().
		Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(stringToTest);
		return matcher.matches();
	}

	/**
	 * Call this to re-init the formatters that should be updated (static during miniapp run time)
	 * First case is when something changed in our cms
	 * Second is when we changed the language of the application
	 */
	public static void reinitFormatters() {
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormathour());
		// Every "c" in the configured pattern becomes "E", including any inside quoted literal
		// text. The hour format is used as is.
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt1().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt2().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT3 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt3().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt4().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT5 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt5().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT6 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt6().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT7 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt7().replace("c", "E"));
		CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT8 = new CommonConstants.CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt8().replace("c", "E"));
	}

	public static boolean hasPermission(Context context, String permName) {

		try{
			final PackageManager packageManager = context.getPackageManager();
			// The package name is looked up from Binder.getCallingUid(), which is this process's
			// own uid outside an incoming IPC call. Any exception gives false.
			return (packageManager.checkPermission(
					permName,
					packageManager.getNameForUid(Binder.getCallingUid()))
					== PackageManager.PERMISSION_GRANTED);
		} catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * Check if mail is OK or NOT
	 * @param adresse
	 * @return true if mail is OK
	 */
	public static boolean isEmail(String adresse)
	{
		Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(adresse);
		return m.matches();
	}

	public static Boolean isPhone(String String) {
		try {
			// Accepts anything Double.parseDouble accepts, such as "1.5e10", and then requires at
			// least 6 characters.
			Double.parseDouble(String);
		}
		catch(NumberFormatException nfe) {
			return false;
		}
		if (String.length() > 5){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Set the alpha of the view, clamped between 0 and 1 (with an animation before Honeycomb)
	 * @param v
	 * @param _alpha
	 */
	@SuppressLint("NewApi")
	public static void setAlphaForAllApi(View v, float _alpha) {
		// Clamp to [0, 1] before either branch applies the value.
		if( _alpha > 1 ) {
			_alpha = 1;
		}
		if( _alpha < 0 ) {
			_alpha = 0;
		}



		if( null != v ) {
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				// Before API 11 there is no View.setAlpha. A zero-length animation with fillAfter
				// holds the alpha. A null view is ignored.
				AlphaAnimation animation = new AlphaAnimation(_alpha, _alpha);
				animation.setDuration(0);
				animation.setFillAfter(true);
				v.startAnimation(animation);
			} else {
				v.setAlpha(_alpha);
			}
		}
	}

}
