// Stand-in for Google's AdWords conversion tracking SDK (not served here): records the conversions reported,
// sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdWordsConversionReporter {

	private static final List<String> sReports = new ArrayList<String>();

	private AdWordsConversionReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		synchronized (sReports) {
			sReports.add(conversionId + "/" + label + " value=" + value + " repeatable=" + isRepeatable);
		}
	}

	/** The conversions reported so far, as "id/label value=... repeatable=..." (not in the real SDK). */
	public static List<String> getRecordedReports() {
		synchronized (sReports) {
			return Collections.unmodifiableList(new ArrayList<String>(sReports));
		}
	}
}
