package com.obvizo.v2.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

import java.util.Date;

/**
 * A tweet: JSON type "tweet", with "content" (the text), "author" (full name), "date", "url" and
 * "thumbnail"/"largeThumbnail" (the author's picture) of GBItem and:
 *   "authorAccount"  String, the author's screen name as shown, e.g. "@someone"
 */
public class GBTwitter extends GBItem {

	private String mAuthorAccount;

	public GBTwitter(JSONObject json) {
		super(json);
		mAuthorAccount = optString(mJson, "authorAccount", "");
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.TWITTER;
	}

	public String getAuthorAccount() {
		return mAuthorAccount;
	}

	/**
	 * @return how long ago the tweet was posted, short as Twitter writes it ("45s", "12m", "3h", "5d"),
	 * or its day after a week
	 */
	public String getNewAgoString() {
		Date date = parseDate(mDate);
		if (date == null) {
			return "";
		}
		long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
		if (seconds < 60) {
			return seconds + "s";
		} else if (seconds < 3600) {
			return (seconds / 60) + "m";
		} else if (seconds < 86400) {
			return (seconds / 3600) + "h";
		} else if (seconds < 7 * 86400) {
			return (seconds / 86400) + "d";
		}
		return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT5, mDate);
	}
}
