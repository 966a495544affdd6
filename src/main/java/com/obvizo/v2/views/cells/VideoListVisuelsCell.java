/*
 * Binds a video to a large visual card: a 16:9 thumbnail spanning the screen width minus margins,
 * a camera or play badge or a duration label, and a title strip with an arrow drawn in the cell
 * background colour. initUI builds and sizes the views once per cell, and refresh sets the title
 * and loads the large thumbnail for each video.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoListVisuelsCell extends CommonSpacedCell {

	public ImageView mIcon; 	
	private TextView mTitle; 
	private TextView mDuration;

	private View rlIcon;

	public VideoListVisuelsCell(Context c, AttributeSet attrs, int defStyle) {
		super(c,attrs,defStyle);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.video_cell_visuels, vg, true);
	}

	public VideoListVisuelsCell(Context c, AttributeSet attrs) {
		super(c, attrs);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.video_cell_visuels, vg, true);
	}

	public VideoListVisuelsCell(Context c) {
		super(c);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(c).inflate(R.layout.video_cell_visuels, vg, true);
	}

	/**
	 * Must run before refresh. It always sets mIcon, so the null check in refresh passes once this
	 * has run.
	 */
	public void initUI(Context c, Typeface titleFace, int titleSize, int titleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType symbolSeparator, int separatorColor, SettingsConstants.VideoItem videoItem, int margin, String sectionId, boolean isRTL, int mCellSpace) {

		super.initUI(c, borderColor, symbolSeparator, separatorColor, backgroundColor, mCellSpace);

		mTitle = (TextView) findViewById(R.id.article_title);
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleFace);
		mTitle.setTextSize(titleSize);
		mTitle.setBackgroundColor(backgroundColor);
		if (isRTL)			
			mTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		Bitmap arrowB = DataManager.instance().getBitmapFromResources(R.drawable.arrow_visuels);
		// The arrow resource is recoloured to backgroundColor, the same colour given to the title
		// background.
		arrowB = UiUtils.createColoredBitmap(arrowB, backgroundColor);
		arrow.setImageBitmap(arrowB);


		rlIcon = findViewById(R.id.rl_icon); 

		Resources res = GBApplication.getAppResources();
		// The card spans the screen minus the margin on each side, at 9/16 of that width: a 1080
		// px screen with a 20 px margin gives a 1040 by 585 px card.
		int screenWidth = res.getDisplayMetrics().widthPixels - margin*2;
		
		float height = (float)screenWidth * 0.5625F; //(9/16)
		rlIcon.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) height));
		rlIcon.setVisibility(View.VISIBLE);		

		mIcon = (ImageView) findViewById(R.id.article_icon);

		// Any value other than CAMERA or DURATION shows the play badge; only DURATION keeps a view
		// for refresh to update.
		switch (videoItem) {
		case CAMERA:
			findViewById(R.id.icon_camera).setVisibility(View.VISIBLE);
			break;
		case DURATION:
			mDuration = (TextView) findViewById(R.id.duration);
			mDuration.setVisibility(View.VISIBLE);
			break;

		default:
			findViewById(R.id.icon_play).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The item must be a GBVideo. A length of zero or less hides the duration label with
	 * INVISIBLE, which keeps its space.
	 */
	public void refresh(GBItem pVideo, Bitmap defaultIcon) {

		GBVideo video = (GBVideo) pVideo;		

		mTitle.setText(video.getTitle());	

		if (mIcon != null) {				
			DataManager.instance().loadItemImage(video.getLargeThumbnail(), mIcon, defaultIcon,false,true,false);			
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
