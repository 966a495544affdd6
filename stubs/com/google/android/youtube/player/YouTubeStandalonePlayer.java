// Stand-in for the YouTube Android Player API's standalone player (the library is not served here). The YouTube
// app is a host: createVideoIntent returns an Intent for the YouTube app's player action, which a run can see
// started; the result the app sends back names a YouTubeInitializationResult.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	public static final String ACTION_PLAY = "com.google.android.youtube.api.StandalonePlayerActivity.START";
	public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
	public static final String EXTRA_DEVELOPER_KEY = "developer_key";
	public static final String EXTRA_VIDEO_ID = "video_id";
	public static final String EXTRA_APP_PACKAGE = "app_package";
	/** Extra of the returned Intent: the name of a YouTubeInitializationResult. */
	public static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

	private YouTubeStandalonePlayer() {
	}

	/**
	 * No start time, autoplay or lightbox overloads, nor playlist or video-list intents, unlike
	 * the YouTube library.
	 */
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
		if (videoId == null)
			throw new NullPointerException("The videoId cannot be null");
		if (developerKey == null)
			throw new NullPointerException("The developerKey cannot be null");
		Intent intent = new Intent(ACTION_PLAY);
		intent.setPackage(YOUTUBE_PACKAGE);
		intent.putExtra(EXTRA_DEVELOPER_KEY, developerKey);
		intent.putExtra(EXTRA_VIDEO_ID, videoId);
		intent.putExtra(EXTRA_APP_PACKAGE, activity.getPackageName());
		return intent;
	}

	/** Reads the result the YouTube app put in its returned Intent; UNKNOWN_ERROR when it gave none. */
	public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
		String name = intent != null ? intent.getStringExtra(EXTRA_INITIALIZATION_RESULT) : null;
		if (name == null)
			return YouTubeInitializationResult.UNKNOWN_ERROR;
		try {
			return YouTubeInitializationResult.valueOf(name);
		} catch (IllegalArgumentException e) {
			return YouTubeInitializationResult.UNKNOWN_ERROR;
		}
	}
}
