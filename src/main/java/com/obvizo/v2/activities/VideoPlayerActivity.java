/*
 * Plays one video in a VideoView with a MediaController. The source is a local path from the
 * "media_path" intent extra or, when that extra is absent, a URL from "player_url". The activity
 * is its own prepared, error and info listener: onPrepared hides the progress bar and starts
 * playback, and onError shows the bar again. onStart and onStop keep a background counter in
 * GBApplication in step, so stats tracking is started when it is off and stopped when the counter
 * returns to zero.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private VideoView vv;
	private ProgressBar progress;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);

		progress = (ProgressBar) findViewById(R.id.video_progress);
		vv = (VideoView) findViewById(R.id.video_player);
		vv.setOnErrorListener(this);
		vv.setOnPreparedListener(this);
		// The info listener is attached only when Utils.hasJellyBean_API17() returns true, so on
		// other devices onInfo is never called.
		if (Utils.hasJellyBean_API17()) vv.setOnInfoListener(this);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(vv);
		vv.setMediaController(mediaController);

		String mediaPath = getIntent().getStringExtra("media_path");
		// A non-null "media_path" wins even when "player_url" is also set; if neither applies, no
		// source is set and onPrepared never fires.
		if (mediaPath != null) vv.setVideoPath(mediaPath);
		else if (Utils.isStringValid(getIntent().getStringExtra("player_url")))
			vv.setVideoURI(Uri.parse(getIntent().getStringExtra("player_url")));
		vv.requestFocus();
	}





	@Override
	public void onStart()
	{
		GBApplication.incrementCounter();
		// startTracking is called only when tracking is off, so it is not issued again while
		// tracking is already running.
		if( ! StatsManager.getInstance().getIfStatManagerIsTracking()) StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}




	@Override
	protected void onResume() {
		super.onResume();
		StatsManager.getInstance().trackPageView("PlayerVideo");
		StatsManager.getInstance().trackEvent("Video player view","Did Appear","");
		if (FacebookSharer.hasValidCredentials()) AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	}


	@Override
	protected void onPause() {
		// Pausing here stops playback while the activity is hidden; onResume does not restart it.
		vv.pause();
		super.onPause();
	}

	@Override
	public void onStop() 
	{
		GBApplication.decrementCounter();
		// This decrement matches the increment in onStart, and tracking stops only when the
		// counter reaches zero, e.g. when it goes from 1 to 0 as the last counted activity stops.
		if(GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}



	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		String info = null;
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: info = "Bad interleaving"; break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START: info = "Buffering start"; break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END: info = "Buffering end"; break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: info = "Video track lagging"; break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: info = "Video rendering start"; break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: info = "Not seekable"; break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: info = "Metadata update"; break;
		default: info = "Unknown"; break;
		}

		GBLog.i(TAG, "[Player info] " + info);
		// Returning true marks the info as handled; it is only logged.
		return true;

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extraCode) {
		// The progress bar shows again on any error and is hidden only by a later onPrepared.
		progress.setVisibility(View.VISIBLE);
		String error = null,extra = null;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED: error = "Server died"; break;
		default: error = "Unknown"; break;
		}
		switch (extraCode) {
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: extra = "Unsupported"; break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			extra = "Malformed";
			// For a malformed stream the view is pointed at the "player_url" extra and started
			// again, even if that URL was already the source.
			vv.setVideoURI(Uri.parse(getIntent().getStringExtra("player_url")));
			vv.start();
			break;
		case MediaPlayer.MEDIA_ERROR_IO: extra = "Error IO"; break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT: extra = "Timed out"; break;
		default: 
			extra = "Unknown"; 
			// Any extra code not listed above closes the player and hands the launching intent
			// back with RESULT_OK, not an error result.
			setResult(RESULT_OK,getIntent());
			finish();
			break;
		}

		GBLog.e(TAG, "[Player error] " + error + " [Extra] " + extra);
		// Returning true tells the player the error is handled, so VideoView shows no error dialog
		// and no completion callback follows.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progress.setVisibility(View.GONE);
		vv.start();

	}
}
