/*
 * Shows a list row for one tweet, with a thumbnail, the text, the author and the age, inside the
 * content area of CommonCell2. Each constructor inflates twitter_list_classic_cell into the view
 * with id cell_content. initUI is called once to set the styles and fix the thumbnail mode.
 * refresh is then called for each tweet to fill in the text and, only in photo mode, to load the
 * tweet's large thumbnail.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TwitterListClassicCell extends CommonCell2 {

	/**
	 * Set by initUI; refresh reads it to decide whether to load an image for each tweet.
	 */
	private boolean mShowPhoto;
	public RoundedImageView mThumbnail;
	private TextView mLabel;
	private TextView mDate;
	private TextView mAuthor;

	public TwitterListClassicCell(Context context) {
		super(context);

		ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
		
		LayoutInflater.from(context).inflate(R.layout.twitter_list_classic_cell, vg, true);
	}
	
	public TwitterListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
		
		LayoutInflater.from(context).inflate(R.layout.twitter_list_classic_cell, vg, true);
	}

	public TwitterListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
		
		LayoutInflater.from(context).inflate(R.layout.twitter_list_classic_cell, vg, true);
	}
	
	// -------------------------------------------
	// MARK: Init
	
	public void initUI(Context c, Bitmap twitterIcon,  Typeface labelTypeface, int labelSize, int labelColor, 
			Typeface dateTypeface, int dateSize, int dateColor, int backgroundColor, int dividerColor,
			SettingsConstants.SeparatorType dividerType, int dividerSize, boolean showPhoto, boolean isRTL, float radiusPixels) {
		
		super.initUI(c, dividerColor, dividerType, dividerSize);

		mShowPhoto = showPhoto;
		
		mLabel = (TextView)findViewById(R.id.twitter_label);
		mDate = (TextView)findViewById(R.id.twitter_date);
		mAuthor = (TextView)findViewById(R.id.twitter_author);
		mThumbnail = (RoundedImageView)findViewById(R.id.twitter_thumbnail);
		RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.content_detail);
		// Minimum height is one thumbnail width plus a margin above and below. For example, 48 px
		// + 2 × 8 px = 64 px, so rows with short text still fit the image.
		mRelativeLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.twitter_photo_thumb_w) + getResources().getDimensionPixelOffset(R.dimen.twitter_photo_common_margin) * 2);
		
		// Without photos, the thumbnail is resized to the square bird-icon size and shows
		// twitterIcon once, and refresh leaves it alone after that. With photos, only the corner
		// radius is set here.
		if (!showPhoto) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mThumbnail.getLayoutParams();
			params.height = c.getResources().getDimensionPixelSize(R.dimen.twitter_classic_bird_icon_w);
			params.width = c.getResources().getDimensionPixelSize(R.dimen.twitter_classic_bird_icon_w);
			mThumbnail.setImageBitmap(twitterIcon);
		} else {
			mThumbnail.setImageRadius(radiusPixels);
		}
		
		setBackgroundColor(backgroundColor);

		mAuthor.setTextColor(labelColor);
		mAuthor.setTypeface(labelTypeface);
		mAuthor.setTextSize(labelSize);
		
		mLabel.setTextColor(labelColor);
		mLabel.setTypeface(labelTypeface);
		mLabel.setTextSize(labelSize);

		mDate.setTextColor(dateColor);
		mDate.setTypeface(dateTypeface);
		mDate.setTextSize(dateSize);
		
		// For RTL, only the tweet text is right-aligned; the author and date keep their layout
		// gravity.
		if (isRTL) {
			mLabel.setGravity(Gravity.RIGHT);
		}
		
	}
	
	// -------------------------------------------
	// MARK: Refresh
	
	public void refresh(GBTwitter data, Bitmap defaultThumb) {
		
		mLabel.setText(data.getContent());
		mDate.setText(data.getAgoString());
		mAuthor.setText(data.getAuthorAccount());
		
		if (mShowPhoto) {
			// defaultThumb is passed to the loader together with the tweet's large thumbnail URL.
			DataManager.instance().loadItemImage(data.getLargeThumbnail(), mThumbnail, defaultThumb);
		}
	}
}
