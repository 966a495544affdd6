/*
 * Builds one list row for a video. Each constructor inflates the video_list_cell layout into the
 * superclass's mContent container. initUI then styles the title and subtitle once and picks the
 * left or right thumbnail slot and its overlay, and refresh fills those views from each video.
 * initUI must run before refresh, which reads mTitle and mSubtitle without a null check. mIcon and
 * mDuration stay null when no thumbnail or no duration overlay was chosen, and refresh then skips
 * the image and the duration.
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

/**
 * A video of the classic list: its thumbnail (with a play or camera sign, or its duration) beside its title and infos or summary.
 */
public class VideoListClassicCell extends CommonCell2 {

	private String mSectionId;
	public ImageView mIcon;
	private TextView mTitle;
	private TextView mSubtitle;
	private TextView mDuration;
	/**
	 * When both this and mShowSummary are true, the infos line wins and the summary is not shown.
	 */
	private boolean mShowInfos;
	private boolean mShowSummary;
	private int mCesureOffset;

	public VideoListClassicCell(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		// attachToRoot is true, so the inflated views become children of mContent and the cell's
		// own findViewById calls in initUI can reach them.
		LayoutInflater.from(c).inflate(R.layout.video_list_cell, mContent, true);
	}

	public VideoListClassicCell(Context c, AttributeSet attrs) {
		super(c, attrs);
		LayoutInflater.from(c).inflate(R.layout.video_list_cell, mContent, true);
	}

	public VideoListClassicCell(Context c) {
		super(c);
		LayoutInflater.from(c).inflate(R.layout.video_list_cell, mContent, true);
	}

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor,
			SettingsConstants.SeparatorType divider, int separatorColor, SettingsConstants.VideoItem videoItem, String sectionId, boolean isRtl) {
		super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
		addCommonPadding();

		mSectionId = sectionId;
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;

		mTitle = (TextView) findViewById(R.id.article_title);
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);

		mSubtitle = (TextView) findViewById(R.id.article_infos);
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);

		// Only the gravity changes here; without isRtl the title and subtitle keep the gravity the
		// layout gives them.
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}

		// With showThumb false, neither icon container is made visible and mIcon stays null, so
		// refresh loads no image for this cell.
		if (showThumb) {
			// Any position other than LEFT, including a null one, uses the right-hand views.
			boolean left = thumbPosition == SettingsConstants.ThumbPosition.LEFT;
			mIcon = (ImageView) findViewById(left ? R.id.article_icon_left : R.id.article_icon_right);

			View iconContainer = findViewById(left ? R.id.rl_icon_left : R.id.rl_icon_right);
			iconContainer.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = iconContainer.getLayoutParams();
			// Only SQUARE and WIDE resize the container; any other format keeps the size from the
			// layout XML.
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
			// The params are reassigned so the view requests a new layout with the changed size.
			iconContainer.setLayoutParams(params);

			// Exactly one overlay is shown: the camera sign, the duration text, or the play sign
			// for any other value. mDuration is only looked up in the DURATION case.
			switch (videoItem) {
			case CAMERA:
				findViewById(left ? R.id.icon_camera_left : R.id.icon_camera_right).setVisibility(View.VISIBLE);
				break;
			case DURATION:
				mDuration = (TextView) findViewById(left ? R.id.duration_left : R.id.duration_right);
				mDuration.setVisibility(View.VISIBLE);
				break;
			default:
				findViewById(left ? R.id.icon_play_left : R.id.icon_play_right).setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * The item must be a GBVideo, or the cast throws ClassCastException.
	 */
	public void refresh(GBItem item, Bitmap defaultIcon) {
		GBVideo video = (GBVideo) item;

		mTitle.setText(video.getTitle());

		if (mShowInfos) {
			mSubtitle.setText(video.formatSubtitle(mSectionId));
			mSubtitle.setVisibility(View.VISIBLE);
		} else if (mShowSummary) {
			mSubtitle.setText(video.getSummaryWithCesure(mCesureOffset));
			mSubtitle.setVisibility(View.VISIBLE);
		} else {
			// GONE frees the subtitle's space, whereas INVISIBLE would keep an empty gap. Both
			// other branches set VISIBLE again because refresh may run on the same cell for
			// several videos.
			mSubtitle.setVisibility(View.GONE);
		}

		if (mIcon != null) {
			DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
			if (mDuration != null) {
				// A length of zero or below hides the text but keeps its space. For example, a
				// video of length 0 following one of length 90 turns the earlier duration
				// invisible instead of leaving it shown.
				if (video.getLength() > 0) {
					mDuration.setVisibility(View.VISIBLE);
					mDuration.setText(video.getDuration());
				} else {
					mDuration.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
