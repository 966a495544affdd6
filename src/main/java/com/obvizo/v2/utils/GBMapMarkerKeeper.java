package com.obvizo.v2.utils;

import com.google.android.gms.maps.model.Marker;
import com.obvizo.v2.models.GBItem;

/**
 * Keeps a marker of a map with the item (place or event) it stands for, the position of the item in its list
 * and the pin that draws it.
 */
public class GBMapMarkerKeeper {

	private Marker mMarker;
	private String mPlaceId;
	private int mItemPositionInList;
	private String mPinIconUrl;
	private int mPinIconColor;
	private GBItem mItem;

	public GBMapMarkerKeeper(Marker marker, String placeId, int itemPositionInList, String pinIconUrl, int pinIconColor, GBItem item) {
		mMarker = marker;
		mPlaceId = placeId;
		mItemPositionInList = itemPositionInList;
		mPinIconUrl = pinIconUrl;
		mPinIconColor = pinIconColor;
		mItem = item;
	}

	public Marker getMarker() {
		return mMarker;
	}

	public String getPlaceId() {
		return mPlaceId;
	}

	public int getItemPositionInList() {
		return mItemPositionInList;
	}

	public String getPinIconUrl() {
		return mPinIconUrl;
	}

	public int getPinIconColor() {
		return mPinIconColor;
	}

	public GBItem getItem() {
		return mItem;
	}
}
