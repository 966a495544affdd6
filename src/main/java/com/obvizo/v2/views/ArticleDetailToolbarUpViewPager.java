/*
 * Shows a row of page indicator dots over a tinted background, with every colour taken from the
 * section's pager settings. initUI must be called once after construction. It colours the
 * background and adds nbItems circular dots. It collapses the view to zero height when all three
 * pager colours are zero, then starts with no dot selected. setSelection then paints the dot at
 * the given page in the on colour and every other dot in the off colour.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.Settings;
import com.nineoldandroids.view.ViewHelper;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class ArticleDetailToolbarUpViewPager extends RelativeLayout {
	private static int ID = R.layout.article_detail_toolbarup_pager;

	/**
	 * Filled by initUI and read by setSelection, so calling setSelection before initUI finds
	 * mContainer null.
	 */
	private ViewGroup mContainer;
	private int mOffColor;
	private int mOnColor;
	private int mBackgroundcolor;

	@SuppressLint("NewApi")
	public ArticleDetailToolbarUpViewPager(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(ID, this, true);
	}

	public ArticleDetailToolbarUpViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ID, this, true);
	}

	public ArticleDetailToolbarUpViewPager(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ID, this, true);
	}

	public void initUI(Context context, String pSectionId, int nbItems) {
		View background = findViewById(R.id.pager_background);

		mBackgroundcolor = Settings.getGbsettingsSectionDetailToolbarPagerBackgroundcolor(pSectionId);
		float backgroundOpacity = Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId);
		background.setBackgroundColor(mBackgroundcolor);
		// The opacity setting is applied through nineoldandroids' ViewHelper to the background
		// view.
		ViewHelper.setAlpha(background, backgroundOpacity);

		mContainer = (LinearLayout) findViewById(R.id.pager_container);

		mOffColor = Settings.getGbsettingsSectionDetailToolbarPagerOffcolor(pSectionId);
		mOnColor = Settings.getGbsettingsSectionDetailToolbarPagerOncolor(pSectionId);
		// Each dot is an ImageView holding its own oval ShapeDrawable of the pager diameter, with
		// the spacing as a right margin, so setSelection can recolour each dot's paint separately.
		// Nothing is removed first, so a second call doubles the dots.
		for (int i = 0; i < nbItems; i++) {
			int diameter = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
			int space = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.setIntrinsicHeight(diameter);
			circle.setIntrinsicWidth(diameter);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
			lp.setMargins(0, 0, space, 0);
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(lp);
			iv.setImageDrawable(circle);
			mContainer.addView(iv);
		}

		// Collapsing requires the view to already carry RelativeLayout layout params; otherwise
		// the cast or the height write throws.
		if (hasToBeHidden()) {
			RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
			params.height = 0;
			setLayoutParams(params);
		}

		// No dot position matches -1, so every dot starts in the off colour.
		setSelection(-1);
	}

	/**
	 * Zero is the fully transparent colour value, so all three being zero means nothing would be
	 * visible.
	 */
	private boolean hasToBeHidden() {
		return (mOffColor == 0 && mOnColor == 0 && mBackgroundcolor == 0);
	}

	/**
	 * pageIndex is compared against child positions, so an index outside 0 to childCount-1 leaves
	 * every dot off. Does nothing while the pager is hidden.
	 */
	public void setSelection(int pageIndex) {
		if (!hasToBeHidden()) {
			for (int i = 0; i < mContainer.getChildCount(); i++) {
				ImageView iv = (ImageView) mContainer.getChildAt(i);
				ShapeDrawable circle = (ShapeDrawable) iv.getDrawable();
				int dotColor = i == pageIndex ? mOnColor : mOffColor;
				circle.getPaint().setColor(dotColor);
				// Changing the paint colour does not itself schedule a redraw, hence the
				// invalidate.
				iv.invalidate();
			}
		}
	}

}
