/*
 * Shows one slideshow slide: a background image, an optional icon, and a title whose text is
 * looked up in the section settings by target. An image effect finishes the slide: a tinted band
 * behind the title, a gradient view, or nothing. Every constructor inflates the slide layout into
 * this view. initUI then finds the child views, styles and aligns the title, applies the show
 * flags and stores the effect and alignment. It must run before instantiateCell, which uses those
 * views and stored values.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class NodeListSlideshowCell extends RelativeLayout {

	private String mSectionId;
	private boolean mShowTitle;
	private boolean mShowIcon;
	private View mGradient;

	protected TextView mTitle;
	protected ImageView mBackground;
	protected ImageView mIcon;
	private TextView mBandOverlay;

	private VerticalAlign mVerticalAlign;
	private HorizontalAlign mHorizontalAlign;

	private double blurXInitPerc;
	private double blurYInitPerc;
	private double blurWidthPerc;
	private double blurHeightPerc;
	private int radiusBlur;

	private EffectImage mEffectImage;

	public NodeListSlideshowCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.node_list_slideshow_cell, this, true);
	}

	public NodeListSlideshowCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.node_list_slideshow_cell, this, true);
	}

	public NodeListSlideshowCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.node_list_slideshow_cell, this, true);
	}

	public void initUI(String sectionId,
			Boolean showIcon,
			Boolean showTitle,
			VerticalAlign verticalAlign,
			HorizontalAlign horizontalAlign,

			Typeface titleTypeFace,
			int titleColor,
			int titleSize,

			EffectImage effectImage) {

		mSectionId = sectionId;
		mEffectImage = effectImage;

		mVerticalAlign = verticalAlign;
		mHorizontalAlign = horizontalAlign;

		// These are Boolean objects unboxed on assignment, so passing null throws here.
		mShowIcon = showIcon;
		mShowTitle = showTitle;

		mBackground = (ImageView) findViewById(R.id.node_list_slideshow_cell_background);
		mIcon = (ImageView) findViewById(R.id.node_list_slideshow_cell_icon);
		mTitle = (TextView) findViewById(R.id.node_list_slideshow_cell_title);
		mBandOverlay = (TextView) findViewById(R.id.node_list_slideshow_band);
		mGradient = findViewById(R.id.node_list_slideshow_gradient);

		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeFace);
		mTitle.setTextSize(titleSize);
		mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));

		mBandOverlay.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
		
		// For TOP alignment, the title and band get new params copied from the current ones' size,
		// with a top margin equal to the navbar_height dimension.
		if(mVerticalAlign.equals(VerticalAlign.TOP)){
			RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(mTitle.getLayoutParams());
			paramsTitle.setMargins(0,getResources().getDimensionPixelSize(R.dimen.navbar_height), 0, 0);
			mTitle.setLayoutParams(paramsTitle);
			
			RelativeLayout.LayoutParams paramsBlur = new RelativeLayout.LayoutParams(mBandOverlay.getLayoutParams());
			paramsBlur.setMargins(0,getResources().getDimensionPixelSize(R.dimen.navbar_height), 0, 0);
			mBandOverlay.setLayoutParams(paramsBlur);
		}
		
		// Hiding the title hides the band as well. Both stay INVISIBLE, which keeps their layout
		// space.
		if (mShowTitle)
			mTitle.setVisibility(View.VISIBLE);
		else {
			mTitle.setVisibility(View.INVISIBLE);
			mBandOverlay.setVisibility(View.INVISIBLE);
		}

		if (mShowIcon)
			mIcon.setVisibility(View.VISIBLE);
		else
			mIcon.setVisibility(View.GONE);
	}

	public void instantiateCell(String target, Context context, String urlBackgroundImage, String urlIconImage, int bandBackgroundColor, float bandBackgroundOpacity) {

		mTitle.setText(Settings.getGbsettingsSectionsTitle(target));
		mBackground.setImageBitmap(DataManager.instance().getSettingsBitmap(urlBackgroundImage));
		mIcon.setImageBitmap(DataManager.instance().getSettingsBitmap(urlIconImage));
		
		// BLUR hides the gradient and places and tints the band, but it does not make the band
		// visible, so a band hidden in initUI stays hidden. GRADIENT shows only the gradient. NONE
		// and any other value hide both. A null effect throws in the switch.
		switch (mEffectImage) {
		case BLUR:
			mGradient.setVisibility(View.INVISIBLE);
			setBlurParams(mVerticalAlign, bandBackgroundColor, bandBackgroundOpacity);
			break;
		case GRADIENT:
			mBandOverlay.setVisibility(View.INVISIBLE);
			mGradient.setVisibility(View.VISIBLE);
			break;
		case NONE:
			mBandOverlay.setVisibility(View.INVISIBLE);
			mGradient.setVisibility(View.INVISIBLE);
			break;
		default:
			mBandOverlay.setVisibility(View.INVISIBLE);
			mGradient.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Unlike the grid tile version, RIGHT adds END and the default adds START next to the absolute
	 * gravity. For example, BOTTOM with LEFT gives BOTTOM | LEFT | START.
	 */
	private int getTitleAlign(VerticalAlign verticalAlign, HorizontalAlign horizontalAlign) {
		int textGravity = 0;

		switch (verticalAlign) {
		case CENTER:
			textGravity = Gravity.CENTER_VERTICAL;
			break;
		case TOP:
			textGravity = Gravity.TOP;
			break;
		default:
			textGravity = Gravity.BOTTOM;
			break;
		}

		switch (horizontalAlign) {
		case CENTER:
			textGravity |= Gravity.CENTER_HORIZONTAL;
			break;
		case RIGHT:
			textGravity = textGravity | Gravity.RIGHT;
			textGravity = textGravity | Gravity.END;
			break;
		default:
			textGravity = textGravity | Gravity.LEFT;
			textGravity = textGravity | Gravity.START;
			break;
		}
		return textGravity;
	}

	/**
	 * The band keeps its existing params and gains one parent-alignment rule that matches the
	 * vertical alignment.
	 */
	private void setBlurParams(VerticalAlign verticalAlign, int bandColor, float bandOpacity) {
		LayoutParams bandParams = (LayoutParams) mBandOverlay.getLayoutParams();
		switch (verticalAlign) {
		case TOP:
			blurYInitPerc = 0;
			bandParams.addRule(ALIGN_PARENT_TOP, TRUE);
			break;
		case CENTER:
			blurYInitPerc = 0.375;
			bandParams.addRule(CENTER_VERTICAL, TRUE);
			break;
		default:
			// The stored fractions describe a band a quarter of the height tall. It starts at 0
			// for TOP, at 0.375 for CENTER (so it spans 0.375 to 0.625, centered), and at 0.75 for
			// BOTTOM (ending at 1.0).
			blurYInitPerc = 0.75;
			bandParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
			break;
		}
		blurXInitPerc = 0;
		blurWidthPerc = 1;
		blurHeightPerc = 0.25;
		radiusBlur = 20;
		mBandOverlay.setLayoutParams(bandParams);
		mBandOverlay.setBackgroundColor(UiUtils.addOpacity(bandColor, bandOpacity));
	}
}
