package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A link shared on a Facebook page: JSON type "link", with "author", "content" (the post's text), "date",
 * "title" and "thumbnail" (of the linked page) of GBItem and:
 *   "link"         String, url of the linked page
 *   "description"  String, text of the linked page
 */
public class GBLink extends GBItem {

	private String mLink;
	private String mDescription;

	public GBLink(JSONObject json) {
		super(json);
		mLink = optString(mJson, "link", "");
		mDescription = optString(mJson, "description", "");
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.FACEBOOK;
	}

	public String getLink() {
		return mLink;
	}

	public String getDescription() {
		return mDescription;
	}
}
