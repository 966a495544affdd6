/*
 * Plays, pauses and seeks one displayed GBSound through the shared SoundManager singleton, and
 * mirrors that player's state in a play button, a seek bar, two time labels, a loading spinner and
 * an optional equalizer. initUI must run before any method that touches the views, because it
 * inflates the layout and sets every view field. songChanged chooses the sound this view tracks.
 * refreshUI checks whether the player's data source is that sound's, then either shows playing or
 * loading state and starts a 100 ms polling task, or resets the controls. Preparation results come
 * back through the MediaPlayerListener callbacks that play() registers.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View containing a play/pause button
 * a seekbar to see the advancement of the media
 * a textview to display the current position
 * a textview to display the max duration of the media
 *
 */

public class SoundPodcastPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {

	private static final String TAG = SoundPodcastPlayer.class.getSimpleName();

	private SeekBar songProgressBar;
	private TextView mTotalDuration;
	private TextView mCurrentDuration;
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;

	private ProgressBar loadingIndicator;
	private EqualizatorLayout equalizatorLayout;
	/**
	 * One player shared with any other user of SoundManager, so its data source may belong to
	 * another sound; every refresh checks it against currentlyShownSound.
	 */
	private SoundManager mp = SoundManager.instance();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so the
	 * polling task runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only by songChanged; while it is null, play() only logs and
	 * isCurrentSongTheSongDisplayed returns false.
	 */
	private GBSound currentlyShownSound;

	private PodcastPlayerListener listener;

	private List<GBSound> mPlayList;

	/**
	 * Polling task: it updates only while the player's data source contains this sound's data
	 * source, a looser test than the equals check in isCurrentSongTheSongDisplayed. It reposts
	 * itself every 100 ms while the player is playing, so after a pause it stops after one last
	 * update and refreshUI must post it again.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mp.getDataSource() != null && mp.getDataSource().contains(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();

				int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
				songProgressBar.setProgress(progress);

				mTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
				mCurrentDuration.setText("" + Utils.milliSecondsToTimer(currentDuration));

				if (mp.isPlaying()) {
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	public SoundPodcastPlayer(Context context) {
		super(context);
	}

	public SoundPodcastPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundPodcastPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Child buttons and the seek bar still get their own touches, since a parent's onTouchEvent
	 * only runs when no child has handled the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//consume ontouch events to avoid getting clicks in the pager below
		return true;
	}


	public void setListener(PodcastPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Inflates into this view, tints the labels, buttons and spinner with mainColor using
	 * MULTIPLY, and wires the three buttons. It ends with refreshUI so the controls match whatever
	 * the shared player is already doing.
	 */
	public void initUI(final Context c, final int mainColor, EqualizatorLayout equalizatorLayout) {
		this.equalizatorLayout = equalizatorLayout;
		
		LayoutInflater.from(c).inflate(R.layout.sound_podcast_player, this, true);

		btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
		btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
		btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
		songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
		loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
		mTotalDuration = (TextView) findViewById(R.id.player_right_duration);
		mCurrentDuration = (TextView) findViewById(R.id.player_left_duration);

		mTotalDuration.setTextColor(mainColor);
		mCurrentDuration.setTextColor(mainColor);

		songProgressBar.setOnSeekBarChangeListener(this);

		// This must come after the findViewById calls, because it sets drawables on the buttons
		// and the seek bar.
		manageButtonsColor(c, mainColor);

		// mutate() gives this spinner its own drawable state, so the colour filter does not spread
		// to other views that share the same resource.
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		btnForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(listener != null) listener.clickOnNext();
			}
		});

		btnBackward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(listener != null) listener.clickOnPrevious();
			}
		});

		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GBLog.i(TAG, "SoundPodcastPlayer onClick Play");
				

				// The toggle tests whether this sound's source is playing, not whether any sound
				// is. If another sound is playing, the click goes to play(), which pauses it and
				// prepares this one.
				if (mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
					// Pause song
					pause();
				} else {
					play();
				}
			}
		});

		refreshUI();
	}

	public void setRewindEnabled(boolean enabled){
		btnBackward.setEnabled(enabled);
	}

	public void setForwardEnabled(boolean enabled){
		btnForward.setEnabled(enabled);
	}
	
	/**
	 * True only when a sound is shown, its data source is non-null, and that source equals the
	 * player's current dataSource exactly.
	 */
	public boolean isCurrentSongTheSongDisplayed() {
		return currentlyShownSound != null
				&& GBDownloadManager.instance().getDataSource(currentlyShownSound) != null
				&& mp.dataSource != null
				&& GBDownloadManager.instance().getDataSource(currentlyShownSound).equals(mp.dataSource);
	}
	
	/**
	 * When the player holds this sound, the button is marked selected while playing and disabled
	 * while loading. When not loading, the polling task is posted so the labels and seek bar
	 * update. When the player holds anything else, polling stops and the seek bar is reset to 0 of
	 * 100 and disabled.
	 */
	public void refreshUI() {
		if (isCurrentSongTheSongDisplayed()) {
			if (mp.isPlaying()){
				btnPlay.setSelected(true);
				if(equalizatorLayout != null) equalizatorLayout.start();
			}else{
				btnPlay.setSelected(false);
				if(equalizatorLayout != null) equalizatorLayout.stop();
			}

			if (mp.isLoading()) {
				btnPlay.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
			}
		} else {
			mHandler.removeCallbacks(mUpdateTimeTask);
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			if(equalizatorLayout != null) equalizatorLayout.stop();
		}
	}
	
	/**
	 * Same state changes as refreshUI, but it never posts the polling task, so the time labels and
	 * seek bar only move if a polling chain is already running. The reset branch still removes
	 * that chain.
	 */
	public void refreshUIWithoutPostingRunnable() {
		if (isCurrentSongTheSongDisplayed()) {
			if (mp.isPlaying()){
				btnPlay.setSelected(true);
				if(equalizatorLayout != null) equalizatorLayout.start();
			}else{
				btnPlay.setSelected(false);
				if(equalizatorLayout != null) equalizatorLayout.stop();
			}

			if (mp.isLoading()) {
				btnPlay.setEnabled(false);
				GBLog.e(TAG, "VISIBLE");
				loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
				if (mp.isPlaying()){
					GBLog.i(TAG, "SoundPodcastPlayer refreshUI onClick Play");
					if(equalizatorLayout != null) equalizatorLayout.start();
				}else{
					if(equalizatorLayout != null) equalizatorLayout.stop();
				}
			}
		} else {
			mHandler.removeCallbacks(mUpdateTimeTask);
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			if(equalizatorLayout != null) equalizatorLayout.stop();
		}
	}

	/**
	 * Registers this view as the player's listener on each call so that onReadyToPlay and onError
	 * reach it, and passes the application context rather than the view's own.
	 */
	public void play() {

		mp.setMediaPlayerListener(this);
		mp.setContext(getContext().getApplicationContext());

		if (currentlyShownSound == null) {
			GBLog.w(TAG, "No sound to play");
		} else {
			
			// Three cases. If the player is paused on a source already prepared for this sound, it
			// resumes directly. If it is playing, whichever sound that is, it is paused and this
			// sound is prepared again. Otherwise this sound is prepared. After prepareAsync,
			// playback starts in onReadyToPlay.
			if(!mp.isPlaying() && mp.isPrepared(GBDownloadManager.instance().getDataSource(currentlyShownSound))){
				mp.start();
			}else {
				
				if (mp.isPlaying()) {
					mp.pause();
					mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
				}else {
					mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
				}
				
			}

			// Refreshing here shows the spinner and disables the button while asynchronous
			// preparation runs.
			refreshUI();
		}
	}

	public void pause() {
		mp.pause();
		refreshUI();
		if(equalizatorLayout != null) equalizatorLayout.stop();
	}

	/**
	 * Hands the player the stream URLs in list order. A null list throws at list.size(), and an
	 * empty list gives the player an empty playlist.
	 */
	public void setPlayList(List<GBSound> list) {
		mPlayList = list;
		ArrayList<String> mpList = new ArrayList<String>();
		
		for (int i = 0; i < list.size(); i++) {
			mpList.add(list.get(i).getStreamUrl());
		}
		
		mp.setPlayList(mpList);
	}



	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// Progress is turned back into a position from the player's total duration before seeking.
		// refreshUI then posts polling again if the player is not loading.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		refreshUI();
	}

	/**
	 * With autoPlay, playback starts only when the player is idle, so a sound that is already
	 * playing, even a different one, is not interrupted here.
	 */
	public void songChanged(GBSound pSound, boolean autoPlay){
		currentlyShownSound = pSound;

		if (autoPlay && !mp.isPlaying()) {
			play();
		}

		refreshUI();
	}

	public Boolean isPlaying(String url){
		return mp.isPlaying(url);
	}

	/**
	 * Only restores the button and hides the spinner; the selection state and the seek bar stay as
	 * they were.
	 */
	@Override
	public void onError(String errorMessage) {
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called once asynchronous preparation finishes; starting here, then refreshing, marks the
	 * button selected and starts polling.
	 */
	@Override
	public void onReadyToPlay() {
		mp.start();
		refreshUI();
	}

	@Override
	public void onBufferingStart() {}

	@Override
	public void onBufferingEnd() {}

	/**
	 * Builds state-aware icons and tints each button and the seek bar with mainColor using
	 * MULTIPLY. A StateListDrawable uses the first entry whose states all match, so the order of
	 * addState calls decides which image wins. The empty state set matches everything and is added
	 * last as the fallback. The pressed images are half-opacity versions built from bitmap copies.
	 */
	private void manageButtonsColor(Context c, int mainColor){
		Resources res = c.getResources();
		
		Drawable d = res.getDrawable(R.drawable.player_pause_button_retina);
		// The cast requires the resource to be a BitmapDrawable; copying the bitmap lets
		// addOpacity change the copy and not the image inside d.
		BitmapDrawable bd = new BitmapDrawable(res,((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, d);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
		
		d = res.getDrawable(R.drawable.player_play_button);
		bd=new BitmapDrawable(res,((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
		// While loading, refreshUI disables the play button, so its icon becomes transparent and
		// the spinner shows in its place.
		stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		stateListDrawable.addState(new int[] {}, d);
		btnPlay.setImageDrawable(stateListDrawable);

		btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		StateListDrawable stateListDrawable1 = new StateListDrawable();
		d = res.getDrawable(R.drawable.player_right_button_retina);
		bd=new BitmapDrawable(res,((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		stateListDrawable1.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
		// The forward and rewind buttons show a half-opacity icon when disabled instead of hiding
		// it.
		stateListDrawable1.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(bd, 0.5f));
		stateListDrawable1.addState(new int[] {}, d);
		btnForward.setImageDrawable(stateListDrawable1);
		btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		
		StateListDrawable stateListDrawable2 = new StateListDrawable();
		d = res.getDrawable(R.drawable.player_left_button_retina);
		bd=new BitmapDrawable(res,((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		stateListDrawable2.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
		stateListDrawable2.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(bd, 0.5f));
		stateListDrawable2.addState(new int[] {}, d);
		btnBackward.setImageDrawable(stateListDrawable2);
		btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

		Drawable thumb = res.getDrawable(R.drawable.sound_podcast_player_thumb);
		thumb.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(thumb);
		// The progress drawable must be a LayerDrawable for this cast; the filter tints all of its
		// layers at once.
		LayerDrawable ld = ((LayerDrawable)songProgressBar.getProgressDrawable());
		ld.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
	}




	/**
	 * Next and previous clicks are only forwarded here; the receiver picks the sound and passes it
	 * back through songChanged.
	 */
	public static interface PodcastPlayerListener{
		public void clickOnNext();
		public void clickOnPrevious();
	}


}
