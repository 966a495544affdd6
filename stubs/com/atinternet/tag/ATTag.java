// Stand-in for AT Internet's tagging SDK (not served here): keeps the tag set up by init and records the hits
// that ATParams.xt_sendTag would send through it, sends nothing.
package com.atinternet.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ATTag {

	private static ATTag sInstance;
	private static final List<Map<String, String>> sSentHits = new ArrayList<Map<String, String>>();

	private final String mSubDomain;
	private final String mSiteId;
	private final String mSubSite;
	private volatile boolean mStopped = false;

	private ATTag(String subDomain, String siteId, String subSite) {
		mSubDomain = subDomain;
		mSiteId = siteId;
		mSubSite = subSite;
	}

	public static synchronized ATTag init(Context context, String subDomain, String siteId, String subSite) {
		sInstance = new ATTag(subDomain, siteId, subSite);
		return sInstance;
	}

	/** The tag set up by the last init, or null (not in the real SDK). */
	public static synchronized ATTag getInstance() {
		return sInstance;
	}

	public void stop() {
		mStopped = true;
	}

	public boolean isStopped() {
		return mStopped;
	}

	public String getSubDomain() {
		return mSubDomain;
	}

	public String getSiteId() {
		return mSiteId;
	}

	public String getSubSite() {
		return mSubSite;
	}

	/** Records the hit when a tag is set up and not stopped; without one, nothing would be sent. */
	static synchronized void send(Map<String, String> hit) {
		if (sInstance != null && !sInstance.mStopped)
			sSentHits.add(hit);
	}

	/** The hits sent so far, each the parameters of one ATParams (not in the real SDK). */
	public static synchronized List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sSentHits));
	}
}
