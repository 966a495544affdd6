/*
 * Shows a sound or podcast item as a list row with a title, an optional subtitle formatted for its
 * section, a thumbnail on the left or right, and a marker while its stream is playing. The
 * constructors inflate the row into cell_content. initUI runs once to pick the icon side, size the
 * thumbnail by format and apply styles. refresh casts each item to GBSound and binds its text,
 * image and playing state.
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
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.media.SoundManager;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class SoundPodcastListClassicCell extends CommonCell2{
	public ImageView mIcon;
	protected TextView mTitle;
	protected TextView mSubtitle;
	protected boolean mShowInfos = false;
	protected int mCesureOffset;
    /**
     * Section passed to initUI, kept so refresh can hand it to formatSubtitle.
     */
    private String mSectionIndex;
    public ViewGroup mIconContainer;
    private ImageView mIsPlayingIcon;

	public SoundPodcastListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.sound_podcast_list_cell, vg, true);
	}
	
	// For inflating in XML
	public SoundPodcastListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.sound_podcast_list_cell, vg, true);
	}
	
	@SuppressLint("InlinedApi")
	public SoundPodcastListClassicCell(Context context) {
		super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.sound_podcast_list_cell, vg, true);
	}
	

	public void initUI(Context context, boolean showInfos, boolean showThumb, Typeface titleFont, int titleTextSize, int titleTextColor, Typeface subtitleFont, int subtitleTextSize, int subtitleTextColor, int backgroundColor, SettingsConstants.ThumbFormat thumbType, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int cellBorderColor, SettingsConstants.SeparatorType CellBorderType, int separatorColor, String section, int isPlayingIconBackgroundColor, int isPlayingIconColor, boolean isRtl) {

        // This parent overload also receives the section and the background color, so unlike other
        // cells this one does not set its background itself.
        super.initUI(context, cellBorderColor, CellBorderType, separatorColor, section, backgroundColor);
	    
	    mSectionIndex = section;
		mTitle = (TextView) findViewById(R.id.sound_title);
		mSubtitle = (TextView) findViewById(R.id.sound_infos);
		
		if (isRtl){
		    mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
		}
		
		// The icon and its container are taken from the same side; any position other than LEFT
		// uses the right-hand pair.
		if(thumbPosition == SettingsConstants.ThumbPosition.LEFT)
		{
			mIcon = (ImageView) findViewById(R.id.sound_icon_left);
			mIconContainer = (ViewGroup) findViewById(R.id.sound_icon_left_container);
		}
		else
		{
			mIcon = (ImageView) findViewById(R.id.sound_icon_right);
			mIconContainer = (ViewGroup) findViewById(R.id.sound_icon_right_container);
		}
		mIcon.setVisibility(View.VISIBLE);
		mIsPlayingIcon = (ImageView) findViewById(R.id.sound_is_playing_icon);
		
        Drawable background = getResources().getDrawable(R.drawable.is_playing_bg);
        background.setColorFilter(isPlayingIconBackgroundColor, PorterDuff.Mode.MULTIPLY);
        mIsPlayingIcon.setBackgroundDrawable(background);  
        Drawable sourceImage = getResources().getDrawable(R.drawable.is_playing);
        sourceImage.setColorFilter(isPlayingIconColor, PorterDuff.Mode.MULTIPLY);
        mIsPlayingIcon.setImageDrawable(sourceImage);
		mShowInfos = showInfos;
		mCesureOffset = cesureOffset;
		
	    // The chosen icon's existing params are edited in place. SQUARE and WIDE take width and
	    // height from dimension resources in pixels, and any other format keeps the size set in
	    // the layout.
	    ViewGroup.LayoutParams params = mIcon.getLayoutParams();
		if(showThumb)
		{
			// Set the dimension of the thumbnail
			switch (thumbType) {
				case SQUARE:{
					params.width = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_square_w);
					params.height = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_square_h);
					break;
				}
				case WIDE:{
					params.width = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_rectangle_w);
					params.height = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_rectangle_h);
					break;
				}
				default:
					break;
			}
			// Reassigning the params makes the view request a new layout with the changed size.
			mIcon.setLayoutParams(params);
			mIconContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			// With thumbnails off, the whole container is GONE, yet refresh still loads an image
			// into the hidden icon.
			mIconContainer.setVisibility(View.GONE);
		}
		
		mTitle.setTextColor(titleTextColor);
		mTitle.setTypeface(titleFont);
		mTitle.setTextSize(titleTextSize);
		
		mSubtitle.setTextColor(subtitleTextColor);
		mSubtitle.setTypeface(subtitleFont);
		mSubtitle.setTextSize(subtitleTextSize);
	}
	
	/**
	 * The item must be a GBSound, otherwise the cast throws ClassCastException.
	 */
	public void refresh(GBItem item, Bitmap defaultIcon){
	    GBSound sound = (GBSound) item;
		mTitle.setText(sound.getTitle());
		
		if(mShowInfos){
			mSubtitle.setText(sound.formatSubtitle(mSectionIndex));
			mSubtitle.setVisibility(View.VISIBLE);
		}
		else
		{
			mSubtitle.setVisibility(View.GONE);
		}
		
		// Loads the thumbnail whether or not thumbnails are shown, passing defaultIcon to the
		// shared loader.
		DataManager.instance().loadItemImage(sound.getOriginalThumbnail(), mIcon, defaultIcon);

		// Show the playing indicator only while this sound is playing
		mIsPlayingIcon.setVisibility(SoundManager.instance().isPlaying(sound.getStreamUrl()) ? View.VISIBLE : View.INVISIBLE);
	}
}
