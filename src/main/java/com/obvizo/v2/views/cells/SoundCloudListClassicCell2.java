/*
 * Shows one SoundCloud track as a list row: the title, an optional line with play count, like
 * count, duration and age, an optional cover on the chosen side, and a marker while the track's
 * stream is playing. Each constructor inflates the row layout into the parent's cell_content
 * group. initUI must then run once to look up the child views and apply styling, and it records
 * the show-infos and show-thumb flags. refresh depends on the fields initUI fills, so it only
 * works after initUI, and it can be called again each time a row is reused for another track.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SoundCloudListClassicCell2 extends CommonCell2 {
	
	private TextView mTitle;
	private ImageView mIcon;
	
    // info
    private LinearLayout mInfosContainer;
	private TextView mPlayCount;
	private ImageView mPlayIcon;
	private TextView mSeparator1;
	private TextView mLikeCount;
	private ImageView mLikeIcon;
	private TextView mSeparator2;
	private TextView mDuration;
	private TextView mSeparator3;
	private TextView mAgo;
    private ImageView mIsPlayingIcon;
	
	/**
	 * Set once by initUI and read on every refresh; true shows the stats line, false sets its
	 * container to GONE so it takes no space.
	 */
	private boolean mShowInfos;
	private boolean mShowThumb;

	public SoundCloudListClassicCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // cell_content is looked up in the tree that the parent constructor already built; passing
        // true attaches the inflated row under it, which is where the later findViewById calls in
        // initUI find the title, stats and icons.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_cell2, vg, true);
	}
	
	// For inflating in XML
	public SoundCloudListClassicCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_cell2, vg, true);
	}
	
	@SuppressLint("InlinedApi")
	public SoundCloudListClassicCell2(Context context) {
		super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_cell2, vg, true);
	}
	
	
	/**
	 * Styles the cell once: the same subtitle font, size and color go to all four stats texts and
	 * all three separators. thumbPosition chooses which of the two icon views becomes mIcon, and
	 * any value other than LEFT selects the right-hand one.
	 */
	public void initUI(Context context, Typeface titleFont, int titleTextSize, int titleTextColor, Typeface subtitleFont, int subtitleTextSize, int subtitleTextColor, Bitmap nbPlayDrawable, Bitmap nbLikeDrawable, boolean showInfos, boolean showThumb, int backgroundColor, SettingsConstants.ThumbPosition thumbPosition, int cellBorderColor, SettingsConstants.SeparatorType CellBorderType, int separatorColor, int isPlayingIconBackgroundColor, int isPlayingIconColor, boolean isRtl){

	    super.initUI(context, cellBorderColor, CellBorderType, separatorColor);
	    
		mShowInfos = showInfos;
		mShowThumb = showThumb;
		mTitle = (TextView) findViewById(R.id.soundcloud_title);
		mInfosContainer = (LinearLayout) findViewById(R.id.soundcloud_infos);
		mPlayCount = (TextView) findViewById(R.id.soundcloud_play_count);
		mSeparator1 = (TextView) findViewById(R.id.soundcloud_separator1);
		mLikeCount = (TextView) findViewById(R.id.soundcloud_like_count);
		mSeparator2 = (TextView) findViewById(R.id.soundcloud_separator2);
		mDuration = (TextView) findViewById(R.id.soundcloud_duration);
		mSeparator3 = (TextView) findViewById(R.id.soundcloud_separator3);
		mAgo = (TextView) findViewById(R.id.soundcloud_ago);
		mIsPlayingIcon = (ImageView) findViewById(R.id.sound_is_playing_icon);
		
		 if(thumbPosition == SettingsConstants.ThumbPosition.LEFT)
		    {
		        mIcon = (ImageView) findViewById(R.id.soundcloud_icon_left);
            }
		    else
		    {
		        mIcon = (ImageView) findViewById(R.id.soundcloud_icon_right);
		    }
	    // Only the chosen icon is made visible here; refresh sets it back to GONE when thumbnails
	    // are turned off.
	    mIcon.setVisibility(View.VISIBLE);
	    
		mPlayIcon =  (ImageView) findViewById(R.id.soundcloud_play_icon);
		mLikeIcon =  (ImageView) findViewById(R.id.soundcloud_like_icon);
		
	    // MULTIPLY multiplies each pixel's channels by the given color, so a white pixel in the
	    // drawable takes exactly that color and a black pixel stays black.
	    Drawable background = getResources().getDrawable(R.drawable.is_playing_bg);
	    background.setColorFilter(isPlayingIconBackgroundColor, PorterDuff.Mode.MULTIPLY);
        mIsPlayingIcon.setBackgroundDrawable(background);  
        Drawable sourceImage = getResources().getDrawable(R.drawable.is_playing);
        sourceImage.setColorFilter(isPlayingIconColor, PorterDuff.Mode.MULTIPLY);
        mIsPlayingIcon.setImageDrawable(sourceImage);
        
        this.setBackgroundColor(backgroundColor);
		
		mTitle.setTextColor(titleTextColor);
		mTitle.setTypeface(titleFont);
		mTitle.setTextSize(titleTextSize);
		mSeparator1.setTextColor(subtitleTextColor);
		mSeparator1.setTypeface(subtitleFont);
		mSeparator1.setTextSize(subtitleTextSize);
		mSeparator2.setTextColor(subtitleTextColor);
		mSeparator2.setTypeface(subtitleFont);
		mSeparator2.setTextSize(subtitleTextSize);
		mSeparator3.setTextColor(subtitleTextColor);
		mSeparator3.setTypeface(subtitleFont);
		mSeparator3.setTextSize(subtitleTextSize);
		mPlayCount.setTextColor(subtitleTextColor);
		mPlayCount.setTypeface(subtitleFont);
		mPlayCount.setTextSize(subtitleTextSize);
		mLikeCount.setTextColor(subtitleTextColor);
		mLikeCount.setTypeface(subtitleFont);
		mLikeCount.setTextSize(subtitleTextSize);
		mDuration.setTextColor(subtitleTextColor);
		mDuration.setTypeface(subtitleFont);
		mDuration.setTextSize(subtitleTextSize);
		mAgo.setTextColor(subtitleTextColor);
		mAgo.setTypeface(subtitleFont);
		mAgo.setTextSize(subtitleTextSize);
		
		mPlayIcon.setImageBitmap(nbPlayDrawable);
		mLikeIcon.setImageBitmap(nbLikeDrawable);
		
		// Only the RTL case changes gravity; otherwise the layout's own alignment is kept. Both
		// the stats row and the title are pushed to the right edge.
		if (isRtl){
			mInfosContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mTitle.setGravity(Gravity.RIGHT);
		}
		
	}
	
	
	/**
	 * Binds one track; every view field it touches is set by initUI, so calling it first throws a
	 * NullPointerException.
	 */
	public void refresh(GBSoundCloud sound, Bitmap defaultIcon){
		mTitle.setText(sound.getTitle());
		
		if(mShowInfos){
		    mPlayCount.setText(Integer.toString(sound.getPlaybackCount()));
		    mLikeCount.setText(Integer.toString(sound.getNbFavoritings()));
		    mDuration.setText(Utils.milliSecondsToTimer(sound.getDuration()));
		    mAgo.setText(sound.getAgoString());
		    mInfosContainer.setVisibility(View.VISIBLE);
		}
		else{
		    mInfosContainer.setVisibility(View.GONE);
		}
		
		if(mShowThumb){
		    // The 300-pixel cover URL and defaultIcon are handed to the shared DataManager loader
		    // together with the target view, and the icon is then shown.
		    DataManager.instance().loadItemImage(sound.getCover300(), mIcon, defaultIcon);
		    mIcon.setVisibility(View.VISIBLE);
		}
		else{
		    mIcon.setVisibility(View.GONE);
		}
		
		// Uses INVISIBLE rather than GONE so the marker's space stays reserved and the row does
		// not shift when playback starts or stops. The check compares stream URLs and reflects
		// playback only at the moment refresh runs.
		mIsPlayingIcon.setVisibility(SoundManager.instance().isPlaying(sound.getStreamUrl()) ? View.VISIBLE : View.INVISIBLE);
	}
	
}
