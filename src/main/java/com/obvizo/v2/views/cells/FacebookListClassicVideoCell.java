/*
 * Shows one video post in a spaced list cell: a page thumb, author, age, text and a preview image
 * that opens the video when tapped. initUI binds the views, styles them and installs the tap
 * handler once. refresh fills the views and stores the video URL that the handler reads, so taps
 * always act on the item bound most recently.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.AspectRatioImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class FacebookListClassicVideoCell extends CommonSpacedCell {

	public ImageView mFacebookThumb;
	
	private TextView mAuthor;
	
	private TextView mAgo;
	
	public AspectRatioImageView mImage;
	
	/**
	 * Written only by refresh and read by the image click listener at tap time; before the first
	 * refresh it is null, so a tap does nothing.
	 */
	private String urlVideo;
	
	private TextView mContent;
	
	public FacebookListClassicVideoCell(Context context) {

	    	    super(context);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, v, true);
	}

	public FacebookListClassicVideoCell(Context context, AttributeSet attrs, int defStyle) {

	    	    super(context, attrs, defStyle);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, v, true);

	}

	public FacebookListClassicVideoCell(Context context, AttributeSet attrs) {

	    	    super(context, attrs);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, v, true);

	}

	/**
	 * c is final because the click listener captures it to start the browser activity.
	 */
	public void initUI(final Context c,
			Bitmap defaultIcon, Typeface titleTypeface, int titleSize,
			int titleColor, Typeface subtitleTypeface, int subtitleSize,
			int subtitleColor, Typeface textTypeface, int textSize,
			int textColor, int backgroundColor, int cellSeparatorColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor,
			int cellSpacingHeight, String sectionId, boolean isRTL) {

	    	super.initUI(c, cellSeparatorColor, separatorType, separatorColor, backgroundColor, cellSpacingHeight);
		
		mFacebookThumb 			= (ImageView) findViewById(R.id.facebook_icon);
		mAuthor					= (TextView) findViewById(R.id.facebook_video_author);
		mAgo					= (TextView) findViewById(R.id.facebook_video_ago);
		mImage					= (AspectRatioImageView) findViewById(R.id.facebook_video_image);
		mContent				= (TextView) findViewById(R.id.facebook_video_content);
		
		// Stretching is turned off on the aspect-ratio image, and it gets a minimum width taken
		// from the facebook_cell_video_w dimension resource.
		mImage.setAllowStrech(false);
		
		mImage.setMinWidth(GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_cell_video_w));

		// The listener is attached once here rather than in refresh; it reads urlVideo when
		// tapped, so the URL is never stale after the cell is reused.
		mImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(urlVideo != null && urlVideo.length()>0 && (urlVideo.startsWith("http://") || urlVideo.startsWith("https://"))){
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlVideo));
					c.startActivity(browserIntent);
				}
				
			}
		});

	    	mAuthor		.setTextColor(titleColor);
	    	mAuthor		.setTypeface(titleTypeface);
	    	mAuthor		.setTextSize(titleSize);
		
	    	mAgo.setTextColor(subtitleColor);
	    	mAgo.setTypeface(subtitleTypeface);
	    	mAgo.setTextSize(subtitleSize);
	    	
	    	mContent.setTextColor(textColor);
	    	mContent.setTypeface(textTypeface);
	    	mContent.setTextSize(textSize);
	    	
	    	if (isRTL) {
				mContent.setGravity(Gravity.RIGHT);
			}
	    	

	}

	/**
	 * The page thumb loads with no fallback bitmap, and the preview image falls back to
	 * defaultImage. The URL is stored last.
	 */
	public void refresh(GBVideo video, Bitmap defaultImage, String facebookThumbUrl) {
		
		mAuthor.setText(video.getAuthor());

		mAgo.setText(video.getAgoString());
		
		mContent.setText(video.getContent());

		//set Thumb
		DataManager.instance().loadItemImage(facebookThumbUrl,mFacebookThumb, null);
		//set video image
		DataManager.instance().loadItemImage(video.getImage(), mImage, defaultImage);
		
		urlVideo = video.getVideoUrl();
	}

}
