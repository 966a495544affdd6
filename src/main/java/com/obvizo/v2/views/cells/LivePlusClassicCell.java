/*
 * A live-audio player cell with a tinted play button, a spinning progress circle, a loading
 * indicator and, for a given item, its duration and cover image. Constructors inflate nothing.
 * `initUI` inflates the layout into this view and looks up the widgets, so every other method
 * depends on it having run. Each `initUI` call inflates another copy of the layout. `refreshUI`
 * maps the playing and busy flags onto the button, circle and indicator, and `getPlayButton`
 * exposes the button so the caller can attach its click handling.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.adapters.LiveplusClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.SCProgressCircle;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class LivePlusClassicCell extends RelativeLayout {

    /**
     * Null until `initUI` runs, so `getPlayButton`, `refreshUI` and `stopSpinning` need it to have
     * been called.
     */
    ImageButton playButton;
    SCProgressCircle mProgressCircle;
    ProgressBar loadingIndicator;

    public LivePlusClassicCell(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public LivePlusClassicCell(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public LivePlusClassicCell(Context context) {
	super(context);
    }

    public void initUI(int backgroundColor, int playerColor, int playerInfoColor, int fontSize, Typeface typeface, final GBLivePlus liveItem, LiveplusClassicInfosCellAdapter adapter,
            String drawableUrl){
	
	LayoutInflater.from(getContext()).inflate(R.layout.liveplus_cell, this, true);
	
	setBackgroundColor(backgroundColor);
	setGravity(Gravity.CENTER);
	
	playButton = (ImageButton) findViewById(R.id.live_player_play_button);
	playButton.setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);
	    
	mProgressCircle = (SCProgressCircle) findViewById(R.id.live_progress_circle);
	loadingIndicator =(ProgressBar) findViewById(R.id.live_player_loading_indicator);
	// `mutate` gives this indicator its own drawable state, so the color filter does not tint
	// other widgets sharing the same drawable.
	loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);


	// The circle gets three shades of `playerColor`, at 15%, 40% and full opacity, plus a stroke
	// width from resources.
	mProgressCircle.initUI(UiUtils.addOpacity(playerColor, 0.15f),
			UiUtils.addOpacity(playerColor, 0.4f),
			playerColor, getResources().getDimensionPixelSize(R.dimen.live_progress_width));
	
	
	// On smaller screens, the size needs to be adapted
	DisplayMetrics display = getResources().getDisplayMetrics();
	float density = display.density;
	// Screen height in dp decides the small-screen case. For example, 480 px at density 1.0 is 480
	// dp, under 530, so the circle shrinks; 1280 px at density 2.0 is 640 dp, so the circle keeps
	// its layout size.
	int dpHeight = (int) (display.heightPixels / density);

	if(dpHeight < 530){
	    final int newHeight = getResources().getDimensionPixelSize(R.dimen.liveplus_player_size_small_screens);
	    LayoutParams params = (LayoutParams) mProgressCircle.getLayoutParams();
	    params.height = newHeight;
	    mProgressCircle.setLayoutParams(params);
	    
	}
	
	// With no item, the duration and cover image are left as the layout defines them.
	if(liveItem != null){
    	    
    	    // Duration
    	    TextView duration = ((TextView)findViewById(R.id.liveplus_cell_duration));
    	    duration.setText(Utils.secondsToTimer(liveItem.getDuration()));
    	    duration.setTextColor(playerInfoColor);
    	    duration.setTypeface(typeface);
    	    duration.setTextSize(fontSize);
	    
	    // Image
    	    RoundedImageView mImage = (RoundedImageView) findViewById(R.id.liveplus_cell_jacket_picture);
    	    mImage.setImageRadius(1f);
    	    mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    
	    // On small screens the cover becomes a square of the same reduced size used for the
	    // progress circle.
	    if(dpHeight < 530){
		final int newHeight = getResources().getDimensionPixelSize(R.dimen.liveplus_player_size_small_screens);
		LayoutParams params = (LayoutParams) mImage.getLayoutParams();
		params.height = newHeight;
		params.width = newHeight;
		mImage.setLayoutParams(params);
		
	    }
	    
	    // The bitmap loaded from `drawableUrl` is passed along with the song image URL to
	    // `DataManager.loadItemImage`.
	    DataManager.instance().loadItemImage(liveItem.getSongImage(), mImage, DataManager.instance().getSettingsBitmap(drawableUrl), true, false, false);
	}
	
    }
	
    public View getPlayButton() {
	return playButton;
    }

    /**
     * Playing spins the circle and leaves the button selected and enabled with the indicator
     * hidden. When not playing, a busy player disables the button and shows the indicator, and an
     * idle one re-enables the button and hides the indicator.
     */
    public void refreshUI(boolean isPlaying, boolean playerBusy){
	
	if(isPlaying){
	    // Checking `isSpinning` keeps repeated refreshes from calling `spin` again on a circle
	    // that is already spinning.
	    if (!mProgressCircle.isSpinning()){
        	mProgressCircle.spin();
            }
	    
	    playButton.setSelected(true);
	    playButton.setEnabled(true);
	    loadingIndicator.setVisibility(INVISIBLE);
	} 
	else{
	    mProgressCircle.stopSpinning();
	    playButton.setSelected(false);
	    if (playerBusy){
		playButton.setEnabled(false);
		loadingIndicator.setVisibility(VISIBLE);
	    } else {
		playButton.setEnabled(true);
		loadingIndicator.setVisibility(INVISIBLE);
	    }
	}
    }

    public void stopSpinning(){
	mProgressCircle.stopSpinning();
    }

}
