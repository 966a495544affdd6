package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The SoundCloud account shown at the top of a SoundCloud section: the "infos" of its list page, JSON with
 *   "type": "soundcloud", "title" (name of the account), "thumbnail" (its picture),
 *   "tracksCount" (Number), "followersCount" (Number)
 */
public class GBSoundCloudPageinfo {

	private final String mTitle;
	private final String mThumbnail;
	private final int mNbTracks;
	private final int mNbLikes;

	public GBSoundCloudPageinfo(JSONObject json) {
		mTitle = GBItem.optString(json, "title", "");
		mThumbnail = GBItem.optString(json, "thumbnail", "");
		mNbTracks = json.optInt("tracksCount", 0);
		mNbLikes = json.optInt("followersCount", 0);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public int getNbTracks() {
		return mNbTracks;
	}

	/**
	 * @return the number of followers of the account
	 */
	public int getNbLikes() {
		return mNbLikes;
	}
}
