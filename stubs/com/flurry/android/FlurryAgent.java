// Stand-in for Flurry's analytics SDK (not served here): records calls, sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final List<String> sCalls = new ArrayList<String>();
	private FlurryAgent() {
	}

	private static synchronized void record(String call) {
		sCalls.add(call);
	}

	/** The calls made so far, e.g. "onStartSession(KEY)", "logEvent(Item)", "onPageView()" (not in the real SDK). */
	public static synchronized List<String> getRecordedCalls() {
		return Collections.unmodifiableList(new ArrayList<String>(sCalls));
	}

	/** The parameters of each logEvent call, in order (not in the real SDK). */
	public static void setReportLocation(boolean reportLocation) {
		record("setReportLocation(" + reportLocation + ")");
	}

	public static void setCaptureUncaughtExceptions(boolean isEnabled) {
		record("setCaptureUncaughtExceptions(" + isEnabled + ")");
	}

	public static void setLogEvents(boolean logEvents) {
		record("setLogEvents(" + logEvents + ")");
	}

	public static void setLogEnabled(boolean isEnabled) {
		record("setLogEnabled(" + isEnabled + ")");
	}

	public static void setLogLevel(int logLevel) {
		record("setLogLevel(" + logLevel + ")");
	}

	public static void onStartSession(Context context, String apiKey) {
		record("onStartSession(" + apiKey + ")");
	}

	public static void onEndSession(Context context) {
		record("onEndSession()");
	}

	public static void onPageView() {
		record("onPageView()");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		record("logEvent(" + eventId + ")");
	}
}
