/*
 * Controls playback of a list of sound streams through the shared SoundManager singleton and
 * mirrors its state in a play/pause button, a seek bar and two time labels. Constructors do
 * nothing extra. The host calls setListener, then initUI once to inflate and tint the controls,
 * then setPlayList and songChanged to pick the displayed sound. refreshUI is the single place that
 * syncs the widgets. It compares the displayed sound's stream URL with the manager's data source.
 * On a match it shows live state and drives mUpdateTimeTask every 100 ms while playing; otherwise
 * it shows a reset state. The view registers itself as the manager's listener in play, so
 * preparation completes in onReadyToPlay, which starts playback.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.List;

public class SoundCloudPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener {
	
	private static final String TAG = SoundCloudPlayer.class.getSimpleName();
	
	/**
	 * Next and previous come from the skip buttons; start and stop are reported by refreshUI and
	 * pause whenever they observe playback state.
	 */
	public interface SoundCloudPlayerListener {
		public void clickOnNext();
		public void clickOnPrevious();
		public void clickOnStart();
		public void clickOnStop();
	}
	
	/**
	 * Shared singleton, so playback state outlives this view and may have been set by other views.
	 */
	private SoundManager mp = SoundManager.instance();
	
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private SeekBar songProgressBar;
	private ProgressBar loadingIndicator;
	private TextView mCurrentDuration;
	private TextView mTotalDuration;
	
	/**
	 * Bound to the looper of the thread that constructs the view, normally the UI thread, so the
	 * posted task may update widgets.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Null until songChanged is called.
	 */
	private GBSoundCloud currentlyShownSound;
	private List<GBSoundCloud> mPlayList;
	private SoundCloudPlayerListener listener;

	
	/**
	 * Periodically refreshes the durations and progress of the displayed sound
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		   public void run() {
			   // Uses contains rather than equals, so it also matches a data source string that
			   // merely includes the stream URL. When another sound is loaded, the task does
			   // nothing and is not reposted.
			   if(mp.getDataSource()!=null && mp.getDataSource().contains(currentlyShownSound.getStreamUrl()))
			   {
				   long totalDuration = mp.getDuration();
				   long currentDuration = mp.getCurrentPosition();
	 
				   // Displaying Total Duration time
				   mTotalDuration.setText(""+Utils.milliSecondsToTimer(totalDuration));
				   // Displaying time completed playing
				   mCurrentDuration.setText(""+Utils.milliSecondsToTimer(currentDuration));
	 
				   // Updating progress bar
				   int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
				   songProgressBar.setProgress(progress);
	 
				   // Running again after 100 milliseconds while playing
				   if(mp.isPlaying()) mHandler.postDelayed(this, 100);
			   }
		   }
		};
		
	/**
	 * No inflation here; the layout is inflated by initUI.
	 */
	public SoundCloudPlayer(Context context) {
		super(context);
	}

	public SoundCloudPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundCloudPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Swallows touches that no child handled, so they do not reach views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void setListener(SoundCloudPlayerListener lis)
	{
		listener = lis;
	}
	
	@SuppressLint("NewApi")
	public void initUI(Context c, int mainColor)
	{
		// Inflates here rather than in the constructors, so initUI must run exactly once before
		// any other method touches the widgets.
		LayoutInflater.from(c).inflate(R.layout.sound_cloud_player, this, true);
		btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
		btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
		btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
		songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
		loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
		mCurrentDuration = (TextView) findViewById(R.id.player_left_duration);
		mTotalDuration = (TextView) findViewById(R.id.player_right_duration);
		
		mCurrentDuration.setTextColor(mainColor);
		mTotalDuration.setTextColor(mainColor);
		
		songProgressBar.setOnSeekBarChangeListener(this);
		
		manageButtonsColor(c, mainColor);
		
		// MULTIPLY tints the spinner with the main color.
		loadingIndicator.getIndeterminateDrawable().setColorFilter(mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.clickOnNext();
			}
		});
		
		btnBackward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.clickOnPrevious();
			}
		});
		
		// The toggle is decided by whether this particular stream URL is playing, not whether
		// anything is playing.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* Toggle playback of the displayed sound */
				if(mp.isPlaying(currentlyShownSound.getStreamUrl()))
				{
					pause();
				}
				else
				{
					play();
				}
			}
		});
		
		// With no sound shown yet, this takes the reset branch, which calls listener.clickOnStop
		// without a null check, so setListener must come before initUI.
		refreshUI();
	}
	
	public void setRewindEnabled(boolean enabled)
	{
		btnBackward.setEnabled(enabled);
	}
	
	public void setForwardEnabled(boolean enabled)
	{
		btnForward.setEnabled(enabled);
	}
	
	/**
	 * Exact equals on the manager's dataSource field, stricter than the contains check in
	 * mUpdateTimeTask.
	 */
	public boolean isCurrentSongTheSongDisplayed()
	{
		return currentlyShownSound!=null && currentlyShownSound.getStreamUrl() !=null && mp.dataSource!=null && currentlyShownSound.getStreamUrl().equals(mp.dataSource);
	}
	
	public void refreshUI()
	{
		if(isCurrentSongTheSongDisplayed())
		{	
			
			if(mp.isPlaying())
			{
				btnPlay.setSelected(true);
			}
			else
			{
				btnPlay.setSelected(false);
			}
				
			
			// While preparing, the play button is disabled. Its disabled state draws nothing, so
			// the spinner shows in its place, and the listener is told playback is stopped.
			if(mp.isLoading())
			{
				btnPlay.setEnabled(false);
				GBLog.e("NORBERT", "VISIBLE");
				loadingIndicator.setVisibility(View.VISIBLE);
				listener.clickOnStop();
			}
			else
			{
				// Starts the progress loop; it reposts itself only while the manager is playing.
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
				if(mp.isPlaying()) listener.clickOnStart();
			}
		}
		else
		{
			// Reset branch: stops the progress loop, shows the sound's own duration with 00:00
			// elapsed, and disables seeking so drags only happen on the current sound.
			mHandler.removeCallbacks(mUpdateTimeTask);
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			if(currentlyShownSound != null) mTotalDuration.setText(""+Utils.milliSecondsToTimer(currentlyShownSound.getDuration()));
			mCurrentDuration.setText("00:00");
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			listener.clickOnStop();
		}
		
	}
	
	
	/**
	 * Re-registers this view and the application context on every call, so manager callbacks reach
	 * the view whose play was pressed. Example: displayed sound A is prepared and paused, so it
	 * resumes at once. If B is displayed while A plays or is paused, A is paused and B is prepared
	 * asynchronously. Playback then begins in onReadyToPlay.
	 */
	public void play()
	{
		mp.setMediaPlayerListener(this);
		mp.setContext(getContext().getApplicationContext());
		if(currentlyShownSound == null) GBLog.w(TAG,  "No sound to play");
		else
		{
			if(!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl()))
			{
				mp.start();
			}
			else
			{
				if (mp.isPlaying()) {
					mp.pause();
					mp.prepareAsync(currentlyShownSound.getStreamUrl());
				} else {
					mp.prepareAsync(currentlyShownSound.getStreamUrl());
				}
			}
			refreshUI();
		}
		
	}
	
	/**
	 * The listener is always told stop, even when the displayed sound is not the one the manager
	 * held.
	 */
	public void pause()
	{
		mp.pause();
		refreshUI();
		listener.clickOnStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		
	}

	/**
	 * Halts progress updates during a drag so the task does not move the thumb under the finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		
	}

	/**
	 * Converts the thumb position back to milliseconds against the total duration and seeks.
	 * refreshUI then restarts progress updates if this sound is current.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);
		mp.seekTo(currentPosition);
		 
		refreshUI();
	}
	
	/**
	 * Auto-play only when nothing is playing; a sound already playing keeps going and the newly
	 * shown one appears in the reset state.
	 */
	public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay)
	{
		currentlyShownSound = pSoundCloud;
		if(autoPlay && !mp.isPlaying()) play();
		refreshUI();
		
	}
	
	/**
	 * Compares a playlist index with the manager's current playlist position.
	 */
	public Boolean isCurrentItem(int i)
	{
		return i == mp.getDataSourcePositionInPlayList();
	}
	
	/**
	 * The manager receives the stream URLs in the same order as the list, so list indices line up
	 * with isCurrentItem.
	 */
	public void setPlayList(List<GBSoundCloud> list)
	{
		mPlayList=list;
		ArrayList<String> mpList = new ArrayList<String>();
		for(int i=0;i<list.size();i++)
		{
			mpList.add(list.get(i).getStreamUrl());
		}
		mp.setPlayList(mpList);
	}

	/**
	 * Restores the play button and hides the spinner without calling refreshUI, so the labels and
	 * seek bar keep their last state.
	 */
	@Override
	public void onError(String errorMessage) {
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Completes the asynchronous prepare begun in play by starting playback, then refreshes the
	 * controls to show live progress.
	 */
	@Override
	public void onReadyToPlay() {
		mp.start();
		refreshUI();
	}

	/**
	 * Buffering notifications do not change the UI.
	 */
	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingEnd() {
	}
	
	/**
	 * Builds state-dependent images for the three buttons and tints all controls.
	 * StateListDrawable uses the first entry whose states all match, so the order of addState
	 * calls sets precedence. Each pressed or disabled image is a mutable ARGB_8888 copy of the
	 * bitmap at half opacity, separate from the bitmap the resource drawable draws. The casts
	 * require these resources to be bitmap drawables.
	 */
	private void manageButtonsColor(Context c, int mainColor)
	{
		Drawable d;
		BitmapDrawable bd;

		StateListDrawable states;

		Resources res = c.getResources();

		d = res.getDrawable(R.drawable.player_pause_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(
				Bitmap.Config.ARGB_8888, true));
		
		states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_selected},
				d);
		states.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_pressed},
				UiUtils.addOpacity(bd, 0.5f));
		d = res.getDrawable(R.drawable.player_play_button);
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(
				Bitmap.Config.ARGB_8888, true));
		states.addState(new int[] { android.R.attr.state_pressed },
				UiUtils.addOpacity(bd, 0.5f));
		// A disabled play button draws a transparent color, leaving only the loading spinner
		// visible while a sound prepares.
		states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(0));
		states.addState(new int[] {}, d);
		
		btnPlay.setImageDrawable(states);
		// The tint applies to whichever state image is showing.
		btnPlay.setColorFilter(mainColor,
				android.graphics.PorterDuff.Mode.MULTIPLY);
		
		
		
		
		
		states = new StateListDrawable();
		d = res.getDrawable(R.drawable.player_right_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(
				Bitmap.Config.ARGB_8888, true));
		
		states.addState(new int[] { android.R.attr.state_pressed },
				UiUtils.addOpacity(bd, 0.5f));
		// Disabled skip buttons show the same half-opacity image as when pressed.
		states.addState(new int[] { -android.R.attr.state_enabled },
				UiUtils.addOpacity(bd, 0.5f));
		states.addState(new int[] {}, d);
		btnForward.setImageDrawable(states);
		btnForward.setColorFilter(mainColor,
				android.graphics.PorterDuff.Mode.MULTIPLY);

		states = new StateListDrawable();
		d = res.getDrawable(R.drawable.player_left_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(
				Bitmap.Config.ARGB_8888, true));
		
		states.addState(new int[] { android.R.attr.state_pressed },
				UiUtils.addOpacity(bd, 0.5f));
		states.addState(new int[] { -android.R.attr.state_enabled },
				UiUtils.addOpacity(bd, 0.5f));
		states.addState(new int[] {}, d);
		btnBackward.setImageDrawable(states);
		btnBackward.setColorFilter(mainColor,
				android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// The thumb is tinted on the drawable itself rather than through the seek bar.
		d = res.getDrawable(R.drawable.sound_podcast_player_thumb);
		d.setColorFilter(mainColor,
				android.graphics.PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(d);

		
        // The cast requires the seek bar's progress drawable to be a LayerDrawable; all its layers
        // receive the tint.
        LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
        ld.setColorFilter(mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    
	}
	
	

	
}
