package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A song played by a radio (the last items of a live section): JSON type "live", with "title" (the song),
 * "author" (the artist), "url" and "thumbnail" (the cover) of GBItem and:
 *   "duration"     Number, seconds
 *   "purchaseUrl"  String, url where the song is sold
 */
public class GBLivePlus extends GBItem {

	private long mDuration;
	private String mPurchaseUrl;

	public GBLivePlus(JSONObject json) {
		super(json);
		mDuration = mJson.optLong("duration", 0);
		mPurchaseUrl = optString(mJson, "purchaseUrl", "");
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.LIVE;
	}

	/**
	 * @return the duration in seconds
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * @return the url of the song's cover
	 */
	public String getSongImage() {
		return mThumbnail;
	}

	public String getPurchaseUrl() {
		return mPurchaseUrl;
	}
}
