/*
 * Wraps android.util.Log with a pair of methods per level that pass each message through
 * String.valueOf, plus a prefixed warning form and a splitter for long text.
 */
package com.obvizo.v2.utils;

import android.util.Log;

/**
 * Logging of the app onto android.util.Log
 */
public class GBLog {

	// logcat cuts longer lines
	private static final int MAX_LOG_LENGTH = 4000;

	/**
	 * Put before each important message, which is logged at warning level.
	 */
	private static final String IMPORTANT_PREFIX = "!!! ";

	public static void v(String tag, String msg) {
		// String.valueOf logs a null message as the text null.
		Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * Logs a message that must stand out of the others
	 */
	public static void important(String tag, String msg) {
		// A null msg shows as null after the prefix, through string concatenation.
		Log.w(tag, IMPORTANT_PREFIX + msg);
	}

	/**
	 * Logs a long text (html content, response bodies) in several lines
	 */
	public static void bigString(String tag, StringBuilder text) {
		if (text == null) {
			Log.d(tag, "null");
			return;
		}
		int length = text.length();
		// Cuts the text into slices of MAX_LOG_LENGTH: 9500 characters give three lines, of 4000,
		// 4000 and 1500.
		for (int start = 0; start < length; start += MAX_LOG_LENGTH) {
			Log.d(tag, text.substring(start, Math.min(length, start + MAX_LOG_LENGTH)));
		}
	}
}
