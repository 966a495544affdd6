package com.obvizo.v2.models;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;

import org.json.JSONObject;

/**
 * A photo: JSON type "photo" (also the photos of a Facebook page), with the members of GBItem and:
 *   "photo"           String, url of the picture
 *   "photoSquare"     String, url of a square crop of it (falls back on "thumbnail", then "photo")
 *   "photoPinterest"  String, url of a narrow version in its own proportions (falls back on "photo")
 *   "photoOriginal"   String, url of the full size picture (none when missing)
 * The title is the caption; "content" may hold a longer text.
 */
public class GBPhoto extends GBItem {

	private String mUrlPhoto;
	private GBItemPhoto mPhotoImage;
	private GBItemPhoto mPhotoImageSquare;
	private GBItemPhoto mPhotoImagePinterest;
	private GBItemPhoto mOriginalImage;

	public GBPhoto(JSONObject json) {
		super(json);
		mUrlPhoto = optString(mJson, "photo", "");
		mPhotoImage = new GBItemPhoto(mId, mUrlPhoto);
		String square = optString(mJson, "photoSquare", Utils.isStringValid(mThumbnail) ? mThumbnail : mUrlPhoto);
		mPhotoImageSquare = new GBItemPhoto(mId, square);
		mPhotoImagePinterest = new GBItemPhoto(mId, optString(mJson, "photoPinterest", mUrlPhoto));
		String original = optString(mJson, "photoOriginal", "");
		mOriginalImage = Utils.isStringValid(original) ? new GBItemPhoto(mId, original) : null;
	}

	@Override
	public SettingsConstants.ModuleType getItemType() {
		return SettingsConstants.ModuleType.PHOTO;
	}

	public String getUrlPhoto() {
		return mUrlPhoto;
	}

	public GBItemPhoto getPhotoImage() {
		return mPhotoImage;
	}

	public GBItemPhoto getPhotoImageSquare() {
		return mPhotoImageSquare;
	}

	public GBItemPhoto getPhotoImagePinterest() {
		return mPhotoImagePinterest;
	}

	/**
	 * @return the full size picture, null when the backend gave none
	 */
	public GBItemPhoto getOriginalImage() {
		return mOriginalImage;
	}
}
