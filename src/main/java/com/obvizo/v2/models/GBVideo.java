package com.obvizo.v2.models;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;

import org.json.JSONObject;

/**
 * A video: JSON type "video" (also the videos of a Facebook page), with the members of GBItem and:
 *   "length"    Number, duration in seconds (0 when unknown)
 *   "subtype"   String, the host of the video: "Youtube", "Dailymotion", "Vimeo", "Facebook", "File"...
 *   "videoId"   String, id of the video at its host (the YouTube id for "Youtube")
 *   "videoUrl"  String, url of the video itself (a file the player can play, or the host's page)
 *   "image"     String, url of a still of the video (falls back on "largeThumbnail")
 */
public class GBVideo extends GBItem {

	private int mLength;
	private String mSubtype;
	private String mUnformattedId;
	private String mVideoUrl;
	private String mImage;

	public GBVideo(JSONObject json) {
		super(json);
		mLength = mJson.optInt("length", 0);
		mSubtype = optString(mJson, "subtype", "");
		mUnformattedId = optString(mJson, "videoId", "");
		mVideoUrl = optString(mJson, "videoUrl", "");
		mImage = optString(mJson, "image", mLargeThumbnail);
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.VIDEO;
	}

	/**
	 * @return the duration in seconds
	 */
	public int getLength() {
		return mLength;
	}

	/**
	 * @return the duration as mm:ss (hh:mm:ss for an hour or more)
	 */
	public String getDuration() {
		return Utils.secondsToTimer(mLength);
	}

	public String getSubtype() {
		return mSubtype;
	}

	/**
	 * @return the id of the video at its host
	 */
	public String getUnformattedId() {
		return mUnformattedId;
	}

	public String getVideoUrl() {
		return mVideoUrl;
	}

	public String getImage() {
		return mImage;
	}

	@Override
	protected String getSubtitlePattern() {
		return Languages.getVideoSubtitle();
	}

	@Override
	protected String getTagValue(String tag) {
		if ("DURATION".equals(tag)) {
			return mLength > 0 ? getDuration() : "";
		} else if ("EMBEDHTML".equals(tag)) {
			return getEmbedHtml();
		}
		return super.getTagValue(tag);
	}

	/**
	 * @return the still of the video (an img with the item's id, filled once the large thumbnail is loaded)
	 * that opens the video: in the app's player for a file, else at its host
	 */
	private String getEmbedHtml() {
		String url = Utils.isStringValid(mVideoUrl) ? mVideoUrl : mUrl;
		boolean inside = "File".equalsIgnoreCase(mSubtype);
		return "<div class=\"video\" onclick=\"Android.openVideo('" + url.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;") + "', " + inside + ");\">"
				+ "<img id=\"" + mId + "\" src=\"\" style=\"width:100%;\"/></div>";
	}
}
