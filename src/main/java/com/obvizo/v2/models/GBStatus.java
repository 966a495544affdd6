package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A status posted on a Facebook page: JSON type "status", with "author", "content" and "date" of GBItem.
 */
public class GBStatus extends GBItem {

	public GBStatus(JSONObject json) {
		super(json);
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		// A status always belongs to a Facebook section.
		return SettingsConstants.ModuleType.FACEBOOK;
	}
}
