package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A track of a SoundCloud account: JSON type "soundcloud", with the members of GBItem and:
 *   "streamUrl"         String, url of the audio stream
 *   "duration"          Number, duration in milliseconds
 *   "playbackCount"     Number of plays
 *   "favoritingsCount"  Number of likes
 *   "cover300"          String, url of the 300x300 artwork (falls back on "largeThumbnail")
 */
public class GBSoundCloud extends GBItem {

	private String mStreamUrl;
	private long mDuration;
	private int mPlaybackCount;
	private int mNbFavoritings;
	private String mCover300;

	public GBSoundCloud(JSONObject json) {
		super(json);
		mStreamUrl = optString(mJson, "streamUrl", "");
		mDuration = mJson.optLong("duration", 0);
		mPlaybackCount = mJson.optInt("playbackCount", 0);
		mNbFavoritings = mJson.optInt("favoritingsCount", 0);
		mCover300 = optString(mJson, "cover300", mLargeThumbnail);
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.SOUND;
	}

	public String getStreamUrl() {
		return mStreamUrl;
	}

	/**
	 * @return the duration in milliseconds
	 */
	public long getDuration() {
		return mDuration;
	}

	public int getPlaybackCount() {
		return mPlaybackCount;
	}

	public int getNbFavoritings() {
		return mNbFavoritings;
	}

	public String getCover300() {
		return mCover300;
	}
}
