package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A place of a map section: JSON type "maps", with the members of GBItem ("latitude", "longitude",
 * "distance" above all) and:
 *   "address"    String
 *   "headline"   Boolean, the place is put forward in the lists
 *   "filtering"  Object, the filter values of the place, e.g. {"type": "Restaurant"} ("type" is shown in the grid)
 */
public class GBMaps extends GBItem {

	private String mAddress;
	private boolean mHeadLine;
	private JSONObject mFiltering;

	public GBMaps(JSONObject json) {
		super(json);
		mAddress = optString(mJson, "address", "");
		mHeadLine = mJson.optBoolean("headline", false);
		mFiltering = mJson.optJSONObject("filtering");
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.MAPS_DISTANT;
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean isHeadLine() {
		return mHeadLine;
	}

	/**
	 * @return the filter values of the place, null when it has none
	 */
	public JSONObject getFiltering() {
		return mFiltering;
	}

	@Override
	protected String getTagValue(String tag) {
		if ("ADDRESS".equals(tag)) {
			return mAddress;
		}
		return super.getTagValue(tag);
	}
}
