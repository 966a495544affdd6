package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A picture of an item: JSON {"id": String, "url": String}. The id is the one of its <img> in the item's content.
 */
public class GBItemPhoto {

	private final String mId;
	private final String mUrl;

	public GBItemPhoto(String id, String url) {
		mId = id == null ? "" : id;
		mUrl = url == null ? "" : url;
	}

	public GBItemPhoto(JSONObject json) {
		this(GBItem.optString(json, "id", ""), GBItem.optString(json, "url", ""));
	}

	public String getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}
}
