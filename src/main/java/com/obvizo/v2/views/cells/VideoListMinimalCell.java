/*
 * Renders a compact video list row in one of two looks: an image mode where the title and subtitle
 * sit on coloured strips over a thumbnail, and a colour mode with plain text on a solid
 * background. The MinimalMode constructor picks the layout, initUI finds and styles the shared
 * views, and one of the two instantiate methods then binds a video. In image mode the cell listens
 * to both text views and copies each reported height onto the matching strip.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.MeasurableTextView;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class VideoListMinimalCell extends RelativeLayout implements MeasurableTextView.OnMesureListener {

	protected boolean mShowInfos;
	protected boolean mShowSummary;
	protected int mCesureOffset;
	
	protected MeasurableTextView mTitle;
	protected MeasurableTextView mSubtitle;
	/**
	 * Strips behind the text in image mode; they are looked up only by instantiatePictureModeCell.
	 */
	private View mTitleFakeView;
	private View mSubtitleFakeView;
	
	private String mSectionId = null;
	private int mListBackgroundColor;

	public ImageView mIcon;

	public VideoListMinimalCell(Context context) {
		super(context);
	}

	public VideoListMinimalCell(Context c, CommonConstants.MinimalMode minimalMode) {
		super(c);

		int mLayout;

		// PICTURE selects the thumbnail layout; any other mode, null included, gets the
		// colour-mode layout.
		if(minimalMode == CommonConstants.MinimalMode.PICTURE) {
			mLayout = R.layout.article_list_minimal_cell;
		} 
		else {
			mLayout = R.layout.article_list_minimal_colormode_cell;
		}

		LayoutInflater.from(c).inflate(mLayout, this, true);
	}


	/**
	 * Must run before either instantiate method, because those methods use the views found here. A
	 * false showThumb leaves the icon at the layout's own visibility.
	 */
	@SuppressWarnings("deprecation")
	public void initUI(Context c, boolean showInfos,boolean showSummary, boolean showThumb, Typeface titleTypeFace,int titleSize, int titleColor,  boolean isTitleUppercase, Typeface subtitleTypeFace, int subtitleSize, int subtitleColor, int backgroundColor, int cesureOffset, int separatorColor, SettingsConstants.SeparatorType symbolSeparator, int symbolColor, String sectionId, int listBackgroundColorWithOpacity) {

		setBackgroundColor(backgroundColor);
		mSectionId = sectionId;

		mTitle = (MeasurableTextView) findViewById(R.id.minimal_title);	
		mSubtitle = (MeasurableTextView)findViewById(R.id.minimal_subtitle);
		mIcon = (ImageView)findViewById(R.id.minimal_background);
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;

		if (showThumb)
			mIcon.setVisibility(View.VISIBLE);

		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeFace);
		mTitle.setTextSize(titleSize);

		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeFace);

		mSubtitle.setTextSize(subtitleSize);

		mListBackgroundColor = listBackgroundColorWithOpacity;
	}

	/**
	 * Needs initUI first. Each text gets a background span in the same colour as its strip, so the
	 * highlight and the strip read as one block, and the thumbnail load comes last.
	 */
	@SuppressWarnings("deprecation")
	public void instantiatePictureModeCell(GBVideo video,Bitmap defaultIcon,boolean isTitleUpperCase, int titleBackgroundColor, int subtitleBackgroundColor ) {
		mTitleFakeView = findViewById(R.id.minimal_title_fake_view);
		mSubtitleFakeView = findViewById(R.id.minimal_subtitle_fake_view);		

		mTitleFakeView.setBackgroundColor(titleBackgroundColor);
		mSubtitleFakeView.setBackgroundColor(subtitleBackgroundColor);

		mTitle.setOnMesureListener(this);
		mSubtitle.setOnMesureListener(this);

		String articleTitle = "";

		if(isTitleUpperCase){
			articleTitle = video.getTitle().toUpperCase();
		}
		else{
			articleTitle = video.getTitle();
		}

		Spannable titleToSpan = Spannable.Factory.getInstance().newSpannable(articleTitle);

		titleToSpan.setSpan(new BackgroundColorSpan(titleBackgroundColor), 0, titleToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitle.setText(titleToSpan);

		if (mShowInfos) {
			// Newlines become spaces so the subtitle is one run under the highlight span.
			Spannable subtitleToSpan = Spannable.Factory.getInstance().newSpannable(video.formatSubtitle(mSectionId).replace("\n"," "));

			// An empty subtitle leaves the subtitle and its strip at their current visibility
			// rather than showing an empty strip.
			if (subtitleToSpan != null && subtitleToSpan.length() != 0) {
				subtitleToSpan.setSpan(new BackgroundColorSpan(subtitleBackgroundColor), 0, subtitleToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mSubtitle.setText(subtitleToSpan);
				mSubtitle.setVisibility(View.VISIBLE);
				mSubtitleFakeView.setVisibility(View.VISIBLE);
			}

		}
		else {
			// INVISIBLE, unlike GONE, keeps the space the subtitle would take.
			mSubtitle.setVisibility(View.INVISIBLE);
			mSubtitleFakeView.setVisibility(View.INVISIBLE);
		}

		// A 2x2 bitmap filled with the list background colour goes in the slot where other cells
		// pass their default icon.
		Bitmap mutableBitmap = Bitmap.createBitmap(2,2,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		Drawable d = new ColorDrawable(mListBackgroundColor);
		d.setBounds(0,0,2,2);
		d.draw(canvas);

		DataManager.instance().loadItemImage(video.getOriginalThumbnail(), mIcon, mutableBitmap);
	}

	/**
	 * Needs initUI first; sets plain text without spans or strips, starts no thumbnail load and
	 * colours the whole cell.
	 */
	@SuppressWarnings("deprecation")
	public void instantiateColorModeCell(GBVideo video, boolean isTitleUpparcase, int backgroundColor) {		

		String articleTitle = "";

		if(isTitleUpparcase){
			articleTitle = video.getTitle().toUpperCase();
		}
		else{
			articleTitle = video.getTitle();
		}

		mTitle.setText(articleTitle);

		if (mShowInfos) { 
			mSubtitle.setText(video.formatSubtitle(mSectionId));
			mSubtitle.setVisibility(View.VISIBLE);
		}
		else {
			mSubtitle.setVisibility(View.GONE);
		}

		setBackgroundColor(backgroundColor);
	}

	/**
	 * Picks the strip by comparing the reported id with the title and subtitle ids; other ids are
	 * ignored. Params are replaced only when the height differs, because setLayoutParams requests
	 * a new layout: a title measured at 120 px sets its strip to 120, and a repeat report of 120
	 * does nothing.
	 */
	private void setFakeViewHeight(int title_id, int mesuredHeight) {
		if(title_id==mTitle.getId()){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleFakeView.getLayoutParams();
			if(params.height!=mesuredHeight){
				params.height = mesuredHeight;
				mTitleFakeView.setLayoutParams(params);
			}
		}
		else if(title_id==mSubtitle.getId()){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSubtitleFakeView.getLayoutParams();
			if(params.height!=mesuredHeight){
				params.height = mesuredHeight;
				mSubtitleFakeView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onMesuredHeight(int mesuredHeight, int title_id) {
		setFakeViewHeight(title_id, mesuredHeight);
	}
}
