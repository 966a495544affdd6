package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The Facebook page shown at the top of a Facebook section: the "infos" of its list page, JSON with
 *   "type": "facebook", "title" (name of the page), "thumbnail" (its picture), "cover" (url of its cover),
 *   "categories" (String), "content" (the page's link or short text), "likesCount" (Number),
 *   "urlScheme" (String, e.g. "fb://profile/PAGE_ID", what the Like button opens)
 */
public class GBFacebookPageinfo {

	private final String mTitle;
	private final String mThumbnail;
	private final String mCover;
	private final String mCategories;
	private final String mContent;
	private final int mNbLikes;
	private final String mUrlScheme;

	public GBFacebookPageinfo(JSONObject json) {
		mTitle = GBItem.optString(json, "title", "");
		mThumbnail = GBItem.optString(json, "thumbnail", "");
		mCover = GBItem.optString(json, "cover", "");
		mCategories = GBItem.optString(json, "categories", "");
		mContent = GBItem.optString(json, "content", "");
		mNbLikes = json.optInt("likesCount", 0);
		mUrlScheme = GBItem.optString(json, "urlScheme", "");
	}

	public String getTitle() {
		return mTitle;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getCover() {
		return mCover;
	}

	public String getCategories() {
		return mCategories;
	}

	public String getContent() {
		return mContent;
	}

	public int getNbLikes() {
		return mNbLikes;
	}

	public String getUrlScheme() {
		return mUrlScheme;
	}
}
