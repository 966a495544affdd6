/*
 * Builds a video list row like the classic cell, except that the isUne flag given to initUI
 * selects a separate title typeface, size and colour and a separate set of thumbnail sizes.
 * Constructors inflate the shared video_list_cell layout into mContent. initUI stores the flags,
 * styles the text, and sizes the chosen thumbnail container through getDimensions, which reads
 * mIsUne and mThumbFormat. refresh then fills the title, the subtitle, the image and the duration
 * for each video. initUI must come before refresh, and mIcon and mDuration stay null unless a
 * thumbnail and a duration overlay were chosen.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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
 * A video of the classic "une" list: the first video ("une") has a larger thumbnail and its own title font.
 */
public class VideoListClassicUneCell extends CommonCell2 {

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mSubtitle;
	private TextView mDuration;
	/**
	 * Fixed by initUI. It picks both the title style and the thumbnail dimension set until initUI
	 * runs again.
	 */
	private boolean mIsUne;
	/**
	 * Kept only for getDimensions; it is read there, not in refresh.
	 */
	private SettingsConstants.ThumbFormat mThumbFormat;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private String mSectionId;
	private int mCesureOffset;

	public VideoListClassicUneCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, mContent, true);
	}

	public VideoListClassicUneCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, mContent, true);
	}

	public VideoListClassicUneCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, mContent, true);
	}

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb,
			Typeface titleUneTypeface, int titleUneSize, int titleUneColor,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor,
			SettingsConstants.SeparatorType divider, int separatorColor, boolean isUne, SettingsConstants.VideoItem videoItem, String sectionId, boolean isRtl) {
		super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
		addCommonPadding();

		mSectionId = sectionId;
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;
		mIsUne = isUne;
		// Both fields must be set before getDimensions is called further down, since it reads them
		// rather than taking arguments.
		mThumbFormat = thumbFormat;

		mTitle = (TextView) findViewById(R.id.article_title);
		mSubtitle = (TextView) findViewById(R.id.article_infos);

		// For example, isUne true takes titleUneColor, titleUneTypeface and titleUneSize. The
		// subtitle style is the same for both kinds of cell.
		mTitle.setTextColor(mIsUne ? titleUneColor : titleColor);
		mTitle.setTypeface(mIsUne ? titleUneTypeface : titleTypeface);
		mTitle.setTextSize(mIsUne ? titleUneSize : titleSize);

		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);

		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}

		if (showThumb) {
			// Any position other than LEFT selects the right-hand views.
			boolean left = thumbPosition == SettingsConstants.ThumbPosition.LEFT;
			mIcon = (ImageView) findViewById(left ? R.id.article_icon_left : R.id.article_icon_right);

			View iconContainer = findViewById(left ? R.id.rl_icon_left : R.id.rl_icon_right);
			iconContainer.setVisibility(View.VISIBLE);

			// getDimensions gives 0 by 0 for a format other than SQUARE or WIDE. The width test
			// then leaves the container at its layout size, and only the width is tested.
			Point dimens = getDimensions();
			if (dimens.x > 0) {
				ViewGroup.LayoutParams params = iconContainer.getLayoutParams();
				params.width = dimens.x;
				params.height = dimens.y;
				iconContainer.setLayoutParams(params);
			}

			// Exactly one overlay is made visible, and the play sign is the fallback for any other
			// value. mDuration is set only for DURATION.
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
	 * Chooses one of four pixel-size pairs, une or not crossed with SQUARE or WIDE. For example,
	 * isUne false with WIDE reads the article_une_classic_icon_rectangle_w and _h dimensions.
	 * mThumbFormat must not be null, since a switch on a null enum throws NullPointerException.
	 */
	private Point getDimensions() {
		int width = 0;
		int height = 0;

		if (mIsUne) {
			switch (mThumbFormat) {
			case SQUARE:
				width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_w);
				height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_h);
				break;
			case WIDE:
				width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_w);
				height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_h);
				break;
			}
		} else {
			switch (mThumbFormat) {
			case SQUARE:
				width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_w);
				height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_h);
				break;
			case WIDE:
				width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_w);
				height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_h);
				break;
			}
		}
		// Both values are whole pixels from getDimensionPixelSize and stay 0 when no case matched.
		return new Point(width, height);
	}

	public void refresh(GBItem item, Bitmap defaultIcon) {
		// A GBItem that is not a GBVideo throws ClassCastException here.
		GBVideo video = (GBVideo) item;

		mTitle.setText(video.getTitle());

		// Infos take priority over the summary. With neither enabled, the subtitle is removed from
		// the layout with GONE.
		if (mShowInfos) {
			mSubtitle.setText(video.formatSubtitle(mSectionId));
			mSubtitle.setVisibility(View.VISIBLE);
		} else if (mShowSummary) {
			mSubtitle.setText(video.getSummaryWithCesure(mCesureOffset));
			mSubtitle.setVisibility(View.VISIBLE);
		} else {
			mSubtitle.setVisibility(View.GONE);
		}

		// mIcon is null when initUI ran with showThumb false, so no image is loaded.
		if (mIcon != null) {
			DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
			if (mDuration != null) {
				// A length of zero or less makes the text INVISIBLE, keeping its space. Visibility
				// is set on both branches because the same cell may show several videos in turn.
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
