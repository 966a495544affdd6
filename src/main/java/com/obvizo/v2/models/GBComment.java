package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A comment on an item: JSON type "comment", with "id", "author", "content" (plain text) and "date" of GBItem.
 */
public class GBComment extends GBItem {

	public GBComment(JSONObject json) {
		super(json);
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.UNKNOWN;
	}
}
