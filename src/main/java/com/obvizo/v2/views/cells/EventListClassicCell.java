/*
 * List row for one event: a timeline strip with the date, a title, an optional subtitle and an
 * optional thumbnail on the left or right. Constructors inflate the row into the base cell's
 * content container. initUI must run once before refresh. It styles the base borders and divider,
 * looks up the text views, records the display flags and, when thumbnails are on, picks and sizes
 * the icon view. refresh is then called for each event to fill the text, toggle the timeline and
 * load the image when an icon was chosen.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.obvizo.v2.models.GBEvent;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class EventListClassicCell extends CommonCell2 {

	/**
	 * Stays null unless initUI was called with showThumb, and refresh checks this to decide
	 * whether to load an image.
	 */
	public ImageView 	mIcon;
	protected TextView 	mTimeline;
	protected TextView 	mTitle;
	protected TextView 	mSubtitle;
	protected boolean 	mShowInfos;
	protected boolean 	mShowSummary;

	protected int mCesureOffset;

	public EventListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The base constructor has already set mContent, so the row's views land inside the
		// bordered content area.
		LayoutInflater.from(context).inflate(R.layout.event_list_cell, mContent, true);
	}

	public EventListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.event_list_cell, mContent, true);
	}

	public EventListClassicCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.event_list_cell, mContent, true);
	}

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
			int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition,
			int cesureOffset,
			int borderColor, SettingsConstants.SeparatorType divider, int separatorColor,
			int timelineBackgroundColor, String timelineBackgroundImageUrl, int timelineColor, int timelineSize, Typeface timelineTypeface,
			boolean isRtl) {

		super.initUI(c, borderColor, divider, separatorColor);
		
		Resources res = getResources();

		mTimeline = (TextView)findViewById(R.id.event_date);
		mTitle = (TextView)findViewById(R.id.event_title);
		mSubtitle = (TextView)findViewById(R.id.event_subtitle);

		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;

		// Colors the whole frame, behind the borders and content.
		setBackgroundColor(backgroundColor);
		
		// DataManager builds the timeline background from the image URL together with the fallback
		// color.
		Drawable timelineDrawable = DataManager.getDefaultDrawable(timelineBackgroundImageUrl, timelineBackgroundColor);
		mTimeline.setBackgroundDrawable(timelineDrawable);
		mTimeline.setTextColor(timelineColor);
		mTimeline.setTypeface(timelineTypeface);
		mTimeline.setTextSize(timelineSize);
		
		if (showThumb) {
			// The layout holds two icon views. Only the one for the chosen side is assigned and
			// made visible, and the other keeps the visibility set in the layout.
			mIcon = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.event_icon_left) : (ImageView)findViewById(R.id.event_icon_right);
			mIcon.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = mIcon.getLayoutParams();
			// SQUARE uses one dimension for both width and height, and WIDE uses separate width
			// and height dimensions. Any other format keeps the size from the layout.
			switch (thumbFormat) {
			case SQUARE: 
				params.width  = res.getDimensionPixelSize(R.dimen.event_classic_icon_size);
				params.height = res.getDimensionPixelSize(R.dimen.event_classic_icon_size);
				break;
			case WIDE:
				params.width  = res.getDimensionPixelSize(R.dimen.event_classic_icon_rectangle_w);
				params.height = res.getDimensionPixelSize(R.dimen.event_classic_icon_rectangle_h);
				break;

			default:
				break;
			}
			// Setting the params again makes the view request a new layout with the changed size.
			mIcon.setLayoutParams(params);
		}
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);
		
		// This sets the starting state; refresh can re-show the subtitle only when mShowInfos is
		// true.
		if (!mShowInfos) mSubtitle.setVisibility(View.GONE);
		
		if(isRtl){
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
			mTimeline.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

	public void refresh(final GBEvent event, Bitmap defaultIcon, boolean drawTimeline) {
		String date = event.getWhenString();

		mTimeline.setText(date);
		mTimeline.setVisibility(drawTimeline ? View.VISIBLE : View.GONE);
		mTitle.setText(event.getTitle());
		mSubtitle.setText(event.getSubtitle());
		// An empty subtitle is hidden. A non-empty one is shown only when infos are enabled, and
		// otherwise it stays hidden from initUI. For example, with showInfos false and a subtitle
		// of "x", the view stays GONE.
		if (mSubtitle.getText().length() == 0) {
			mSubtitle.setVisibility(View.GONE);
		} else if (mShowInfos) {
			mSubtitle.setVisibility(View.VISIBLE);
		}

		// The thumbnail is loaded into the chosen icon view, with defaultIcon passed to the loader
		// alongside it.
		if (mIcon != null) {
			DataManager.instance().loadItemImage(event.getThumbnail(), mIcon, defaultIcon, false, true, false);
		}
	}
}
