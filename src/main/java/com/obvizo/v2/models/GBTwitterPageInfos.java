package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The Twitter account shown at the top of a Twitter section: the "infos" of its list page, JSON with
 *   "type": "twitter", "userId", "screenName", "fullName", "bio" (Strings), "bannerImage", "largeThumbnail"
 *   (urls of the banner and of the profile picture), "tweetsCount", "followersCount", "followingCount" (Numbers)
 */
public class GBTwitterPageInfos {

	private final String mUserId;
	private final String mScreenName;
	private final String mFullName;
	private final String mBio;
	private final String mBannerImage;
	private final String mLargethumbnail;
	private final String mNbTweets;
	private final String mNbFollowers;
	private final String mNbFollowing;

	public GBTwitterPageInfos(JSONObject json) {
		mUserId = GBItem.optString(json, "userId", "");
		mScreenName = GBItem.optString(json, "screenName", "");
		mFullName = GBItem.optString(json, "fullName", "");
		mBio = GBItem.optString(json, "bio", "");
		mBannerImage = GBItem.optString(json, "bannerImage", "");
		mLargethumbnail = GBItem.optString(json, "largeThumbnail", "");
		mNbTweets = GBItem.optString(json, "tweetsCount", "0");
		mNbFollowers = GBItem.optString(json, "followersCount", "0");
		mNbFollowing = GBItem.optString(json, "followingCount", "0");
	}

	public String getUserId() {
		return mUserId;
	}

	public String getScreenName() {
		return mScreenName;
	}

	public String getFullName() {
		return mFullName;
	}

	public String getBio() {
		return mBio;
	}

	public String getBannerImage() {
		return mBannerImage;
	}

	public String getLargethumbnail() {
		return mLargethumbnail;
	}

	public String getNbTweets() {
		return mNbTweets;
	}

	public String getNbFollowers() {
		return mNbFollowers;
	}

	public String getNbFollowing() {
		return mNbFollowing;
	}
}
