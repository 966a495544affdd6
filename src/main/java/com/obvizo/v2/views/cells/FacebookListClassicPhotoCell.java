/*
 * Shows one photo post in a spaced list cell: a page thumb, author, age, a caption and the photo
 * itself. A constructor inflates the photo layout into the parent's content area. initUI then
 * binds and styles the views once. refresh fills them for each item, so initUI must be called
 * before the first refresh.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AspectRatioImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class FacebookListClassicPhotoCell extends CommonSpacedCell {

	public ImageView mFacebookThumb;
	
	public AspectRatioImageView mPhoto;
	
	public TextView mTitle;
	
	private TextView mAuthor;
	
	private TextView mAgo;
	
	/**
	 * Each constructor inflates facebook_cell_photo into cell_content after the superclass
	 * constructor has run; the view fields stay null until initUI looks them up.
	 */
	public FacebookListClassicPhotoCell(Context context) {

	    	    super(context);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, v, true);
	}

	public FacebookListClassicPhotoCell(Context context, AttributeSet attrs, int defStyle) {

	    	    super(context, attrs, defStyle);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, v, true);

	}

	public FacebookListClassicPhotoCell(Context context, AttributeSet attrs) {

	    	    super(context, attrs);

		ViewGroup v = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, v, true);

	}

	/**
	 * Must run before refresh, since refresh writes to the fields bound here. The author takes the
	 * title style, the age takes the subtitle style and the caption takes the body text style.
	 */
	public void initUI(Context c,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			Typeface textTypeface, int textSize, int textColor,
			int backgroundColor, int cellSeparatorColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor, int cellSpacingHeight, String sectionId, boolean isRTL) {

	    	// The separator, background and spacing settings go to the parent first; only the
	    	// content views are styled below.
	    	super.initUI(c, cellSeparatorColor, separatorType, separatorColor, backgroundColor, cellSpacingHeight);
		
	    	mAuthor					= (TextView) findViewById(R.id.facebook_photo_author);
		mFacebookThumb 			= (ImageView) findViewById(R.id.facebook_icon);
		mAgo 					= (TextView) findViewById(R.id.facebook_photo_ago);
		mPhoto 					= (AspectRatioImageView) findViewById(R.id.facebook_photo);
		mTitle 					= (TextView) findViewById(R.id.facebook_photo_title);
		
		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize);

		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);
		
		mTitle.setTextColor(textColor);
		mTitle.setTypeface(textTypeface);
		mTitle.setTextSize(textSize);

		// Only the caption is right-aligned for RTL; author and age keep their layout gravity.
		if (isRTL) {
			mTitle.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Each call overwrites all three text views, so a reused cell keeps none of the previous
	 * item's text. The page thumb loads with no fallback bitmap, while the photo falls back to
	 * defaultPhotoIcon.
	 */
	public void refresh(GBPhoto photo, Bitmap defaultPhotoIcon, String facebookThumbUrl) {
		
		mAuthor.setText(photo.getAuthor());

		mAgo.setText(photo.getAgoString());
		
		mTitle.setText(photo.getTitle());

		//set Thumb
		DataManager.instance().loadItemImage(facebookThumbUrl,mFacebookThumb, null);
		//set Photo
		DataManager.instance().loadItemImage(photo.getUrlPhoto(), mPhoto, defaultPhotoIcon);
		
		GBLog.d(null, "URL PHOTO = " + photo.getUrlPhoto());
	}

}
