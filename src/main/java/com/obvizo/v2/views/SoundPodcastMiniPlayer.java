/*
 * A compact audio player bar that shows one sound's title and thumbnail with play/pause, next,
 * previous and a seek bar, and takes its playback state from the shared SoundManager singleton.
 * initUI must run first because it inflates the layout and binds every view that the other methods
 * use. songChanged sets the displayed sound. refreshUI then compares that sound's data source with
 * the player's source, and only on a match does it mirror the play and loading state and start the
 * periodic time task. The view registers itself as the player's listener when playing, so a
 * finished preparation starts playback, while next, previous and play clicks are forwarded to the
 * optional listener.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

@SuppressWarnings("deprecation")
public class SoundPodcastMiniPlayer extends RelativeLayout 
									implements SeekBar.OnSeekBarChangeListener,
												SoundManager.MediaPlayerListener
{
	private final static String TAG = SoundPodcastMiniPlayer.class.getSimpleName();
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private TextView mTotalDuration;
	private TextView mCurrentDuration;
	private SeekBar songProgressBar;
	private ProgressBar loadingIndicator;
	/**
	 * Shared player used by other screens too, so its current source may belong to a different
	 * sound than the one shown here; hence the source checks before mirroring its state.
	 */
	private SoundManager mp = SoundManager.instance();
	/**
	 * Created without a looper argument, so it binds to the thread that constructs the view and
	 * the update task runs there.
	 */
	private Handler mHandler = new Handler();
	private ImageView mThumbnail;
	private TextView title;
	/**
	 * Null until songChanged is called; several methods dereference it without checking.
	 */
	private GBSound currentlyShownSound;
	private SoundCloudPlayer.SoundCloudPlayerListener listener;
	
	public SoundPodcastMiniPlayer(Context context) {
		super(context);
	}


	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returning true keeps touches on the bar's empty areas from reaching views laid out behind
	 * it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//consume the event to not propagate it
		return true;
	}
	
	public void setListener(SoundCloudPlayer.SoundCloudPlayerListener pListener){
		listener = pListener;
	}
	
	/**
	 * Requires initUI to have bound the views and a sound to be set.
	 */
	public void refreshMiniPlayerData(){
		title.setText(currentlyShownSound.getTitle());
		DataManager.instance().loadItemImage(currentlyShownSound.getLargeThumbnail(), mThumbnail, null);
	}
	
	/**
	 * Must be called once before any other method; pMainColor tints the texts, the button icons,
	 * the seek bar and the loading indicator.
	 */
	public void initUI(Context context, int pMainColor, int pBackgroundColor){
		//inflate the view
		LayoutInflater.from(context).inflate(R.layout.sound_mini_player, this, true);
		//initialize the components
		btnPlay = (ImageButton) findViewById(R.id.miniplayer_play_btn);
		btnForward = (ImageButton) findViewById(R.id.miniplayer_forward_btn);
		btnBackward = (ImageButton) findViewById(R.id.miniplayer_rewind_btn);
		songProgressBar = (SeekBar) findViewById(R.id.miniplayer_seekbar);
		loadingIndicator = (ProgressBar) findViewById(R.id.miniplayer_loading_indicator);
		mThumbnail = (ImageView) findViewById(R.id.sound_miniplayer_thumb);
		title = (TextView) findViewById(R.id.sound_miniplayer_title);
		mTotalDuration = (TextView) findViewById(R.id.miniplayer_right_duration);
		mCurrentDuration = (TextView) findViewById(R.id.miniplayer_left_duration);
		
		/*TO DO : FONTS */
		//manage text color
		mTotalDuration.setTextColor(pMainColor);
		mCurrentDuration.setTextColor(pMainColor);
		title.setTextColor(pMainColor);
		//set background color
		setBackgroundColor(pBackgroundColor);

		//seekbar listener
		songProgressBar.setOnSeekBarChangeListener(this);

		//manage the drawables
		manageButtonsColor(context, pMainColor);

		//init the loading indicator
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		
		//button listeners
		btnForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.clickOnNext();
			}
		});
		
		btnBackward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.clickOnPrevious();
			}
		});
		
		btnPlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles on whether the player is playing this sound's own source; if another
				// sound is playing, this falls to play(), which switches the player over. Both
				// branches notify clickOnStart.
				if (mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
					pause();
					if (listener != null)
						listener.clickOnStart();
				} else {
					play();
					if (listener != null)
						listener.clickOnStart();
				}
			}
		});
		
		// With no sound set yet, this takes the reset branch and shows zeroed times and a disabled
		// seek bar.
		refreshUI();
	}
	

	public void setRewindEnabled(boolean activate){
		btnBackward.setEnabled(activate);
	}
	
	public void setForwardEnabled(boolean activate){
		btnForward.setEnabled(activate);
	}
	
	/**
	 * True only when a sound is shown, its data source resolves, and that source equals the
	 * player's source exactly.
	 */
	public boolean isCurrentSongTheSongDisplayed(){
		return currentlyShownSound != null && GBDownloadManager.instance().getDataSource(currentlyShownSound) != null 
				&& mp.dataSource != null && GBDownloadManager.instance().getDataSource(currentlyShownSound).equals(mp.dataSource); 
	}
	
	public void refreshUI() {
		GBLog.d(TAG, "refreshing miniplayerUI");
		if (isCurrentSongTheSongDisplayed()) {
			//play or pause buttton
			if (mp.isPlaying()) {
				btnPlay.setSelected(true);
			} else {
				btnPlay.setSelected(false);
			}

			//Loading indicator
			if (mp.isLoading()) {
				//show the loading indicator
				btnPlay.setEnabled(false);
				// While loading, the play button is disabled, which its state list draws as
				// transparent, so the spinner appears in its place; the seek bar's enabled state
				// is left as it was.
				loadingIndicator.setVisibility(VISIBLE);
			} else {
				//update the seekbar & time indicators
				mHandler.post(mUpdateTimeTask);
				// The time task posted above refreshes once and keeps rescheduling itself every
				// 100 ms only while the player is playing.
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(INVISIBLE);
				songProgressBar.setEnabled(true);
			}
		} else {
			GBLog.d(TAG, "this song is not the player source one");
			// Another sound owns the player, so updates stop and the controls reset to zero with
			// seeking disabled.
			mHandler.removeCallbacks(mUpdateTimeTask);
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			mTotalDuration.setText("00:00");
			mCurrentDuration.setText("00:00");
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(INVISIBLE);
			songProgressBar.setEnabled(false);
		}
	}
	
	/**
	 * The listener is set first so onReadyToPlay reaches this view. There are three cases: paused
	 * but already prepared for this source resumes at once; playing (possibly another source)
	 * pauses and prepares this source; anything else prepares. Preparation ends in onReadyToPlay,
	 * which starts playback.
	 */
	public void play() {
		mp.setMediaPlayerListener(this);
		if(currentlyShownSound == null){
			GBLog.w(TAG, "No sound to play");
		} else {
			if (!mp.isPlaying() && mp.isPrepared(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
				mp.start();
			} else if (mp.isPlaying()) {
				mp.pause();
				mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
			} else {
				mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
			}
			refreshUI();
		}
	}

	public void pause() {
		mp.pause();
		refreshUI();
	}
	
	
	/**
	 * Periodically updates the seekbar and time indicators while playing
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			GBLog.d(TAG, "update time task miniplayer");
			// Uses contains rather than equals, so a player source that includes this sound's
			// source string still counts as a match; on a mismatch the task stops without
			// rescheduling.
			if(mp.getDataSource() != null && mp.getDataSource().contains(GBDownloadManager.instance().getDataSource(currentlyShownSound))){
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();
				
				// Updating progress bar
				int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
				// The value comes from Utils.getProgressPercentage; the reset branch sets the
				// bar's max to 100 to match that scale.
				songProgressBar.setProgress(progress);
				
				// Display current Time
				mTotalDuration.setText(""+Utils.milliSecondsToTimer(totalDuration));
				mCurrentDuration.setText(""+ Utils.milliSecondsToTimer(currentDuration));
				

				// Running this task again after 100 milliseconds
				if (mp.isPlaying())
					mHandler.postDelayed(this, 100);
			}
		}
	};
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops periodic updates while the user drags, so the task does not move the thumb under
		// their finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	    // Utils.progressToTimer maps the bar position back to a millisecond position using the
	    // total duration; refreshUI then restarts updates if the player is not loading.
	    int totalDuration = mp.getDuration();
	    int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);
	    mp.seekTo(currentPosition);
	    refreshUI();
	}
	
	/**
	 * The sound is stored and its title and thumbnail are shown before playback so that play() and
	 * refreshUI act on the new source; playback starts only when requested and the player is idle.
	 */
	public void songChanged(GBSound pSound, boolean pIsPlaying){
		currentlyShownSound = pSound;
		//Put the title and the thumb
		refreshMiniPlayerData();

		//start if requested
		if(pIsPlaying && !mp.isPlaying()) {
			play();
		}
		//refresh the miniplayer
		refreshUI();
	}
	
	public Boolean isCurrentItem(int pPosition)
	{
		// Compares a list position with the index that the player reports for its current source
		// in its playlist.
		return (pPosition == mp.getDataSourcePositionInPlayList());
	}

	@Override
	public void onError(String errorMessage) {
		// Restores the play button and hides the spinner after a failed load; the selected state
		// is left unchanged.
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(INVISIBLE);
	}


	@Override
	public void onReadyToPlay() {
		// Playback starts as soon as preparation completes, then the UI switches out of the
		// loading state.
		mp.start();
		refreshUI();
	}

	@Override
	public void onBufferingStart() {
		
	}


	@Override
	public void onBufferingEnd() {
		
	}

	private void manageButtonsColor(Context context, int pMainColor) {
		
		Resources res = context.getResources();

		//--- Play / Pause button ---
		//pause button
		Drawable d = res.getDrawable(R.drawable.player_pause_button_retina);
		// The bitmap is copied into a mutable ARGB_8888 bitmap so the half-opacity variant is
		// built on its own pixels rather than on those of the drawable loaded from resources.
		BitmapDrawable bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		StateListDrawable stateListDrawable = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states all match, so order matters and
		// the empty-state entry added last is the default.
		stateListDrawable.addState(new int[] {android.R.attr.state_selected}, d );
		stateListDrawable.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5F) );

		//play button
		d = res.getDrawable(R.drawable.player_play_button);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5F) );
		// A disabled play button draws nothing, leaving room for the loading indicator shown
		// during preparation.
		stateListDrawable.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(0) );
		stateListDrawable.addState(new int[] {}, d );
		btnPlay.setImageDrawable(stateListDrawable);
		// The multiply filter applies the main color over every state of the icon.
		btnPlay.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);

		// --- Forward button ---
		StateListDrawable forward = new StateListDrawable();
		d = res.getDrawable(R.drawable.player_right_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

		forward.addState(new int[] {android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5F) );
		// Disabled forward and rewind are drawn at half opacity, like the pressed state.
		forward.addState(new int[] {-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5F) );
		forward.addState(new int[] {}, d);
		btnForward.setImageDrawable(forward);
		btnForward.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);


		// --- Rewind button ---
		StateListDrawable rewind = new StateListDrawable();
		d = res.getDrawable(R.drawable.player_left_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

		rewind.addState(new int[] {android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5F) );
		rewind.addState(new int[] {-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5F) );
		rewind.addState(new int[] {}, d);
		btnBackward.setImageDrawable(rewind);
		btnBackward.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);

		// --- Seek Thumb ---
		Drawable thumb = res.getDrawable(R.drawable.sound_podcast_miniplayer_thumb);
		// The seek thumb and every layer of the progress drawable are tinted with the same
		// multiply filter as the buttons.
		thumb.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(thumb);
		LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
		ld.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		
	}
}
