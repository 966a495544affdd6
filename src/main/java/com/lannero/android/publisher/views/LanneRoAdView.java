package com.lannero.android.publisher.views;

import android.net.Uri;

/**
 * An ad format of the SDK (MobWall, MobSearch): it adds its own parameters to the ad request
 * and reports its events to a LanneRoAdListener.
 */
public interface LanneRoAdView {
	void appendSpecificQueryParameters(Uri.Builder builder);
	LanneRoAdListener getAdListener();
}
