package com.obvizo.v2.models;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;

import org.json.JSONObject;

/**
 * A podcast episode: JSON type "sound", with the members of GBItem and:
 *   "streamUrl"    String, url of the audio file played
 *   "downloadUrl"  String, url of the file to download (no download offered when missing)
 *   "purchaseUrl"  String, url where the episode is sold
 *   "length"       Number, duration in seconds (0 when unknown)
 */
public class GBSound extends GBItem {

	private String mStreamUrl;
	private String mDownloadUrl;
	private String mPurchaseUrl;
	private int mLength;

	public GBSound(JSONObject json) {
		super(json);
		mStreamUrl = optString(mJson, "streamUrl", "");
		mDownloadUrl = optString(mJson, "downloadUrl", "");
		mPurchaseUrl = optString(mJson, "purchaseUrl", "");
		mLength = mJson.optInt("length", 0);
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.SOUND;
	}

	public String getStreamUrl() {
		return mStreamUrl;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getPurchaseUrl() {
		return mPurchaseUrl;
	}

	/**
	 * @return the duration in seconds
	 */
	public int getLength() {
		return mLength;
	}

	@Override
	protected String getSubtitlePattern() {
		return Languages.getSoundSubtitle();
	}

	@Override
	protected String getTagValue(String tag) {
		if ("DURATION".equals(tag)) {
			return mLength > 0 ? Utils.secondsToTimer(mLength) : "";
		}
		return super.getTagValue(tag);
	}
}
