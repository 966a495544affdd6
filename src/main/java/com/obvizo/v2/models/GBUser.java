package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A member of the app, as the user API describes one (as in GBAppApiUser): JSON type "user" with
 *   "userId"    String (or "id")
 *   "urlPhoto"  String, url of the profile picture
 *   "attribs"   Object: "displayName", "description", "location" (Strings),
 *               "socialAccountsUrl" {service: url of the user's account there},
 *               "intern" {fieldId: {"value": String}} (the profile fields of the app)
 *   "date"      String, last connection (same format as GBItem's), "distance" Number, km from the user
 */
public class GBUser extends GBItem {

	private String mUrlPhoto;
	private String mDisplayName;
	private String mDescription;
	private String mLocation;
	private Map<String, String> mSocialAccounts = new LinkedHashMap<String, String>();
	private List<String> mSocialServices = new ArrayList<String>();
	private Map<String, String> mInternAttribs = new HashMap<String, String>();

	public GBUser(JSONObject json) {
		super(json);
		if (mId.length() == 0) {
			mId = optString(mJson, "userId", "");
		}
		mUrlPhoto = optString(mJson, "urlPhoto", mThumbnail);

		JSONObject attribs = mJson.optJSONObject("attribs");
		if (attribs == null) {
			attribs = new JSONObject();
		}
		mDisplayName = optString(attribs, "displayName", mTitle);
		mDescription = optString(attribs, "description", "");
		mLocation = optString(attribs, "location", "");
		if (mTitle.length() == 0) {
			mTitle = mDisplayName;
		}

		JSONObject social = attribs.optJSONObject("socialAccountsUrl");
		if (social != null) {
			for (Iterator<String> it = social.keys(); it.hasNext(); ) {
				String service = it.next();
				mSocialServices.add(service);
				mSocialAccounts.put(service, optString(social, service, ""));
			}
		}

		JSONObject intern = attribs.optJSONObject("intern");
		if (intern != null) {
			for (Iterator<String> it = intern.keys(); it.hasNext(); ) {
				String fieldId = it.next();
				JSONObject field = intern.optJSONObject(fieldId);
				if (field != null && field.has("value")) {
					mInternAttribs.put(fieldId, optString(field, "value", ""));
				}
			}
		}
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.USERLIST;
	}

	public String getUrlPhoto() {
		return mUrlPhoto;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getLocation() {
		return mLocation;
	}

	public int getSocialAccountCount() {
		return mSocialServices.size();
	}

	/**
	 * @return the name of the index-th service the user has an account on ("facebook", "twitter"...)
	 */
	public String getSocialService(int index) {
		return mSocialServices.get(index);
	}

	/**
	 * @return the url of the user's account on the service, null when none
	 */
	public String getSocialServiceURL(String service) {
		return mSocialAccounts.get(service);
	}

	/**
	 * @return the value of the profile field fieldId, null when the user did not fill it
	 */
	public String getInternAttribWithId(String fieldId) {
		return mInternAttribs.get(fieldId);
	}
}
