/*
 * Binds a video to a classic list row: a title, an optional info line, and an optional thumbnail
 * on the left or right with a camera badge, a play badge or a duration label. initUI decides once
 * which of these views are looked up and shown, leaving mSubtitle, mIcon and mDuration null when
 * their option is off. refresh fills whichever of them are non-null from a GBVideo.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import com.obvizo.v2.models.GBVideo;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoListSlideshowCell2 extends CommonCell2 {

	private String mSectionId;
	public ImageView mIcon; 	
	private TextView mTitle; 
	private TextView mSubtitle; 		
	private TextView mDuration;

	public VideoListSlideshowCell2(Context c, AttributeSet attrs, int defStyle) {
		super(c,attrs,defStyle);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.video_list_cell, vg, true);
	}

	public VideoListSlideshowCell2(Context c, AttributeSet attrs) {
		super(c, attrs);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.video_list_cell, vg, true);
	}

	public VideoListSlideshowCell2(Context c) {
		super(c);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.video_list_cell, vg, true);
	}


	/**
	 * Must run before refresh. Only the views for enabled options are fetched and made visible; a
	 * disabled option relies on the layout's own default visibility.
	 */
	@SuppressWarnings("deprecation")
	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeFace, int titleSize, int titleColor, Typeface subtitleTypeFace, int subtitleSize, int subtitleColor, int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesure, int separatorColor, SettingsConstants.SeparatorType symbolSeparator, int symbolColor, SettingsConstants.VideoItem videoItem, String sectionId, boolean isRTL) {

		super.initUI(c, separatorColor, symbolSeparator, symbolColor, sectionId, backgroundColor);
		addCommonPadding();

		mSectionId = sectionId;		

		mTitle = (TextView) findViewById(R.id.article_title);
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeFace);
		mTitle.setTextSize(titleSize);

		if (isRTL)			
			mTitle.setGravity(Gravity.RIGHT);

		if (showInfos) {
			mSubtitle = (TextView) findViewById(R.id.article_infos);
			mSubtitle.setTextColor(subtitleColor);
			mSubtitle.setTypeface(subtitleTypeFace);
			mSubtitle.setTextSize(subtitleSize);
			if (isRTL) {			
				mSubtitle.setGravity(Gravity.RIGHT);
			}
		}
		if (showThumb) {
			// thumbPosition chooses between matching left and right sets of views; any value other
			// than LEFT uses the right-hand views.
			mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) findViewById(R.id.article_icon_left) : (ImageView) findViewById(R.id.article_icon_right) ;

			View rl_icon = findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.rl_icon_left:R.id.rl_icon_right);
			
			rl_icon.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = rl_icon.getLayoutParams();			
			// SQUARE and WIDE replace the container size with dimension resources; any other
			// format keeps the size from the layout.
			switch (thumbFormat) {
			case SQUARE:
				params.width = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_square_size);
				params.height = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_square_size);
				
				break;
			case WIDE:
				params.width = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_rectangle_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_rectangle_h);
				break;

			default:				
				break;
			}					
			rl_icon.setLayoutParams(params);

			// Only DURATION keeps a reference, because refresh fills the label for each item,
			// while the badges stay fixed once shown. Any value other than CAMERA or DURATION
			// shows the play badge.
			switch (videoItem) {
			case CAMERA:
				findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.icon_camera_left:R.id.icon_camera_right).setVisibility(View.VISIBLE);
				break;
			case DURATION:
				mDuration = (TextView) findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.duration_left:R.id.duration_right);
				mDuration.setVisibility(View.VISIBLE);
				break;

			default:
				findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.icon_play_left:R.id.icon_play_right).setVisibility(View.VISIBLE);
				break;
			}

		}
	}

	/**
	 * The item must be a GBVideo, or the cast throws. defaultIcon goes to the image loader along
	 * with the small thumbnail. When the length is zero or less, the duration label is hidden with
	 * INVISIBLE, so that row keeps the same layout as one showing a time.
	 */
	public void refresh(GBItem item, Bitmap defaultIcon) {

		GBVideo video = (GBVideo) item;		

		mTitle.setText(video.getTitle());		

		if (mSubtitle != null)
			mSubtitle.setText(video.formatSubtitle(mSectionId));		

		if (mIcon != null) {				
			DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);			
			if (mDuration != null) {
				if (video.getLength() > 0) {
					mDuration.setVisibility(View.VISIBLE);
					mDuration.setText(video.getDuration());
				}
				else {
					mDuration.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
