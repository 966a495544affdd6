// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the library is not served here):
// why the YouTube app could not play; the errors the user can fix give a dialog that sends them to fix it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public enum YouTubeInitializationResult {
	SUCCESS,
	INTERNAL_ERROR,
	UNKNOWN_ERROR,
	SERVICE_MISSING,
	SERVICE_VERSION_UPDATE_REQUIRED,
	SERVICE_DISABLED,
	SERVICE_INVALID,
	ERROR_CONNECTING_TO_SERVICE,
	CLIENT_LIBRARY_UPDATE_REQUIRED,
	NETWORK_ERROR,
	DEVELOPER_KEY_INVALID,
	INVALID_APPLICATION_SIGNATURE;

	public boolean isUserRecoverableError() {
		switch (this) {
		case SERVICE_MISSING:
		case SERVICE_VERSION_UPDATE_REQUIRED:
		case SERVICE_DISABLED:
		case SERVICE_INVALID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A dialog offering to install, update or enable the YouTube app, which starts the store's (or the settings')
	 * activity for result with requestCode; null when the user cannot fix this error.
	 */
	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		if (!isUserRecoverableError())
			return null;
		final Intent fix;
		String message;
		String button;
		if (this == SERVICE_DISABLED) {
			fix = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + YouTubeStandalonePlayer.YOUTUBE_PACKAGE));
			message = "This app won't work unless you enable the YouTube app.";
			button = "Enable YouTube app";
		} else {
			fix = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + YouTubeStandalonePlayer.YOUTUBE_PACKAGE));
			if (this == SERVICE_MISSING) {
				message = "This app won't run without the YouTube app, which is missing from your device.";
				button = "Get YouTube app";
			} else {
				message = "This app won't work unless you update the YouTube app.";
				button = "Update YouTube app";
			}
		}
		return new AlertDialog.Builder(activity)
				.setTitle("YouTube")
				.setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(fix, requestCode);
					}
				})
				.create();
	}
}
