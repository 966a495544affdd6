/*
 * Renders one tweet as a list row: a thumbnail, the tweet text, the author account and how long
 * ago it was posted. It sits inside the content area that CommonCell2 provides. Each constructor
 * inflates the row layout. initUI then looks up the views once and applies fonts, colours, border
 * and separator. refresh is called for each tweet to fill the text and start the image load.
 * initUI must run before refresh, because refresh uses the views that initUI stores.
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

/** Twitter List Photo Cell */
public class TwitterListPhotoCell extends CommonCell2
{
	/** RoundedImageViews */
	private RoundedImageView mThumbnail;

	/** TextViews */
	private TextView mLabel, mAuthor, mDate;


	/***********************************************************************/
	/************************* constructors & init *************************/
	/***********************************************************************/
	public TwitterListPhotoCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The row layout is inflated into the cell_content container from the parent's layout, not
		// into this view, so the row sits inside CommonCell2's frame. Each constructor repeats the
		// same two steps.
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_photo_cell, vg, true);
	}

	public TwitterListPhotoCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_photo_cell, vg, true);
	}

	public TwitterListPhotoCell(Context context)
	{
		super(context);

		ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_photo_cell, vg, true);
	}

	public void initUI(Context c, final Typeface labelFont, final int labelSize, final int labelColor, final Typeface dateFont, 
			final int dateSize, final int dateColor, final int bgColor, int borderColor, final SettingsConstants.SeparatorType separatorType, 
			final int separatorColor, final boolean rtl, final float cornerRadius)
	{
		// The parent applies the border and separator first. The views looked up below exist only
		// because a constructor has already inflated the row layout.
		super.initUI(c, borderColor, separatorType, separatorColor);

		// TextViews
		mLabel = (TextView) findViewById(R.id.twitter_label); 
		mDate = (TextView) findViewById(R.id.twitter_date); 
		mAuthor = (TextView) findViewById(R.id.twitter_author); 

		// ImageViews
		mThumbnail = (RoundedImageView) findViewById(R.id.twitter_thumbnail);
		// The thumbnail gets a fixed radius of 1.0f here; the cornerRadius argument is not read in
		// this method.
		mThumbnail.setImageRadius(1.0f);
		
		RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.content_detail);
		// The minimum height is one thumbnail width plus a margin on each side. For example, an 80
		// px thumbnail and a 10 px margin give 100 px, so the row is at least as tall as the
		// thumbnail and its margins.
		mRelativeLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.twitter_photo_thumb_w)+getResources().getDimensionPixelOffset(R.dimen.twitter_photo_common_margin)*2);
		
		// Styles
		setBackgroundColor(bgColor);
		// The author and the tweet text share the label font, size and colour; only the date uses
		// the date settings.
		mAuthor.setTextColor(labelColor);
		mAuthor.setTypeface(labelFont);
		mAuthor.setTextSize(labelSize);
		mLabel.setTextColor(labelColor);
		mLabel.setTypeface(labelFont);
		mLabel.setTextSize(labelSize);
		mDate.setTextColor(dateColor);
		mDate.setTypeface(dateFont);
		mDate.setTextSize(dateSize);

		// RTL
		if (rtl) 
			mLabel.setGravity(Gravity.RIGHT);
	}


	/***********************************************************************/
	/******************************* UI shiet ******************************/
	/***********************************************************************/
	public void refresh(GBTwitter tweet, Bitmap defaultBitmap)
	{
		// Each call overwrites all three texts, so a reused row shows nothing left over from the
		// previous tweet.
		mLabel.setText(tweet.getContent()); 
		mDate.setText(tweet.getNewAgoString()); 
		mAuthor.setText(tweet.getAuthorAccount()); 
		// DataManager loads the large thumbnail into the rounded view, and defaultBitmap is passed
		// in as its default image.
		DataManager.instance().loadItemImage(tweet.getLargeThumbnail(), mThumbnail, defaultBitmap);
	}

}
